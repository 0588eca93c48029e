/*
 * Returns Glide's RequestManager for a context, cast to TataRequestManager; the cast throws
 * ClassCastException if Glide returns any other type.
 */
package com.solvano.base.glide;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 指定使用自己封装的TataRequestManager代理
 */
public final class GlideProvider {

    @NonNull
    public static TataRequestManager getGlideProvider(@NonNull Context context) {
        return (TataRequestManager) com.bumptech.glide.Glide.with(context);
    }
}
