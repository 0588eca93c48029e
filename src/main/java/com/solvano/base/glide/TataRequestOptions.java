/*
 * Extends Glide's RequestOptions so that its option methods call the superclass and narrow the
 * result to TataRequestOptions, and chained option calls keep this type.
 * TataRequestManager.setRequestOptions stores instances of this class as they are. It converts any
 * other RequestOptions by applying it onto a new TataRequestOptions. Every cast here succeeds only
 * while the superclass returns this object or another instance of this runtime class.
 */
package com.solvano.base.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class TataRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @Override
    @NonNull
    public TataRequestOptions lock() {
        // Returns this instance itself, ignoring whatever super.lock() returns, unlike the cast-based
        // overrides below.
        super.lock();
        return this;
    }

    /**
     * Only the return type changes; the optionalCenterInside and optionalFitCenter overrides below
     * follow the same pattern.
     */
    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions optionalCenterCrop() {
        return (TataRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions optionalCenterInside() {
        return (TataRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions optionalFitCenter() {
        return (TataRequestOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions useAnimationPool(boolean enabled) {
        return (TataRequestOptions) super.useAnimationPool(enabled);
    }

    /**
     * The cast holds when the superclass clone ends in Object.clone, which keeps the runtime class
     * TataRequestOptions.
     */
    @Override
    @CheckResult
    public TataRequestOptions clone() {
        return (TataRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions placeholder(@DrawableRes int resourceId) {
        return (TataRequestOptions) super.placeholder(resourceId);
    }

    /**
     * The 0 to 1 bound is only a lint annotation; the value is passed on with no check of its own
     * here.
     */
    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (TataRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (TataRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (TataRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions error(@DrawableRes int resourceId) {
        return (TataRequestOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (TataRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Width and height reach the superclass with no check in this override.
     */
    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions override(int width, int height) {
        return (TataRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return (TataRequestOptions) super.signature(key);
    }

    /**
     * Y ties the type of value to the type of option, so a mismatched pair fails at compile time.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> TataRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (TataRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions decode(@NonNull Class<?> transformationClass) {
        return (TataRequestOptions) super.decode(transformationClass);
    }

    /**
     * TataGlideModule sets PREFER_ARGB_8888 on the global default options through this same
     * superclass format method.
     */
    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (TataRequestOptions) super.format(decodeFormat);
    }

    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (TataRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * 设置Bitmap的Transformation变换
     */
    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (TataRequestOptions) super.transform(transformation);
    }

    /**
     * TataRequestManager.setRequestOptions calls this on a new instance to carry a plain
     * RequestOptions over, so this cast decides the type the manager ends up storing.
     */
    @Override
    @CheckResult
    @NonNull
    public TataRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (TataRequestOptions) super.apply(options);
    }

    /**
     * The result is cast like the option methods, so the superclass must return a
     * TataRequestOptions here too.
     */
    @Override
    @NonNull
    public TataRequestOptions autoClone() {
        return (TataRequestOptions) super.autoClone();
    }
}
