package com.solvano.base.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.solvano.base.R;

import e.w;

import java.io.InputStream;

@GlideModule
public final class TataGlideModule extends com.bumptech.glide.n.a_2 {

    /**
     * 设置全局默认配置
     */
    @Override
    public void a(Context context, com.bumptech.glide.f_2 builder) {
        //设置全局图片格式PREFER_ARGB_8888:表示8888位图
        builder.a(new com.bumptech.glide.p.h().a(com.bumptech.glide.load.b_2.PREFER_ARGB_8888));
        //设置View目标使用的标签ID
        com.bumptech.glide.p.l.i.a(R.id.glide_target_id);
    }

    /**
     * 是否开启解析清单文件
     */
    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(Context context, com.bumptech.glide.e_2 glide, Registry registry) {
        super.a(context, glide, registry);
        // Runs after super.a, so this registration follows anything the superclass registers.
        a(registry);
    }

    private void a(Registry registry) {
        // The client from ProgressClientFactory is handed to the okhttp3 integration loader
        // registered for InputStream.
        w client = ProgressClientFactory.getClient();
        registry.b(com.bumptech.glide.load.n.g_2.class,
                InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a_2(client));
    }

}
