/*
 * Two callbacks, one for a granted request and one for a denied one.
 */
package com.solvano.base.callback;

/**
 * Outcome of a permission request made through CommonUtil.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
