/*
 * Gson-mapped push data. _profile is private and has only a setter, so it can be written but not
 * read here, while Payload carries the chat details such as conversation id, target user, stage
 * and similarity.
 */
package com.solvano.heyfive.bean;

/**
 * The push data sent with a chat message and read back from a push: Gson writes and reads the
 * fields by these names, _profile included.
 */
public class PullData {
    public String alert;
    public String badge;
    public String sound;
    private String _profile;
    public Payload payload;

    public void set_profile(String profile) {
        this._profile = profile;
    }

    public static class Payload {
        public int type;
        public String avatar;
        public String convID;
        public String targetUserKey;
        public String targetUserName;
        public int stage;
        public String similarity;
        public int customTextType;
    }
}
