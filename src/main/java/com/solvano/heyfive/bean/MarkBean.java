/*
 * Holds one analytics event as the litesuits ORM stores it. Each private field maps to the @Column
 * of the same name, and the getters and setters are the only way in. The id has no accessor:
 * AUTO_INCREMENT lets the database fill it on insert, so stored rows can be told apart even though
 * the event carries no key of its own. The remaining fields describe the session, time, app,
 * device, user, channel and action of the event, with extra for free text.
 */
package com.solvano.heyfive.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * One analytics event, stored through the ORM until MarkReporter uploads it. The id is assigned by
 * the database and is not reported.
 */
public class MarkBean {

    /**
     * Filled by the database on insert; the app never sets or reads it through this class.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("id")
    private long id;
    @Column("session")
    private String session;
    @Column("timestamp")
    private long timestamp;
    @Column("version")
    private String version;
    /**
     * An int kept alongside the version string.
     */
    @Column("release")
    private int release;
    @Column("platform")
    private int platform;
    @Column("device")
    private String device;
    @Column("userKey")
    private String userKey;
    @Column("deviceId")
    private String deviceId;
    @Column("channel")
    private String channel;
    /**
     * actionID and pageID together say which action happened on which page.
     */
    @Column("actionID")
    private int actionID;
    @Column("pageID")
    private int pageID;
    @Column("extra")
    private String extra;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getRelease() {
        return release;
    }

    public void setRelease(int release) {
        this.release = release;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getActionID() {
        return actionID;
    }

    public void setActionID(int actionID) {
        this.actionID = actionID;
    }

    public int getPageID() {
        return pageID;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
