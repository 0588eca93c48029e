package com.solvano.base.glide;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class GlideCacheUtil {

    /**
     * Returns null for a null or empty url. The size limit passed below is 250 * 1024 * 1024 =
     * 262,144,000 bytes.
     */
    public static File getCacheFile(Context context, String url) {
      if (TextUtils.isEmpty(url)){
          return null;
      }
        com.bumptech.glide.load.n.g_2 gUrl = new com.bumptech.glide.load.n.g_2(url);
        return com.bumptech.glide.load.engine.a0.e_2.b(com.bumptech.glide.e_2.c(context), 250 * 1024 * 1024)
                .a(gUrl);
    }

}
