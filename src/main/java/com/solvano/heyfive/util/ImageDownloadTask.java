/*
 * Fetches the image at url through Glide as a File at its original size, blocking the running
 * thread until it is done. It then reports the File or a failure to the given Callback on that
 * same thread.
 */
package com.solvano.heyfive.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageDownloadTask implements Runnable {
    private String url;
    private Context context;
    private Callback callback;

    public ImageDownloadTask(Context context, String url, Callback callback) {
        this.url = url;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        File file = null;
        try {
            // get() waits for the download to finish, so run blocks whichever thread executes this
            // task.
            file = (File) Glide.with(context)
                    .download(url)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // One of the two callbacks runs per call. onFailure runs when the download threw or
            // produced null, and otherwise onSuccess runs after the try block.
            if (file == null) {
                callback.onFailure();
            }
        }

        if (file != null) {
            callback.onSuccess(file);
        }
    }


    public interface Callback {
        void onFailure();

        void onSuccess(File file);
    }
}
