// Stand-in for Mob's cn.sharesdk.tencent.qzone.QZone: the name of the QZone share platform.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
