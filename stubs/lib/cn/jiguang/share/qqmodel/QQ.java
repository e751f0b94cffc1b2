// Stand-in for JShare's QQ platform name (JShare is not served by any registry).
package cn.jiguang.share.qqmodel;

public class QQ {
    public static final String Name = "QQ";
}
