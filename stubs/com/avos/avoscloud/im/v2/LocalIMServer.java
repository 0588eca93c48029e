// Stand-in for the LeanCloud IM service itself (no network): keeps conversations, members, attributes, messages
// and unread counts in memory and relays each message to the other members' open clients in this process.
// The backend stand-in creates conversations and sends system mail through the public static methods.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.messages.AVIMFileMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All state sits in static maps guarded by the class lock, and reset clears it together with
 * AVIMClient's instances. send stores a message under the lock, keeping timestamps from going
 * backwards (the later of the clock and the last message's), adds one unread to every other
 * member, then, outside the lock, posts delivery to the main looper for each receiver whose client
 * is open. Lookups through find create an unknown conversation, with the given client id, if any,
 * as its only member. history returns up to limit messages just before msgId, or, when that id is
 * absent or not found, before the first message not older than timestamp: with ten messages, msgId
 * at index 7 and limit 5, it returns indices 2 to 6.
 */
public final class LocalIMServer {
    /** The account that sends system mail. */
    public static final String SYSTEM_ACCOUNT = "HeyFive";

    private static class Conversation {
        final List<String> members = new ArrayList<>();
        final Map<String, Object> attributes = new HashMap<>();
        final List<AVIMMessage> messages = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
    }

    private static final Map<String, Conversation> conversations = new LinkedHashMap<>();

    private LocalIMServer() {
    }

    /** Creates a conversation between two users with the given attributes (e.g. "stage") and returns its id. */
    public static synchronized String createConversation(String userA, String userB, Map<String, Object> attributes) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        Conversation c = new Conversation();
        c.members.add(userA);
        c.members.add(userB);
        if (attributes != null) c.attributes.putAll(attributes);
        conversations.put(id, c);
        return id;
    }

    public static synchronized void setAttribute(String conversationId, String key, Object value) {
        find(conversationId, null).attributes.put(key, value);
    }

    /** Sends {@code content} (a mail's JSON) from the system account to {@code userKey}, in their shared conversation. */
    public static void sendSystemMail(String userKey, String content) {
        String id;
        synchronized (LocalIMServer.class) {
            id = null;
            for (Map.Entry<String, Conversation> e : conversations.entrySet()) {
                List<String> m = e.getValue().members;
                if (m.size() == 2 && m.contains(SYSTEM_ACCOUNT) && m.contains(userKey)) id = e.getKey();
            }
        }
        if (id == null) id = createConversation(SYSTEM_ACCOUNT, userKey, null);
        AVIMMessage mail = new AVIMMessage();
        mail.setContent(content);
        send(SYSTEM_ACCOUNT, id, mail);
    }

    /** Every message of a conversation, oldest first. */
    public static synchronized List<AVIMMessage> messages(String conversationId) {
        Conversation c = conversations.get(conversationId);
        return c == null ? new ArrayList<>() : new ArrayList<>(c.messages);
    }

    public static synchronized void reset() {
        conversations.clear();
        AVIMClient.instances.clear();
    }

    /** Stores a message from {@code from} and relays it to the other members. */
    public static void send(String from, String conversationId, AVIMMessage message) {
        List<String> receivers = new ArrayList<>();
        synchronized (LocalIMServer.class) {
            Conversation c = find(conversationId, from);
            message.setMessageId(UUID.randomUUID().toString());
            message.setTimestamp(Math.max(System.currentTimeMillis(),
                    c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).getTimestamp()));
            message.setConversationId(conversationId);
            if (message.getFrom() == null) message.setFrom(from);
            if (message instanceof AVIMFileMessage && ((AVIMFileMessage) message).getFileUrl() == null
                    && ((AVIMFileMessage) message).getLocalFilePath() != null) {
                ((AVIMFileMessage) message).setFileUrl("file://" + ((AVIMFileMessage) message).getLocalFilePath());
            }
            c.messages.add(message);
            for (String member : c.members) {
                if (member.equals(from)) continue;
                Integer n = c.unread.get(member);
                c.unread.put(member, n == null ? 1 : n + 1);
                receivers.add(member);
            }
        }
        for (String member : receivers) {
            AVIMClient client;
            synchronized (AVIMClient.class) {
                client = AVIMClient.instances.get(member);
            }
            if (client != null && client.opened) deliver(client, client.getConversation(conversationId), message);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The message first, then its conversation's unread count (as the message handler left it: read is 0). */
    private static void deliver(final AVIMClient client, final AVIMConversation conversation, final AVIMMessage message) {
        post(() -> {
            if (AVIMMessageManager.defaultHandler != null) {
                AVIMMessageManager.defaultHandler.onMessage(message, conversation, client);
            }
            if (AVIMMessageManager.conversationEventHandler != null) {
                AVIMMessageManager.conversationEventHandler.onUnreadMessagesCountUpdated(client, conversation);
            }
        });
    }

    static void announceUnread(final AVIMClient client) {
        final AVIMConversationEventHandler handler = AVIMMessageManager.conversationEventHandler;
        if (handler == null) return;
        List<String> ids = new ArrayList<>();
        synchronized (LocalIMServer.class) {
            for (Map.Entry<String, Conversation> e : conversations.entrySet()) {
                Integer n = e.getValue().unread.get(client.getClientId());
                if (n != null && n > 0) ids.add(e.getKey());
            }
        }
        for (String id : ids) {
            final AVIMConversation conversation = client.getConversation(id);
            post(() -> handler.onUnreadMessagesCountUpdated(client, conversation));
        }
    }

    /** A conversation nobody created is made on first use, with {@code creator} as its only member. */
    private static Conversation find(String conversationId, String creator) {
        Conversation c = conversations.get(conversationId);
        if (c == null) {
            c = new Conversation();
            if (creator != null) c.members.add(creator);
            conversations.put(conversationId, c);
        }
        return c;
    }

    static synchronized Object attribute(String conversationId, String key) {
        Conversation c = conversations.get(conversationId);
        return c == null ? null : c.attributes.get(key);
    }

    static synchronized List<AVIMMessage> history(String conversationId, String clientId, String msgId, long timestamp, int limit) {
        List<AVIMMessage> all = find(conversationId, clientId).messages;
        int end = msgId == null ? -1 : indexOf(all, msgId);
        if (end < 0) {
            end = 0;
            while (end < all.size() && all.get(end).getTimestamp() < timestamp) end++;
        }
        return new ArrayList<>(all.subList(Math.max(0, end - limit), end));
    }

    private static int indexOf(List<AVIMMessage> all, String msgId) {
        for (int i = 0; i < all.size(); i++) {
            if (msgId.equals(all.get(i).getMessageId())) return i;
        }
        return -1;
    }

    static synchronized void read(String conversationId, String clientId) {
        find(conversationId, clientId).unread.put(clientId, 0);
    }

    static synchronized int unread(String conversationId, String clientId) {
        Integer n = find(conversationId, clientId).unread.get(clientId);
        return n == null ? 0 : n;
    }

    static synchronized List<String> members(String conversationId, String clientId) {
        return new ArrayList<>(find(conversationId, clientId).members);
    }
}
