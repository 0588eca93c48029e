package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, the type AndPermission 1.1.2 hands on from a
 * support Fragment. The app never makes one.
 */
public class FragmentActivity extends Activity {
}
