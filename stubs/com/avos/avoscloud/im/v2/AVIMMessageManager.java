// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMMessageManager (not served): holds the handlers
// that LocalIMServer calls when it delivers a message.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    static AVIMMessageHandler defaultHandler;
    static AVIMConversationEventHandler conversationEventHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    public static void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }
}
