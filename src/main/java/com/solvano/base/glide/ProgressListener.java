/*
 * Callback that receives the cumulative bytes read, the body's declared length and an
 * end-of-stream flag.
 */
package com.solvano.base.glide;

public interface ProgressListener {
    void onProgress(long bytesRead, long expectedLength, boolean done);
}
