/*
 * Sets up Glide for the whole app: ARGB_8888 becomes the default decode format and a resource tag
 * id is set for view targets. Manifest module parsing is turned off. Loading from GlideUrl to
 * InputStream is replaced by an OkHttp loader built on the client that ProgressClientFactory
 * supplies.
 */
package com.solvano.base.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.solvano.base.R;

import okhttp3.OkHttpClient;

import java.io.InputStream;

@GlideModule
public final class TataGlideModule extends com.bumptech.glide.module.AppGlideModule {

    /**
     * 设置全局默认配置
     */
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        //设置全局图片格式PREFER_ARGB_8888:表示8888位图
        builder.setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888));
        //设置View目标使用的标签ID
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_target_id);
    }

    /**
     * 是否开启解析清单文件
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Runs after super.registerComponents, so this registration follows anything the superclass registers.
        registerProgressLoader(registry);
    }

    /**
     * Registry.replace removes every loader registered for the GlideUrl to InputStream pair and
     * installs this factory alone, so every URL load goes through that client.
     */
    private void registerProgressLoader(Registry registry) {
        OkHttpClient client = ProgressClientFactory.getClient();
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class,
                InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(client));
    }

}
