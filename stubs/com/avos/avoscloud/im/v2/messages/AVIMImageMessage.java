// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.messages.AVIMImageMessage (not served).
package com.avos.avoscloud.im.v2.messages;

public class AVIMImageMessage extends AVIMFileMessage {
    public AVIMImageMessage(String localFilePath) {
        super(localFilePath);
    }
}
