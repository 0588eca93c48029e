// Stand-in for OPPO's com.coloros.mcssdk.callback.PushAdapter: the results of push requests, each ignored.
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

/**
 * Gives every push result callback an empty body, so a subclass overrides only the results it
 * needs.
 */
public class PushAdapter {
    public void onRegister(int code, String registerId) {
    }

    public void onUnRegister(int code) {
    }

    public void onSetAliases(int code, List<SubscribeResult> list) {
    }

    public void onGetAliases(int code, List<SubscribeResult> list) {
    }

    public void onUnsetAliases(int code, List<SubscribeResult> list) {
    }

    public void onSetTags(int code, List<SubscribeResult> list) {
    }

    public void onGetTags(int code, List<SubscribeResult> list) {
    }

    public void onUnsetTags(int code, List<SubscribeResult> list) {
    }

    public void onSetUserAccounts(int code, List<SubscribeResult> list) {
    }

    public void onGetUserAccounts(int code, List<SubscribeResult> list) {
    }

    public void onUnsetUserAccounts(int code, List<SubscribeResult> list) {
    }

    public void onGetPushStatus(int code, int status) {
    }

    public void onGetNotificationStatus(int code, int status) {
    }

    public void onSetPushTime(int code, String result) {
    }
}
