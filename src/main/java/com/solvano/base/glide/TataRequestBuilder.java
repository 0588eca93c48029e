/*
 * Extends Glide's RequestBuilder so that its option and load methods each call the superclass and
 * return a TataRequestBuilder, and a chain started from TataRequestManager keeps these overrides
 * at every step. Most overrides cast the superclass result. Each such cast succeeds only while the
 * superclass returns this builder or another object of this runtime class; otherwise it throws
 * ClassCastException. TataRequestManager.as(Class) creates builders through the four-argument
 * constructor. getDownloadOnlyRequest derives a File builder from an existing one through the
 * copying constructor and apply.
 */
package com.solvano.base.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;

import java.io.File;

public class TataRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Constructors are package-private, so builders are created only in this package: by getDownloadOnlyRequest
     * below and by TataRequestManager.as(Class).
     */
    TataRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        // Hands the state of other to the superclass under the new transcode class;
        // getDownloadOnlyRequest passes this builder as other.
        super(transcodeClass, other);
    }

    TataRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Only the return type changes; the optional transform itself is set up by the superclass, and
     * the optionalCenterInside and optionalFitCenter overrides below follow the same pattern.
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (TataRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> optionalCenterInside() {
        return (TataRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> optionalFitCenter() {
        return (TataRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    protected TataRequestBuilder<File> getDownloadOnlyRequest() {
        // The result is a new File-typed builder built from this one, with DOWNLOAD_ONLY_OPTIONS applied to it.
        return new TataRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> useAnimationPool(boolean enabled) {
        return (TataRequestBuilder<TranscodeType>) super.useAnimationPool(enabled);
    }

    /**
     * Takes a drawable resource id and passes it on as given; no id check happens in this
     * override.
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (TataRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * The cast holds when the superclass clone ends in Object.clone, which keeps the runtime class
     * TataRequestBuilder.
     */
    @Override
    @CheckResult
    public TataRequestBuilder<TranscodeType> clone() {
        return (TataRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * 添加请求监听
     */
    @NonNull
    @CheckResult
    public TataRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // Delegates to super.addListener, not to the listener override below. The two are separate calls
        // and must not be swapped.
        return (TataRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // Returns this builder regardless of what super.listener returns. The load(Object),
        // load(String) and load(File) overrides below do the same.
        super.listener(requestListener);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    /**
     * A null model is forwarded unchanged; this override adds no check of its own.
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> load(@Nullable String model) {
        super.load(model);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> load(@Nullable File model) {
        super.load(model);
        return this;
    }

    /**
     * Unlike the String, File and Object overloads, this one returns the cast superclass result,
     * so if the superclass answers with a builder other than this one, the caller receives that
     * builder.
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer model) {
        return (TataRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * The 0 to 1 range is only a lint annotation; any float is passed to the superclass with no
     * check in this override.
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0D,to = 1.0D) float sizeMultiplier) {
        return (TataRequestBuilder<TranscodeType>)super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (TataRequestBuilder<TranscodeType>)super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (TataRequestBuilder<TranscodeType>)super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (TataRequestBuilder<TranscodeType>)super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> priority(@NonNull com.bumptech.glide.Priority priority) {
        return (TataRequestBuilder<TranscodeType>)super.priority(priority);
    }

    /**
     * Width and height are forwarded without any check of their own.
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> override(int width, int height) {
        return (TataRequestBuilder<TranscodeType>)super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key key) {
        return (TataRequestBuilder<TranscodeType>)super.signature(key);
    }

    /**
     * Y ties the type of value to the type of option, so a mismatched pair fails at compile time,
     * not at run time.
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> TataRequestBuilder<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (TataRequestBuilder<TranscodeType>)super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> decode(@NonNull Class<?> transformationClass) {
        return (TataRequestBuilder<TranscodeType>)super.decode(transformationClass);
    }

    /**
     * 设置图片格式(RGB_565,ARGB_8888)
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> format(@NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (TataRequestBuilder<TranscodeType>)super.format(decodeFormat);
    }

    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (TataRequestBuilder<TranscodeType>)super.downsample(downsampleStrategy);
    }

    /**
     * Accepts only a Bitmap transformation; transformations for other resource types go through
     * superclass overloads, which this class does not narrow.
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (TataRequestBuilder<TranscodeType>)super.transform(transformation);
    }

    /**
     * getDownloadOnlyRequest relies on this override so that applying DOWNLOAD_ONLY_OPTIONS still
     * yields a TataRequestBuilder<File>; merging the options is left to the superclass.
     */
    @NonNull
    @CheckResult
    @Override
    public TataRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (TataRequestBuilder<TranscodeType>)super.apply(options);
    }
}
