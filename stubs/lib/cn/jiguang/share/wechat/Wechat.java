// Stand-in for JShare's Wechat platform name (JShare is not served by any registry).
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
