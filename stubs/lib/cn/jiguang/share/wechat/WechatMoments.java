// Stand-in for JShare's WechatMoments platform name (JShare is not served by any registry).
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
