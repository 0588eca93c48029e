/*
 * Glide transformation that paints the bitmap through a shader into a rounded rectangle on a new
 * ARGB bitmap of the same size. equals, hashCode and the disk key all combine radius, margin and
 * corner type, so Glide caches one result per combination.
 */
package com.solvano.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap by radius px, inset by margin px on every side. CornerType picks
 * which corners: ALL, or TOP with square bottom corners.
 */
public class CornerTransform extends BitmapTransformation {
    private static final String ID = "com.solvano.base.util.CornerTransform";

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public CornerTransform(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is needed because the corners and the margin strip are left undrawn.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP with no matrix maps each source pixel to the same position, so the margin crops
        // the picture's edges rather than shrinking it.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With a 200×100 bitmap and margin 4, the rect runs from 4,4 to 196,96 and its centerY is
        // 50.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Both draws use the same shader, so the square patch shows exactly the pixels the round
        // rect shows.
        if (cornerType == CornerType.TOP) {
            // The lower half drawn square covers the two bottom roundings.
            canvas.drawRect(rect.left, rect.centerY(), rect.right, rect.bottom, paint);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerTransform)) {
            return false;
        }
        CornerTransform other = (CornerTransform) o;
        return other.radius == radius && other.margin == margin && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, so equal transforms hash alike.
        return ID.hashCode() + radius * 1000 + margin * 10 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Radius 8, margin 2 and TOP give the key text ID followed by "8_2_TOP".
        messageDigest.update((ID + radius + "_" + margin + "_" + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
