package com.solvano.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.o.c.i;
import com.bumptech.glide.load.o.c.u;
import com.solvano.base.R;
import com.solvano.base.glide.GlideProvider;

import java.io.File;

/**
 * Static helpers that start image loads into an ImageView through GlideProvider. Each one first
 * returns without loading if the context is an Activity that is already destroyed.
 */
public class ImageLoader {

    /**
     * Fallback value for the u and CornerTransform loaders when no positive radius is given. It is
     * shared by every later call in the process.
     */
    private static int defaultSize = 30;
    public static final int defaultPicture = R.drawable.default_picture;
    public static final int defaultRectPicture = R.drawable.default_rect_picture;

    /**
     * No range check. Zero or a negative value is stored as given, and the fallback paths then
     * pass it on unchanged.
     */
    public static void setDefaultSize(int size) {
        defaultSize = size;
    }

    public static void loadResId(Context context, int imageResId, ImageView imageView) {
        if (isActivityDestroyed(context)) return;
        GlideProvider.getGlideProvider(context).b().a(Integer.valueOf(imageResId)).a(imageView);
    }

    /**
     * Passing -1 as errorImg takes the branch in loadUrlWithOptions that sets no error image.
     */
    public static void loadUrlSimple(Context context, String url, ImageView imageView) {
        loadUrlWithOptions(context, url, imageView, -1, null);
    }

    public static void loadUrl(Context context, String imageUrl, ImageView imageView, int errorImg) {
        loadUrlWithOptions(context, imageUrl, imageView, errorImg, null);
    }

    public static void loadFile(Context context, File file, ImageView imageView) {
        // A null file returns early and leaves the view showing whatever it had before.
        if (isActivityDestroyed(context) || file == null) return;
        GlideProvider.getGlideProvider(context).a_6(file).a(imageView);
    }

    public static void loadFileWithPlaceholder(Context context, File file, ImageView imageView, int errorImg) {
        if (isActivityDestroyed(context) || file == null) return;
        GlideProvider.getGlideProvider(context).a_6(file).b(errorImg).a(imageView);
    }

    public static void loadResource(Context context, int imageResId, ImageView imageView) {
        if (isActivityDestroyed(context)) return;
        GlideProvider.getGlideProvider(context).a_7(imageResId).a(imageView);
    }

    public static void loadWithOptions(Context context, Object obj, com.bumptech.glide.p.g_2 options, ImageView imageView) {
        if (isActivityDestroyed(context)) return;
        GlideProvider.getGlideProvider(context).a_8(obj).b_5(options).a(imageView);
    }

    public static void loadFileCircle(Context context, File file, ImageView imageView) {
        if (isActivityDestroyed(context)) return;
        // defaultPicture is passed to both b and a. The value 12 is fixed here and is not taken
        // from defaultSize.
        GlideProvider.getGlideProvider(context).b().a(file).b(defaultPicture).a(defaultPicture).a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new u(12))).a(imageView);
    }

    /**
     * z selects the d_5() chain instead of b(). A null file returns early.
     */
    public static void loadFileMaybeGif(Context context, File file, ImageView imageView, boolean z) {
        if (isActivityDestroyed(context) || file == null) return;
        if (z) {
            GlideProvider.getGlideProvider(context).d_5().a(file).a(imageView);
        } else {
            GlideProvider.getGlideProvider(context).b().a(file).a(imageView);
        }
    }

    /**
     * A negative errorImg means no error image. requestOptions is applied only when errorImg is
     * non-negative; otherwise it is ignored.
     */
    public static void loadUrlWithOptions(Context context, String url, ImageView imageView, int errorImg, com.bumptech.glide.p.g_2 requestOptions) {
        if (isActivityDestroyed(context)) return;
        if (errorImg >= 0) {
            if (requestOptions != null) {
                GlideProvider.getGlideProvider(context).a(url).b_5(requestOptions).a(new i()).b(errorImg).a(imageView);
            } else {
                GlideProvider.getGlideProvider(context).a(url).a(new i()).b(errorImg).a(imageView);
            }
        } else {
            GlideProvider.getGlideProvider(context).a(url).a(new i()).a(imageView);
        }
    }

    /**
     * isDestroyed() exists only from API 17, so non-Activity contexts and older devices always
     * count as live.
     */
    public static boolean isActivityDestroyed(Context context) {
        return context instanceof Activity && Build.VERSION.SDK_INT >= 17
                && ((Activity) context).isDestroyed();
    }

    public static void loadUrlWithDefaultSize(Context context, String url, ImageView imageView, int errorImg) {
        loadUrlWithRadius(context, url, imageView, errorImg, defaultSize, null);
    }

    /**
     * A radius of zero or less falls back to defaultSize: radius 0 with defaultSize 30 becomes 30.
     * errorImg and requestOptions follow the same rules as loadUrlWithOptions.
     */
    public static void loadUrlWithRadius(Context context, String url, ImageView imageView, int errorImg, int radius, com.bumptech.glide.p.g_2 requestOptions) {
        if (isActivityDestroyed(context)) return;
        if (radius <= 0) radius = defaultSize;
        if (errorImg >= 0) {
            if (requestOptions != null) {
                GlideProvider.getGlideProvider(context).a(url).b_5(requestOptions)
                        .a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new u(radius))).b(errorImg)
                        .a(imageView);
            } else {
                GlideProvider.getGlideProvider(context).a(url).a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new u(radius)))
                        .b(errorImg).a(imageView);
            }
        } else {
            GlideProvider.getGlideProvider(context).a(url).a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new u(radius)))
                    .a(imageView);
        }
    }

    public static void loadUrlRounded(Context context, String url, ImageView imageView, int errorImg, float radius) {
        loadUrlRoundedWithOptions(context, url, imageView, errorImg, radius, null);
    }

    /**
     * errorImg and requestOptions follow the loadUrlWithOptions rules. radius is handed to
     * BlurTransformation.
     */
    public static void loadUrlRoundedWithOptions(Context context, String url, ImageView imageView, int errorImg, float radius, com.bumptech.glide.p.g_2 requestOptions) {
        if (isActivityDestroyed(context)) return;
        if (errorImg >= 0) {
            if (requestOptions != null) {
                GlideProvider.getGlideProvider(context).a(url).b_5(requestOptions).a(new BlurTransformation(context, radius))
                        .b(errorImg).a(imageView);
            } else {
                GlideProvider.getGlideProvider(context).a(url).a(new BlurTransformation(context, radius))
                        .b(errorImg).a(imageView);
            }
        } else {
            GlideProvider.getGlideProvider(context).a(url).a(new BlurTransformation(context, radius))
                    .a(imageView);
        }
    }


    // GIFs are returned unchanged; other images get a 300px-wide thumbnail query appended.
    public static String toThumbnailUrl(String url) {
        // The match ignores case, so "PIC.GIF" is also returned unchanged. A null url throws
        // NullPointerException.
        if (url.toLowerCase().endsWith(".gif")) {
            return url;
        } else {
            return url + "?imageView2/1/w/300";
        }
    }

    /**
     * Blur strength is fixed at 25 here, and radius goes only to CornerTransform on all corners.
     * MultiTransformation runs its steps in the listed order.
     */
    public static void loadUrlBlur(Context context, String url, ImageView imageView, int radius, int errorImg) {
        if (isActivityDestroyed(context)) return;
        GlideProvider.getGlideProvider(context).b().b(errorImg).a(url)
                .a(new MultiTransformation(new BlurTransformation(context, 25),
                        new com.bumptech.glide.load.o.c.g_2(),
                        new CornerTransform(radius, 0, CornerTransform.CornerType.ALL)))
                .a(imageView);
    }

    /**
     * A radius of zero or less falls back to defaultSize.
     */
    public static void loadUrlBlurred(Context context, String url, ImageView imageView, int radius) {
        if (isActivityDestroyed(context)) return;
        if (radius <= 0) radius = defaultSize;
        GlideProvider.getGlideProvider(context).a(url).a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new u(radius)))
                .a(imageView);
    }

    /**
     * Only null is skipped. An empty string still starts a load.
     */
    public static void loadUrlIfValid(Context context, String url, ImageView imageView) {
        if (isActivityDestroyed(context) || url == null) return;
        GlideProvider.getGlideProvider(context).a(url).a(imageView);
    }

    /**
     * The defaultPicture parameter hides the class constant of the same name.
     */
    public static void loadUrlWithPlaceholder(Context context, String url, ImageView imageView, int defaultPicture) {
        if (isActivityDestroyed(context)) return;
        GlideProvider.getGlideProvider(context).a(url).b(defaultPicture).a(imageView);
    }

    /**
     * Only the top corners are shaped, sized by defaultSize.
     */
    public static void loadUrlCornered(Context context, String url, ImageView imageView, int defaultPicture) {
        if (isActivityDestroyed(context)) return;
        GlideProvider.getGlideProvider(context).a(url).b(defaultPicture).a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new CornerTransform(defaultSize, 0, CornerTransform.CornerType.TOP))).a(imageView);
    }

    public static void loadUrlCorner(Context context, String url, ImageView imageView, CornerTransform.CornerType cornerType, int defaultPicture) {
        if (isActivityDestroyed(context)) return;
        GlideProvider.getGlideProvider(context).a(url).b(defaultPicture).a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new CornerTransform(defaultSize, 0, cornerType))).a(imageView);
    }

    /**
     * Blur runs first, then corners sized by defaultSize. A negative errorImg sets no error image.
     */
    public static void loadUrlRoundedCorner(Context context, String url, ImageView imageView, int errorImg, float radius, CornerTransform.CornerType cornerType) {
        if (isActivityDestroyed(context)) return;
        if (errorImg >= 0) {
            GlideProvider.getGlideProvider(context).a(url).a(new MultiTransformation(new BlurTransformation(context, radius), new CornerTransform(defaultSize, 0, cornerType)))
                    .b(errorImg).a(imageView);
        } else {
            GlideProvider.getGlideProvider(context).a(url).a(new MultiTransformation(new BlurTransformation(context, radius), new CornerTransform(defaultSize, 0, cornerType)))
                    .a(imageView);
        }
    }

    /**
     * Same as loadUrlRoundedCorner, except the g_2 step runs before the blur.
     */
    public static void loadUrlRoundedCorners(Context context, String url, ImageView imageView, int errorImg, float radius, CornerTransform.CornerType cornerType) {
        if (isActivityDestroyed(context)) return;
        if (errorImg >= 0) {
            GlideProvider.getGlideProvider(context).a(url).a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new BlurTransformation(context, radius), new CornerTransform(defaultSize, 0, cornerType)))
                    .b(errorImg).a(imageView);
        } else {
            GlideProvider.getGlideProvider(context).a(url).a(new MultiTransformation(new com.bumptech.glide.load.o.c.g_2(), new BlurTransformation(context, radius), new CornerTransform(defaultSize, 0, cornerType)))
                    .a(imageView);
        }
    }
}
