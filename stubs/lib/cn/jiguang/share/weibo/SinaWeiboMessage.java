// Stand-in for JShare's SinaWeiboMessage platform name (JShare is not served by any registry).
package cn.jiguang.share.weibo;

public class SinaWeiboMessage {
    public static final String Name = "SinaWeiboMessage";
}
