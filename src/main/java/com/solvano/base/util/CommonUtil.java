/*
 * Static helpers for screen size, file-name and text checks, text width counting, network state,
 * runtime permission requests, app settings navigation and MD5 hex digests. The width helpers
 * build on isAsciiText: a character counts 1 if it matches alone and 2 otherwise, and
 * deleteExtraChar trims text by that count. The three permission helpers share one flow. Each
 * builds a request with AndPermission.with, lists the permissions and attaches a listener that
 * forwards to PermissionCallback, then calls start().
 */
package com.solvano.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.solvano.base.callback.PermissionCallback;

import java.security.MessageDigest;
import java.util.List;

public class CommonUtil {

    /**
     * Casts the context to Activity, so any other Context throws ClassCastException; the two
     * helpers below read the window service instead and accept any Context.
     */
    public static final int getDisplayWidth(Context context){
    	return ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
    }


    public static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int dispalayHeight = wm.getDefaultDisplay().getHeight();
        return dispalayHeight;
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int screenwidth = wm.getDefaultDisplay().getWidth();
        return screenwidth;
    }

    /**
     * Compares the text from the last dot to the end, lower-cased, with ".gif". For example,
     * "a/B.GIF" gives ".GIF" and so true, while "x.d/img" gives ".d/img" and so false, as does any
     * path with no dot.
     */
    public static boolean isGifFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            int index = filePath.lastIndexOf(".");
            if (index >= 0) {
                String subfilePath = filePath.substring(index, filePath.length());
                if (!TextUtils.isEmpty(subfilePath)) {
                    String string1 = ".gif";
                    return string1.equals(subfilePath.toLowerCase()) ? true : false;
                }
            }
        }
        return false;
    }

    /**
     * The pattern is one bracket class between ^ and $, so only a one-character string can match;
     * getStringWidth and getTextWidth call this once per char. A null text throws
     * NullPointerException.
     */
    public static boolean isAsciiText(String text) {
        final String ASCII_CODE = "^[a-zA-Z0-9`~!@#$%^&*()-_+=|{}':;,\\[\\].<>/]$";
        return text.matches(ASCII_CODE);
    }

    /**
     * True only when the connectivity service exists and reports an active network that is
     * available; a missing service or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info != null && info.isAvailable())
                return true;
        }
        return false;

    }

    static {
        new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText textView = (EditText) v;
                String hint;
                if (hasFocus) {
                    hint = textView.getHint().toString();
                    textView.setTag(hint);
                    textView.setHint("");
                } else {
                    hint = textView.getTag().toString();
                    textView.setHint(hint);
                }
            }

        };
    }

    /**
     * 计数传入对象中非空的个数
     * @param object 外部传入的对象数组，数量不一定，具体类型不一定
     * @return 非空对象的个数
     */
    public static int countNonNull(Object[] object) {
        // An empty array gives 0 and a null array throws NullPointerException. For example, {a,
        // null, b} gives 2.
        int count = 0;
        for (int index = 0; index < object.length; index++) {
            if (object[index] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null or empty text gives 0. For example, "ab中" gives 1 + 1 + 2 = 4, because 'a' and 'b'
     * match isAsciiText and '中' does not.
     */
    public static int getStringWidth(String text) {
        int count = 0;

        if (!TextUtils.isEmpty(text)) {
            char[] charArray = text.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                count += CommonUtil.isAsciiText(String.valueOf(charArray[i])) ? 1 : 2;
            }
        }
        return count;
    }

    /**
     * The listener may be null; the request still starts and the outcome is dropped. onSucceed
     * maps to onGranted and onFailed maps to onDenied.
     */
    public static void requestStoragePermission(Context context, final PermissionCallback listener) {
        com.yanzhenjie.permission.Request storageRequest = com.yanzhenjie.permission.AndPermission.with(context);
        storageRequest.permission(com.yanzhenjie.permission.Permission.STORAGE);
        storageRequest.callback(new com.yanzhenjie.permission.PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> permissions) {
                if (listener != null){
                    listener.onGranted();
                }

            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> permissions) {
                if (listener != null){
                    listener.onDenied();
                }

            }
        });
        storageRequest.start();
    }

    /**
     * 截断到指定宽度，汉字2个宽度，英文数字一个宽度
     */
    public static String deleteExtraChar(String text, int width) {
        // The limit is width * 2 in getStringWidth units, and one char is cut from the end per
        // pass. For example, width 3 with "abcdefgh" (8) trims to "abcdef" (6). Null or empty
        // text, or a width of 0 or less, returns the text unchanged.
        if (!TextUtils.isEmpty(text) && width > 0) {
            while (getStringWidth(text) > width * 2 && text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }
    /**
     * Counts the same way as getStringWidth but skips the empty check: an empty string gives 0 and
     * null throws NullPointerException.
     */
    public static int getTextWidth(String text) {
        int count = 0;
        char[] charArray = text.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            count += CommonUtil.isAsciiText(String.valueOf(charArray[i])) ? 1 : 2;
        }
        return count;
    }


    /**
     * 检测是否授予通知权限
     *
     * @return true 已授予，false 未授予
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Same listener handling as requestStoragePermission, asking for camera and both storage permissions in
     * one request.
     */
    public static void requestCameraStoragePermission(Context context, final PermissionCallback listener) {
        com.yanzhenjie.permission.Request request = com.yanzhenjie.permission.AndPermission.with(context);
        request.permission(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.callback(new com.yanzhenjie.permission.PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> permissions) {
                if (listener != null) {
                    listener.onGranted();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> permissions) {
                if (listener != null) {
                    listener.onDenied();
                }

            }
        });
        request.start();
    }


    /**
     * 去除指定后缀
     */
    public static String removeSuffix(String text, String suffix) {
        // The cases run in order: equal strings give ""; text no longer than the suffix stays;
        // otherwise the tail is compared. For example, ("photo.jpg", ".jpg") gives index 5 and
        // "photo", while ("photo.png", ".jpg") comes back unchanged. A null argument throws
        // NullPointerException.
        if (text.equals(suffix)) {
            return "";
        }
        if (text.length() <= suffix.length()) {
            return text;
        }
        int index = text.length() - suffix.length();
        if (!text.substring(index, text.length()).equals(suffix)) {
            return text;
        }
        return text.substring(0, index);
    }

    /**
     * Follows the same flow as requestCameraStoragePermission, with RECORD_AUDIO added, so four
     * permissions go out in one request.
     */
    public static void requestCameraAudioStoragePermission(Context context, final PermissionCallback listener) {
        com.yanzhenjie.permission.Request request = com.yanzhenjie.permission.AndPermission.with(context);
        request.permission(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.callback(new com.yanzhenjie.permission.PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> permissions) {
                if (listener != null) {
                    listener.onGranted();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> permissions) {
                if (listener != null) {
                    listener.onDenied();
                }

            }
        });
        request.start();
    }

    /**
     * API 26 and up, and anything below 21, open the app details screen for "package:" plus the
     * package name. Only API 21 to 25 use the notification settings action, passing the package
     * name and uid as the "app_package" and "app_uid" extras.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= 26) {
            // android 8.0引导
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        } else if (apiVersion >= 21) {
            // android 5.0-7.1
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    /**
     * Returns upper-case hex, two digits per digest byte. The byte is masked with 0xF0 before the
     * shift, so a negative byte's sign bits drop out; for example, byte -1 gives "FF". Any
     * exception, including from a null str, is printed and "" is returned.
     */
    public static String md5(String str) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("utf-8"));
            char[] chars = "0123456789ABCDEF".toCharArray();
            StringBuilder sb = new StringBuilder(2 * bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                sb.append(chars[(bytes[i] & 0xF0) >> 4]);
                sb.append(chars[bytes[i] & 0x0F]);
            }
            md5 = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }
}
