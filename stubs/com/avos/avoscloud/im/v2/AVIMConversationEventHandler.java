// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMConversationEventHandler (not served).
package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public abstract class AVIMConversationEventHandler {
    public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String invitedBy);

    public abstract void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy);

    public abstract void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy);

    public abstract void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy);

    public void onUnreadMessagesCountUpdated(AVIMClient client, AVIMConversation conversation) {
    }

    public void onInfoChanged(AVIMClient client, AVIMConversation conversation, JSONObject attr, String operator) {
    }
}
