// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMMessageOption (not served).
package com.avos.avoscloud.im.v2;

public class AVIMMessageOption {
    private String pushData;

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }
}
