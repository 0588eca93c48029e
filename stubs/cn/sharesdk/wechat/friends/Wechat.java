// Stand-in for Mob's cn.sharesdk.wechat.friends.Wechat: the name of the Wechat share platform.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
