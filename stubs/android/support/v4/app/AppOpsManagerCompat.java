package android.support.v4.app;

import android.content.Context;

/**
 * Stand-in for the support library's AppOpsManagerCompat, called by AndPermission 1.1.2 when it
 * checks permissions; hands each call to androidx's class of the same name.
 */
public final class AppOpsManagerCompat {
    public static String permissionToOp(String permission) {
        return androidx.core.app.AppOpsManagerCompat.permissionToOp(permission);
    }

    public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
        return androidx.core.app.AppOpsManagerCompat.noteProxyOp(context, op, proxiedPackageName);
    }
}
