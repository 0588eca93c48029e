// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMClientEventHandler (not served).
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {
    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    public abstract void onClientOffline(AVIMClient client, int code);
}
