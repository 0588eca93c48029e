package com.solvano.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.k;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.l;

import java.io.File;

/**
 * 均使用此类管理使用基类的泛型TranscodeType:Drawable 或Bitmap 或File 或 GifDrawable
 */

public class TataRequestManager extends k {
    /**
     * Every cast in this manager throws ClassCastException unless the superclass method returns a
     * TataRequestBuilder. a(Class) below is where this class creates them.
     */
    public TataRequestManager(@NonNull com.bumptech.glide.e_2 glide, @NonNull com.bumptech.glide.manager.h lifecycle, @NonNull l treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    public TataRequestBuilder<GifDrawable> asGif() {
        return (TataRequestBuilder<GifDrawable>) super.d();
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<Bitmap> b() {
        return (TataRequestBuilder<Bitmap>) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<Drawable> c() {
        return (TataRequestBuilder<Drawable>) super.c();
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> TataRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Always a new TataRequestBuilder, built with the inherited a and b fields and this
        // manager.
        return new TataRequestBuilder<ResourceType>(a, this, resourceClass, b);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<Drawable> a(@Nullable String model) {
        return (TataRequestBuilder<Drawable>) super.a(model);
    }

    @NonNull
    @CheckResult
    public TataRequestBuilder<Drawable> loadFile(@Nullable File model) {
        // loadFile, loadResourceId and loadAny forward to the super.a overload chosen by the
        // static argument type. A null File and a null Object therefore reach different overloads.
        return (TataRequestBuilder<Drawable>) super.a(model);
    }

    @NonNull
    @CheckResult
    public TataRequestBuilder<Drawable> loadResourceId(@DrawableRes @Nullable @RawRes Integer model) {
        return (TataRequestBuilder<Drawable>) super.a(model);
    }

    @NonNull
    @CheckResult
    public TataRequestBuilder<Drawable> loadAny(@Nullable Object model) {
        return (TataRequestBuilder<Drawable>) super.a(model);
    }

    // 统一使用TataRequestOptions
    @Override
    protected void a(@NonNull com.bumptech.glide.p.h options) {
        // Options that are already TataRequestOptions pass through. Any other type is first passed
        // into a fresh TataRequestOptions, so the superclass always receives this type.
        if (options instanceof TataRequestOptions) {
            super.a(options);
        } else {
            super.a(new TataRequestOptions().a(options));
        }
    }
}
