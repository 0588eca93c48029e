/*
 * Loads images from URLs, files, resource ids or arbitrary models into ImageViews through
 * GlideProvider, each method fixing one mix of placeholder, error image, listener and
 * transformations such as circle crop, center crop with rounded or selected corners, and blur.
 * Every load method, directly or through the method it delegates to, first calls
 * isActivityDestroyed and returns without loading when the context is a destroyed Activity. Most
 * URL methods that take errorImg treat a negative value as "no placeholder", and those that also
 * take a listener then drop the listener as well. Non-positive radii in loadUrlWithRadius and
 * loadUrlBlurred, and the corner radius of most CornerTransform loaders, come from the shared
 * defaultSize.
 */
package com.solvano.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.solvano.base.R;
import com.solvano.base.glide.GlideProvider;

import java.io.File;

public class ImageLoader {

    /**
     * Fallback value for the RoundedCorners and CornerTransform loaders when no positive radius is given. It is
     * shared by every later call in the process.
     */
    private static int defaultSize = 30;
    public static final int defaultPicture = R.drawable.default_picture;
    public static final int defaultRectPicture = R.drawable.default_rect_picture;

    /**
     * The value is stored without checks and is read by later calls to loadUrlWithDefaultSize, by
     * the radius fallback in loadUrlWithRadius and loadUrlBlurred, and as the corner radius in
     * loadUrlCornered, loadUrlCorner, loadUrlWithCornerOptions and loadUrlWithCornerType.
     */
    public static void setDefaultSize(int size) {
        defaultSize = size;
    }

    public static void loadResId(Context context, int imageResId, ImageView imageView) {
        if (isActivityDestroyed(context)) return;
        // Boxing to Integer makes Glide treat the int as an Android resource id, which is then
        // decoded as a bitmap.
        GlideProvider.getGlideProvider(context).asBitmap().load(Integer.valueOf(imageResId)).into(imageView);
    }

    public static void loadUrlSimple(Context context, String url, ImageView imageView) {
        // Passing -1 selects the branch of loadUrlWithOptions that has no placeholder and no
        // listener, but the image is still circle-cropped.
        loadUrlWithOptions(context, url, imageView, -1, null);
    }

    public static void loadUrl(Context context, String imageUrl, ImageView imageView, int errorImg) {
        loadUrlWithOptions(context, imageUrl, imageView, errorImg, null);
    }

    public static void loadFile(Context context, File file, ImageView imageView) {
        if (isActivityDestroyed(context) || file == null) return;
        GlideProvider.getGlideProvider(context).loadFile(file).into(imageView);
    }

    public static void loadFileWithPlaceholder(Context context, File file, ImageView imageView, int errorImg) {
        if (isActivityDestroyed(context) || file == null) return;
        // errorImg is set only as the placeholder shown while loading, not as an error drawable.
        GlideProvider.getGlideProvider(context).loadFile(file).placeholder(errorImg).into(imageView);
    }

    public static void loadResource(Context context, int imageResId, ImageView imageView) {
        if (isActivityDestroyed(context)) return;
        GlideProvider.getGlideProvider(context).loadResourceId(imageResId).into(imageView);
    }

    public static void loadWithOptions(Context context, Object obj, com.bumptech.glide.request.RequestListener options, ImageView imageView) {
        if (isActivityDestroyed(context)) return;
        // obj goes to GlideProvider.loadAny, so any model type Glide accepts can be passed in.
        // options is attached as a request listener, not as RequestOptions.
        GlideProvider.getGlideProvider(context).loadAny(obj).addListener(options).into(imageView);
    }

    public static void loadFileCircle(Context context, File file, ImageView imageView) {
        if (isActivityDestroyed(context)) return;
        // defaultPicture is passed to both placeholder and error. The value 12 is fixed here and is not taken
        // from defaultSize.
        GlideProvider.getGlideProvider(context).asBitmap().load(file).placeholder(defaultPicture).error(defaultPicture).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(12))).into(imageView);
    }

    /**
     * z selects the asGif() chain instead of asBitmap(). A null file returns early.
     */
    public static void loadFileMaybeGif(Context context, File file, ImageView imageView, boolean z) {
        if (isActivityDestroyed(context) || file == null) return;
        if (z) {
            GlideProvider.getGlideProvider(context).asGif().load(file).into(imageView);
        } else {
            GlideProvider.getGlideProvider(context).asBitmap().load(file).into(imageView);
        }
    }

    public static void loadUrlWithOptions(Context context, String url, ImageView imageView, int errorImg, com.bumptech.glide.request.RequestListener requestOptions) {
        if (isActivityDestroyed(context)) return;
        // A placeholder is added only for a non-negative errorImg, and requestOptions is attached
        // only in that branch, so a listener passed together with errorImg -1 is ignored. All
        // three chains apply CircleCrop.
        if (errorImg >= 0) {
            if (requestOptions != null) {
                GlideProvider.getGlideProvider(context).load(url).addListener(requestOptions).transform(new CircleCrop()).placeholder(errorImg).into(imageView);
            } else {
                GlideProvider.getGlideProvider(context).load(url).transform(new CircleCrop()).placeholder(errorImg).into(imageView);
            }
        } else {
            GlideProvider.getGlideProvider(context).load(url).transform(new CircleCrop()).into(imageView);
        }
    }

    public static boolean isActivityDestroyed(Context context) {
        // isDestroyed exists only from API 17. On older devices, and for contexts that are not an
        // Activity (such as an Application), this method returns false and the load goes ahead.
        return context instanceof Activity && Build.VERSION.SDK_INT >= 17
                && ((Activity) context).isDestroyed();
    }

    public static void loadUrlWithDefaultSize(Context context, String url, ImageView imageView, int errorImg) {
        // Example: with the default of 30, the image is center-cropped and given 30px rounded
        // corners.
        loadUrlWithRadius(context, url, imageView, errorImg, defaultSize, null);
    }

    public static void loadUrlWithRadius(Context context, String url, ImageView imageView, int errorImg, int radius, com.bumptech.glide.request.RequestListener requestOptions) {
        if (isActivityDestroyed(context)) return;
        // Example: a radius of 0 or -5 becomes defaultSize (30 unless it has been changed).
        // CenterCrop runs before RoundedCorners, so the corners are cut on the image after it has
        // been cropped to the view's size.
        if (radius <= 0) radius = defaultSize;
        if (errorImg >= 0) {
            if (requestOptions != null) {
                GlideProvider.getGlideProvider(context).load(url).addListener(requestOptions)
                        .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius))).placeholder(errorImg)
                        .into(imageView);
            } else {
                GlideProvider.getGlideProvider(context).load(url).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius)))
                        .placeholder(errorImg).into(imageView);
            }
        } else {
            GlideProvider.getGlideProvider(context).load(url).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius)))
                    .into(imageView);
        }
    }

    public static void loadUrlWithOptions(Context context, String url, ImageView imageView, int errorImg, float radius) {
        // This overload forwards to the blur loader, so the float radius is the BlurTransformation
        // radius, not a corner radius.
        loadUrlRoundedWithOptions(context, url, imageView, errorImg, radius, null);
    }

    public static void loadUrlRoundedWithOptions(Context context, String url, ImageView imageView, int errorImg, float radius, com.bumptech.glide.request.RequestListener requestOptions) {
        if (isActivityDestroyed(context)) return;
        // The only transformation here is BlurTransformation with the given radius. There is no
        // crop or rounding, and the radius is neither checked nor defaulted.
        if (errorImg >= 0) {
            if (requestOptions != null) {
                GlideProvider.getGlideProvider(context).load(url).addListener(requestOptions).transform(new BlurTransformation(context, radius))
                        .placeholder(errorImg).into(imageView);
            } else {
                GlideProvider.getGlideProvider(context).load(url).transform(new BlurTransformation(context, radius))
                        .placeholder(errorImg).into(imageView);
            }
        } else {
            GlideProvider.getGlideProvider(context).load(url).transform(new BlurTransformation(context, radius))
                    .into(imageView);
        }
    }


    // GIFs are returned unchanged; other images get a 300px-wide thumbnail query appended.
    public static String toThumbnailUrl(String url) {
        // toLowerCase makes the suffix check case-insensitive, so ".GIF" URLs are also returned
        // unchanged. A null url throws NullPointerException.
        if (url.toLowerCase().endsWith(".gif")) {
            return url;
        } else {
            return url + "?imageView2/1/w/300";
        }
    }

    public static void loadUrlBlur(Context context, String url, ImageView imageView, int radius, int errorImg) {
        if (isActivityDestroyed(context)) return;
        // The blur strength is fixed at 25, and radius is passed to CornerTransform with
        // CornerType.ALL without falling back to defaultSize. The order is: blur the whole image,
        // then CenterCrop, then the corner step. errorImg serves as the placeholder.
        GlideProvider.getGlideProvider(context).asBitmap().placeholder(errorImg).load(url)
                .transform(new MultiTransformation(new BlurTransformation(context, 25),
                        new CenterCrop(),
                        new CornerTransform(radius, 0, CornerTransform.CornerType.ALL)))
                .into(imageView);
    }

    public static void loadUrlBlurred(Context context, String url, ImageView imageView, int radius) {
        if (isActivityDestroyed(context)) return;
        // No blur is applied here. The request matches loadUrlWithRadius with no placeholder and
        // no listener: CenterCrop, then RoundedCorners with a non-positive radius replaced by
        // defaultSize.
        if (radius <= 0) radius = defaultSize;
        GlideProvider.getGlideProvider(context).load(url).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius)))
                .into(imageView);
    }

    public static void loadUrlIfValid(Context context, String url, ImageView imageView) {
        // Only a null url returns early; any other string is passed on to Glide.
        if (isActivityDestroyed(context) || url == null) return;
        GlideProvider.getGlideProvider(context).load(url).into(imageView);
    }

    public static void loadUrlWithPlaceholder(Context context, String url, ImageView imageView, int defaultPicture) {
        if (isActivityDestroyed(context)) return;
        // The parameter defaultPicture shadows the static field of the same name, so the caller's
        // drawable is used as the placeholder.
        GlideProvider.getGlideProvider(context).load(url).placeholder(defaultPicture).into(imageView);
    }

    public static void loadUrlCornered(Context context, String url, ImageView imageView, int defaultPicture) {
        if (isActivityDestroyed(context)) return;
        // The corner radius is always defaultSize with CornerType.TOP, and the caller cannot
        // override it.
        GlideProvider.getGlideProvider(context).load(url).placeholder(defaultPicture).transform(new MultiTransformation(new CenterCrop(), new CornerTransform(defaultSize, 0, CornerTransform.CornerType.TOP))).into(imageView);
    }

    public static void loadUrlCorner(Context context, String url, ImageView imageView, CornerTransform.CornerType cornerType, int defaultPicture) {
        if (isActivityDestroyed(context)) return;
        // Same as loadUrlCornered, except the caller chooses the CornerType.
        GlideProvider.getGlideProvider(context).load(url).placeholder(defaultPicture).transform(new MultiTransformation(new CenterCrop(), new CornerTransform(defaultSize, 0, cornerType))).into(imageView);
    }

    public static void loadUrlWithCornerOptions(Context context, String url, ImageView imageView, int errorImg, float radius, CornerTransform.CornerType cornerType) {
        if (isActivityDestroyed(context)) return;
        // radius is the blur radius, while the corners always use defaultSize. No CenterCrop runs,
        // so blur and corners act on the image without first cropping it to the view.
        if (errorImg >= 0) {
            GlideProvider.getGlideProvider(context).load(url).transform(new MultiTransformation(new BlurTransformation(context, radius), new CornerTransform(defaultSize, 0, cornerType)))
                    .placeholder(errorImg).into(imageView);
        } else {
            GlideProvider.getGlideProvider(context).load(url).transform(new MultiTransformation(new BlurTransformation(context, radius), new CornerTransform(defaultSize, 0, cornerType)))
                    .into(imageView);
        }
    }

    /**
     * Same as loadUrlWithCornerOptions, except the CenterCrop step runs before the blur.
     */
    public static void loadUrlWithCornerType(Context context, String url, ImageView imageView, int errorImg, float radius, CornerTransform.CornerType cornerType) {
        if (isActivityDestroyed(context)) return;
        // A negative errorImg removes only the placeholder; both branches apply the same
        // three-step transformation.
        if (errorImg >= 0) {
            GlideProvider.getGlideProvider(context).load(url).transform(new MultiTransformation(new CenterCrop(), new BlurTransformation(context, radius), new CornerTransform(defaultSize, 0, cornerType)))
                    .placeholder(errorImg).into(imageView);
        } else {
            GlideProvider.getGlideProvider(context).load(url).transform(new MultiTransformation(new CenterCrop(), new BlurTransformation(context, radius), new CornerTransform(defaultSize, 0, cornerType)))
                    .into(imageView);
        }
    }
}
