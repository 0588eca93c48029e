/*
 * Looks up the file that Glide's photo cache directory holds for an image URL, opening that cache
 * with a 250 MiB limit; an empty or null URL returns null.
 */
package com.solvano.base.glide;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class GlideCacheUtil {

    public static File getCacheFile(Context context, String url) {
      if (TextUtils.isEmpty(url)){
          return null;
      }
        com.bumptech.glide.load.model.GlideUrl gUrl = new com.bumptech.glide.load.model.GlideUrl(url);
        return com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.get(com.bumptech.glide.Glide.getPhotoCacheDir(context), 250 * 1024 * 1024)
                .get(gUrl);
    }

}
