// Stand-in for JShare's SinaWeibo platform name (JShare is not served by any registry).
package cn.jiguang.share.weibo;

public class SinaWeibo {
    public static final String Name = "SinaWeibo";
}
