package com.solvano.base.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.l;
import com.bumptech.glide.load.o.c.k;

/**
 * Overrides only narrow the return type so chained calls keep TataRequestOptions. Each cast holds
 * only if the superclass returns an instance of this class; otherwise it throws
 * ClassCastException.
 */
public final class TataRequestOptions extends com.bumptech.glide.p.h implements Cloneable {
    @Override
    @NonNull
    public TataRequestOptions B() {
        // Returns this instance itself, ignoring whatever super.B() returns, unlike the cast-based
        // overrides below.
        super.B();
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions C() {
        return (TataRequestOptions) super.C();
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions D() {
        return (TataRequestOptions) super.D();
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions E() {
        return (TataRequestOptions) super.E();
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions b(boolean enabled) {
        return (TataRequestOptions) super.b(enabled);
    }

    @Override
    @CheckResult
    public TataRequestOptions clone() {
        // The cast throws ClassCastException unless the superclass clone is a TataRequestOptions.
        return (TataRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions b(@DrawableRes int resourceId) {
        return (TataRequestOptions) super.b(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (TataRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@NonNull j diskCacheStrategy) {
        return (TataRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@NonNull com.bumptech.glide.i priority) {
        return (TataRequestOptions) super.a(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@DrawableRes int resourceId) {
        return (TataRequestOptions) super.a(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(boolean skipMemoryCache) {
        return (TataRequestOptions) super.a(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(int width, int height) {
        return (TataRequestOptions) super.a(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@NonNull com.bumptech.glide.load.f_2 key) {
        return (TataRequestOptions) super.a(key);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> TataRequestOptions a(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
        return (TataRequestOptions) super.a(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@NonNull Class<?> transformationClass) {
        return (TataRequestOptions) super.a(transformationClass);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@NonNull com.bumptech.glide.load.b_2 decodeFormat) {
        return (TataRequestOptions) super.a(decodeFormat);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@NonNull k downsampleStrategy) {
        return (TataRequestOptions) super.a(downsampleStrategy);
    }

    /**
     * 设置Bitmap的Transformation变换
     */
    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@NonNull l<Bitmap> transformation) {
        return (TataRequestOptions) super.a(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions a(@NonNull com.bumptech.glide.p.a_2<?> options) {
        return (TataRequestOptions) super.a(options);
    }

    @Override
    @NonNull
    public TataRequestOptions a() {
        return (TataRequestOptions) super.a();
    }
}
