/*
 * Wraps an OkHttp response body so that every read from its source reports the running byte count
 * to the listener registered for the body's URL. Length and content type come from the wrapped
 * body. The source is wrapped once and cached, so every consumer shares one counter.
 */
package com.solvano.base.glide;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody{

    private ResponseBody responseBody;
    private String url;
    /**
     * Created on the first source() call and reused, so repeated calls do not reset the progress
     * count.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, String url){
        this.responseBody = responseBody;
        this.url = url;
    }

    @Override
    public long contentLength() {
        // Without a wrapped body, the length is reported as 0.
        if(responseBody != null){
            return responseBody.contentLength();
        }
        return 0;
    }

    @Override
    public MediaType contentType() {
        if(responseBody != null){
            return responseBody.contentType();
        }
        return null;
    }

    @Override
    public BufferedSource source() {
        if(bufferedSource == null){
            bufferedSource = Okio.buffer(new ProgressSource(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * 监听图片下载进度
     */
    private class ProgressSource extends ForwardingSource {
        // 已读取的总字节数
        private long totalBytesRead = 0L;

        public ProgressSource(Source delegate) {
            super(delegate);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            // read() returns the number of bytes read, or -1 if this source is exhausted.
            totalBytesRead += bytesRead != -1 ? bytesRead : 0;
            // The listener is looked up again on every read, so one registered or dropped
            // mid-download takes effect at the next chunk.
            ProgressListener listener = null;
            // Lowercased to match the keys that register stores.
            String u = url.toLowerCase();
            if(!TextUtils.isEmpty(url)){
                listener = ProgressListenerRegistry.getInstance().getListener(u);
            }
            if (null != listener) {
                // done is true only on the read that returns -1. OkHttp reports contentLength as
                // -1 when the length is unknown.
                listener.onProgress(totalBytesRead, contentLength(), bytesRead == -1L);
            }
            return bytesRead;
        }
    }
}
