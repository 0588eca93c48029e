// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMConversation (not served): a client's view of a
// conversation kept by LocalIMServer.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.List;

public class AVIMConversation {
    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    /** A custom attribute as the server stores it ("stage" is an Integer). */
    public Object get(String key) {
        return LocalIMServer.attribute(conversationId, key);
    }

    /**
     * Fetches nothing and only reports success, where LeanCloud reloads the conversation's data
     * from the server. Here get reads the server's attribute on every call.
     */
    public void fetchInfoInBackground(final AVIMConversationCallback callback) {
        LocalIMServer.post(() -> callback.done(null));
    }

    /** The newest {@code limit} messages, oldest first. */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, limit, callback);
    }

    /** The {@code limit} messages before (timestamp, msgId), oldest first. */
    public void queryMessages(String msgId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        final List<AVIMMessage> page = LocalIMServer.history(conversationId, client.getClientId(), msgId, timestamp, limit);
        LocalIMServer.post(() -> callback.done(page, null));
    }

    /**
     * The option is ignored here, unlike LeanCloud, which applies its flags.
     */
    public void sendMessage(AVIMMessage message, AVIMMessageOption option, final AVIMConversationCallback callback) {
        LocalIMServer.send(client.getClientId(), conversationId, message);
        LocalIMServer.post(() -> callback.done(null));
    }

    /** Marks every message of this conversation read for this client. */
    public void read() {
        LocalIMServer.read(conversationId, client.getClientId());
    }

    public int getUnreadMessagesCount() {
        return LocalIMServer.unread(conversationId, client.getClientId());
    }

    public List<String> getMembers() {
        return LocalIMServer.members(conversationId, client.getClientId());
    }

    public AVIMMessage getLastMessage() {
        List<AVIMMessage> last = LocalIMServer.history(conversationId, client.getClientId(), null, Long.MAX_VALUE, 1);
        return last.isEmpty() ? null : last.get(0);
    }
}
