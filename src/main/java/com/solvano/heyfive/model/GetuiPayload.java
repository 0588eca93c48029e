/*
 * Holds the fields of one notification message: title, content, timestamp, type and action codes,
 * a notification id, an icon, jump info, a display value and the sender's user key. Each field
 * sits behind a plain getter and setter.
 */
package com.solvano.heyfive.model;

public class GetuiPayload {
    private String messageTitle;
    private String messageContent;
    /**
     * The timestamp is kept as a String, so callers parse it before comparing times.
     */
    private String timestamp;
    private int    type;
    private int action;
    private int notificatioId;
    private String    icon;
    private String    jumpInfo;
    /**
     * setDisplay writes Display without this. because its parameter, display, differs only in
     * case.
     */
    private int Display;

    public int getAction() {
        return action;
    }

    public int getDisplay() {
        return Display;
    }

    public String getIcon() {
        return icon;
    }

    public String getJumpInfo() {
        return jumpInfo;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public int getNotificatioId() {
        return notificatioId;
    }

    public String getSenderUserKey() {
        return senderUserKey;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDisplay(int display) {
        Display = display;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setNotificatioId(int notificatioId) {
        this.notificatioId = notificatioId;
    }

    public void setSenderUserKey(String senderUserKey) {
        this.senderUserKey = senderUserKey;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Declared after the methods that use it; field order does not affect access from methods.
     */
    private String    senderUserKey;//消息用户来源


}
