/*
 * Glide transformation that blurs with a separable box blur: the same row routine runs twice, with
 * a transpose between the passes. equals, hashCode and the disk cache key depend only on the
 * rounded radius, so Glide reuses cached results for equal radii.
 */
package com.solvano.base.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs a bitmap with a box blur of the given radius in px, run across rows and then columns.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.solvano.base.util.BlurTransformation";

    private final int radius;

    public BlurTransformation(Context context, float radius) {
        // Rounded and kept at least 1, so 4.6 becomes 5 and 0.3 becomes 1; 4.6 and 5 therefore
        // share one cache key.
        this.radius = Math.max(1, Math.round(radius));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass writes its result transposed, so the second pass blurs the columns and puts
        // the pixels back in row order.
        blurRows(pixels, transposed, width, height);
        blurRows(transposed, pixels, height, width);
        // setPixels overwrites every pixel of the pooled bitmap. outWidth and outHeight are not
        // used, so the output keeps the input size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with radius neighbours on either side (edges repeat), per channel.
     */
    private void blurRows(int[] src, int[] dst, int width, int height) {
        // div is the window length; radius 2 gives 5 pixels per average, and the channel sums are
        // floored by integer division.
        int div = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums for x = 0, clamping indices into the row so edge pixels
            // count repeatedly: with radius 2, src[0] is counted three times, plus src[1] and
            // src[2].
            for (int i = -radius; i <= radius; i++) {
                int p = src[row + Math.min(Math.max(i, 0), width - 1)];
                // The unsigned shift keeps alpha in 0–255; a signed shift would turn opaque pixels
                // negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Writing at x * height + y stores the pixel at row x, column y of an image height
                // pixels wide, which is the transpose.
                dst[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // After x is written, the window slides to x+1 by dropping pixel x − radius and
                // adding pixel x + radius + 1, both clamped, so each pixel costs the same work
                // whatever the radius.
                int out = src[row + Math.max(x - radius, 0)];
                int in = src[row + Math.min(x + radius + 1, width - 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
