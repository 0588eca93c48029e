// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMMessage (not served): a plain message record.
package com.avos.avoscloud.im.v2;

/**
 * A bare record whose id, timestamp, conversation and, if unset, sender are filled in by
 * LocalIMServer.send.
 */
public class AVIMMessage {
    private String conversationId;
    private String from;
    private long timestamp;
    private String messageId = "";
    private String content;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
