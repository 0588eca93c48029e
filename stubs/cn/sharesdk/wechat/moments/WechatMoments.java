// Stand-in for Mob's cn.sharesdk.wechat.moments.WechatMoments: the name of the WechatMoments share platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
