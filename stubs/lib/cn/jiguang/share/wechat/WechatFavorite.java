// Stand-in for JShare's WechatFavorite platform name (JShare is not served by any registry).
package cn.jiguang.share.wechat;

public class WechatFavorite {
    public static final String Name = "WechatFavorite";
}
