// Stand-in for Huawei's com.huawei.hms.push.RemoteMessage: a pushed message with its data and
// optional notification. The push stand-ins deliver none, so none is built.
package com.huawei.hms.push;

public class RemoteMessage {
    private String data;
    private Notification notification;

    public String getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private String body;

        public String getBody() {
            return body;
        }
    }
}
