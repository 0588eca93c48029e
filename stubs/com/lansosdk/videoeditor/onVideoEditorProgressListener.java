// Stand-in for the LanSong video SDK's progress callback (com.lansosdk.videoeditor, not served).
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
