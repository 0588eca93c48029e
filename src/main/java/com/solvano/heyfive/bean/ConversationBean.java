/*
 * Serves both as a row of the conversation table and as the chat extra. The litesuits ORM maps
 * each field by its @Column name, and Serializable lets MainTabActivity read the bean back with
 * getSerializableExtra. Plain getters and setters are the only access, and the ORM and the
 * serializer both work from these fields.
 */
package com.solvano.heyfive.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * A chat with one user, stored through the ORM with conversationId as the primary key and passed
 * to ChatActivity as a Serializable extra.
 */
public class ConversationBean implements Serializable {

    /**
     * BY_MYSELF means the ORM takes the key as the app set it instead of generating one, so
     * conversationId must be filled in before a save.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("conversationId")
    private String conversationId;
    /**
     * The other user of this chat, by key, display name and avatar.
     */
    @Column("userKey")
    private String userKey;
    @Column("userName")
    private String userName;
    @Column("avatarUrl")
    private String avatarUrl;
    @Column("stage")
    private int stage;
    @Column("similarity")
    private String similarity;
    @Column("lastMessage")
    private String lastMessage;
    @Column("lastTime")
    private long lastTime;
    @Column("draft")
    private String draft;
    /**
     * The unread count of this chat alone; the home badge shows AppConfig2.unreadTotal, which is
     * stored separately.
     */
    @Column("unreadSum")
    private int unreadSum;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getSimilarity() {
        return similarity;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getUnreadSum() {
        return unreadSum;
    }

    public void setUnreadSum(int unreadSum) {
        this.unreadSum = unreadSum;
    }
}
