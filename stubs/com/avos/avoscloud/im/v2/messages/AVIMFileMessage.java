// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.messages.AVIMFileMessage (not served).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.Map;

public class AVIMFileMessage extends AVIMMessage {
    private String localFilePath;
    private String fileUrl;
    private Map<String, Object> attrs;

    public AVIMFileMessage(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
