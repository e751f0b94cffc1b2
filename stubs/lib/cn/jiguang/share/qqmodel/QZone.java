// Stand-in for JShare's QZone platform name (JShare is not served by any registry).
package cn.jiguang.share.qqmodel;

public class QZone {
    public static final String Name = "QZone";
}
