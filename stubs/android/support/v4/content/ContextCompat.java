package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat, called by AndPermission 1.1.2 when it checks
 * permissions; hands the call to androidx's ContextCompat.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }
}
