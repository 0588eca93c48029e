// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMClient (not served): one client per id, served by
// the in-process LocalIMServer instead of the vendor's WebSocket service.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;

public class AVIMClient {
    static final Map<String, AVIMClient> instances = new HashMap<>();

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    boolean opened;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = instances.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            instances.put(clientId, client);
        }
        return client;
    }

    /** The in-process connection never drops, so the handler is never called. */
    public static void setClientEventHandler(AVIMClientEventHandler handler) {
    }

    public String getClientId() {
        return clientId;
    }

    /** Opens the session; unread conversations kept while offline are announced as on a real login. */
    public void open(final AVIMClientCallback callback) {
        opened = true;
        LocalIMServer.post(() -> callback.done(this, null));
        LocalIMServer.announceUnread(this);
    }

    public void close(final AVIMClientCallback callback) {
        opened = false;
        LocalIMServer.post(() -> callback.done(this, null));
    }

    public synchronized AVIMConversation getConversation(String conversationId) {
        AVIMConversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new AVIMConversation(this, conversationId);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }
}
