package com.solvano.base.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.l;

import java.io.File;

/**
 * Same pattern as TataRequestOptions: overrides narrow the return type so chains keep
 * TataRequestBuilder. Each cast throws ClassCastException if the superclass returns another type.
 */
public class TataRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {
    /**
     * Constructors are package-private, so builders are created only in this package: by F below
     * and by TataRequestManager.a(Class).
     */
    TataRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull j<?> other) {
        super(transcodeClass, other);
    }

    TataRequestBuilder(@NonNull com.bumptech.glide.e_2 glide, @NonNull k requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> C() {
        return (TataRequestBuilder<TranscodeType>) super.C();
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> D() {
        return (TataRequestBuilder<TranscodeType>) super.D();
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> E() {
        return (TataRequestBuilder<TranscodeType>) super.E();
    }

    @NonNull
    @CheckResult
    @Override
    protected TataRequestBuilder<File> F() {
        // The result is a new File-typed builder built from this one, with j.R applied to it.
        return new TataRequestBuilder<>(File.class, this).a(j.R);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> b(boolean enabled) {
        return (TataRequestBuilder<TranscodeType>) super.b(enabled);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> b(@DrawableRes int resourceId) {
        return (TataRequestBuilder<TranscodeType>) super.b(resourceId);
    }

    @Override
    @CheckResult
    public TataRequestBuilder<TranscodeType> clone() {
        // The cast throws ClassCastException unless the superclass clone is a TataRequestBuilder.
        return (TataRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * 添加请求监听
     */
    @NonNull
    @CheckResult
    public TataRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.p.g_2<TranscodeType> requestListener) {
        // Delegates to super.b, not to the a(listener) override below. The two are separate calls
        // and must not be swapped.
        return (TataRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@Nullable com.bumptech.glide.p.g_2<TranscodeType> requestListener) {
        // Returns this builder regardless of what super.a returns. The a(Object), a(String) and
        // a(File) overrides below do the same.
        super.a(requestListener);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@Nullable Object model) {
        super.a(model);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@Nullable String model) {
        super.a(model);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@Nullable File model) {
        super.a(model);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@DrawableRes @Nullable @RawRes Integer model) {
        // Unlike the a(String) and a(File) overrides, this returns the cast superclass result
        // rather than this.
        return (TataRequestBuilder<TranscodeType>) super.a(model);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@FloatRange(from = 0.0D,to = 1.0D) float sizeMultiplier) {
        return (TataRequestBuilder<TranscodeType>)super.a(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.engine.j diskCacheStrategy) {
        return (TataRequestBuilder<TranscodeType>)super.a(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@DrawableRes int resourceId) {
        return (TataRequestBuilder<TranscodeType>)super.a(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(boolean skipMemoryCache) {
        return (TataRequestBuilder<TranscodeType>)super.a(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.i priority) {
        return (TataRequestBuilder<TranscodeType>)super.a(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(int width, int height) {
        return (TataRequestBuilder<TranscodeType>)super.a(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.f_2 key) {
        return (TataRequestBuilder<TranscodeType>)super.a(key);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> TataRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
        return (TataRequestBuilder<TranscodeType>)super.a(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@NonNull Class<?> transformationClass) {
        return (TataRequestBuilder<TranscodeType>)super.a(transformationClass);
    }

    /**
     * 设置图片格式(RGB_565,ARGB_8888)
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.b_2 decodeFormat) {
        return (TataRequestBuilder<TranscodeType>)super.a(decodeFormat);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.o.c.k downsampleStrategy) {
        return (TataRequestBuilder<TranscodeType>)super.a(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@NonNull l<Bitmap> transformation) {
        return (TataRequestBuilder<TranscodeType>)super.a(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.p.a_2<?> options) {
        return (TataRequestBuilder<TranscodeType>)super.a(options);
    }
}
