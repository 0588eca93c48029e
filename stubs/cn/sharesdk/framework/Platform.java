// Stand-in for Mob's cn.sharesdk.framework.Platform: a share target. Sharing sends nothing out: it
// records the share and answers through the listener on the main thread, complete when the image
// file is there and an error when it is not.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private ShareParams lastShare;

    public boolean isClientValid() {
        return true;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The last share made on this platform, or null. */
    public ShareParams getLastShare() {
        return lastShare;
    }

    /**
     * isClientValid returns true for every platform, so each share target counts as installed; in
     * ShareSDK it tells whether that platform's client app is on the device.
     */
    public void share(final ShareParams params) {
        lastShare = params;
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String path = params.getImagePath();
                if (path != null && new File(path).isFile()) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    l.onError(Platform.this, ACTION_SHARE, new FileNotFoundException(path));
                }
            }
        });
    }

    public static class ShareParams {
        private String imagePath;

        /** The app shares images only; the type changes nothing here. */
        public void setShareType(int shareType) {
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
