package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which AndPermission 1.1.2 names in its API
 * (AndPermission.with(Fragment)). The app never makes one; it is here so that calls to the other
 * overloads compile and AndPermission's classes load.
 */
public class Fragment {
}
