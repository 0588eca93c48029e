// Stand-in for vivo's com.vivo.push.model.UPSNotificationMessage: a clicked notification. The push
// stand-ins deliver none, so none is built.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private long msgId;
    private String skipContent;

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
