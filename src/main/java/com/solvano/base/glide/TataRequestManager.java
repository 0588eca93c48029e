package com.solvano.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

/**
 * 均使用此类管理使用基类的泛型TranscodeType:Drawable 或Bitmap 或File 或 GifDrawable
 */

public class TataRequestManager extends RequestManager {
    /**
     * Every cast in this manager throws ClassCastException unless the superclass method returns a
     * TataRequestBuilder. as(Class) below is where this class creates them.
     */
    public TataRequestManager(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    public TataRequestBuilder<GifDrawable> asGif() {
        return (TataRequestBuilder<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<Bitmap> asBitmap() {
        return (TataRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<Drawable> asDrawable() {
        return (TataRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> TataRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Always a new TataRequestBuilder, built with the inherited glide and context fields and this
        // manager.
        return new TataRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<Drawable> load(@Nullable String model) {
        return (TataRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    public TataRequestBuilder<Drawable> loadFile(@Nullable File model) {
        // loadFile, loadResourceId and loadAny forward to the super.load overload chosen by the
        // static argument type. A null File and a null Object therefore reach different overloads.
        return (TataRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    public TataRequestBuilder<Drawable> loadResourceId(@DrawableRes @Nullable @RawRes Integer model) {
        return (TataRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    public TataRequestBuilder<Drawable> loadAny(@Nullable Object model) {
        return (TataRequestBuilder<Drawable>) super.load(model);
    }

    // 统一使用TataRequestOptions
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions options) {
        // Options that are already TataRequestOptions pass through. Any other type is first passed
        // into a fresh TataRequestOptions, so the superclass always receives this type.
        if (options instanceof TataRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new TataRequestOptions().apply(options));
        }
    }
}
