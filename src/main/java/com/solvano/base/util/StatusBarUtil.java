/*
 * Sets the status bar colour and icon tone for an activity window, doing nothing when the window
 * has FLAG_FULLSCREEN. Both public setters prepare window flags and then call applyStatusBarColor.
 * That method first tries a vendor setExtraFlags call found by reflection and falls back to the
 * API 23 light-status-bar flag. Below API 23 it replaces the requested colour with a fixed
 * resource colour. The status bar height is looked up once and kept in a static field shared by
 * all callers.
 */
package com.solvano.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvano.base.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    /**
     * -1 means not yet resolved. If the system dimen is missing it stays -1, so the lookup repeats
     * on every call and -1 is returned.
     */
    private static int statusBarHeight = -1;

    /**
     * 修改状态栏颜色，全屏时不处理
     *
     * @param isLightColor 状态栏(StatusBar)字体颜色:true 黑色，false 白色
     */
    public static void setStatusBarColor2(Activity activity, int statusColor, boolean isLightColor) {
        if(isFullScreen(activity)) {
            return;
        }
        //更改状态栏为可绘制model
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Window.setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
        // and FLAG_TRANSLUCENT_STATUS cleared, which also undoes the flag that
        // setTransparentStatusBar adds.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        applyStatusBarColor(activity, statusColor, isLightColor);
    }

    public static void setStatusBarColor(Activity activity, int statusColor, boolean isLightColor) {
        setStatusBarColor2(activity, statusColor, isLightColor);
    }

    /**
     * @param isLightColor 状态栏(StatusBar)字体颜色:true 黑色，false 白色
     */
    public static void setTransparentStatusBar(Activity activity, boolean isLightColor) {
        if(isFullScreen(activity)) {
            return;
        }
        //透明状态栏
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Sets the semi-transparent status bar colour field of DecorView to transparent by
        // reflection; if the class or field is absent, the exception is printed and the colour is
        // still applied.
        clearSemiTransparentStatusBar(activity);
        applyStatusBarColor(activity, Color.TRANSPARENT, isLightColor);
    }

    /**
     * Returns true only when the named LayoutParams class, its flag field and setExtraFlags(int,
     * int) all resolve and the call succeeds; any exception leaves false. Both branches pass the
     * flag as the second argument, and the first argument is the flag or 0.
     */
    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    private static void setStatusBarDarkIcon(Activity activity, boolean isDarkIcon) {
        // Below API 23 nothing changes, since SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the light status bar flag is set or cleared; the other system UI flags on the
            // decor view are kept.
            View decorView = activity.getWindow().getDecorView();
            int uiFlags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(isDarkIcon ? (uiFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (uiFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }
    }

    private static void clearSemiTransparentStatusBar(Activity activity) {
        try {
            Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
            Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
            field.setAccessible(true);
            field.setInt(activity.getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight == -1) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * isLightColor = true asks for dark icons. When the vendor call succeeds, the light-status-bar
     * flag is also set on API 23 and up. Below API 23 the color argument is replaced by
     * R.color.tata_hint_45, whatever the caller passed.
     */
    public static void applyStatusBarColor(Activity activity, int color, boolean isLightColor) {
        if (setMiuiStatusBarDarkMode(activity, isLightColor)) {
            setStatusBarDarkIcon(activity, isLightColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarDarkIcon(activity, isLightColor);
        } else {
            //低于6.0时使用固定颜色
            color = activity.getResources().getColor(R.color.tata_hint_45);
        }
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Tests only the FLAG_FULLSCREEN bit of the window attributes; system UI visibility flags on
     * the decor view are not checked.
     */
    public static boolean isFullScreen(Activity activity) {
        int flag = activity.getWindow().getAttributes().flags;
        if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            //全屏
            return true;
        }
        return false;
    }
}
