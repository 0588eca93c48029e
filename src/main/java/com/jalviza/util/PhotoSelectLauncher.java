/*
 * Starts PhotoSelectActivity for a result, passing the media mode, the local mode and, in two
 * methods, a maximum photo count as intent extras. The first two methods use fixed modes 404 and
 * 502 with the caller's request code and set no maximum. The last two take modes and maximum from
 * the caller but always use request code 503, so their results must be matched against 503.
 */
package com.jalviza.util;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jalviza.view.PhotoSelectActivity;

public class PhotoSelectLauncher {

    public static void startPhotoSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("intent_mode_media", 404);
        intent.putExtra("intent_mode_local", 502);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment sends the result to the fragment's onActivityResult rather
     * than the activity's.
     */
    public static void startPhotoSelectFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PhotoSelectActivity.class);
        intent.putExtra("intent_mode_media", 404);
        intent.putExtra("intent_mode_local", 502);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startPhotoSelectWithMax(Activity activity, int mode, int max) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("intent_max_photo", max);
        intent.putExtra("intent_mode_media", mode);
        intent.putExtra("intent_mode_local", 502);
        activity.startActivityForResult(intent, 503);
    }

    public static void startPhotoSelectWithModes(Activity activity, int media, int local, int max) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("intent_max_photo", max);
        intent.putExtra("intent_mode_media", media);
        intent.putExtra("intent_mode_local", local);
        activity.startActivityForResult(intent, 503);
    }
}
