/*
 * Robolectric test that clips a saved photo with ClipPhotoActivity and checks the square it
 * returns. The photo comes from PhotoSelectTest.insertImage, and the activity is built from the
 * intent ClipLauncher started on a host activity.
 */
package com.lanrazo.photocliplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jalviza.PhotoSelectTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;


/**
 * Native graphics mode gives bitmaps real pixels, so the decoded result's colours can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipPhotoTest {

    @Test
    public void clipReturnsTheSquareUnderTheWindow() throws Exception {
        // Left half red, right half blue; the window starts over the middle of the photo.
        String photo = PhotoSelectTest.insertImage("wide.jpg", 400, 200, 0xFFFF0000, 0xFF0000FF);
        Activity host = Robolectric.setupActivity(Activity.class);
        ClipLauncher.startPhotoClip(host, photo);
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, open.intent).setup().get();
        // Fixed pause so the photo has loaded before finishing.
        PhotoSelectTest.waitFor(() -> false);

        clip.findViewById(R.id.tv_finish).performClick();
        // The result may be set after the click returns, so the wait polls for it.
        PhotoSelectTest.waitFor(() -> shadowOf(clip).getResultIntent() != null);
        Intent result = shadowOf(clip).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Bitmap clipped = BitmapFactory.decodeFile(result.getStringExtra("result_photo_path"));
        // The square's side must equal the screen width.
        int side = ImageUtil.INSTANCE.getScreenWidth(clip);
        assertEquals(side, clipped.getWidth());
        assertEquals(side, clipped.getHeight());
        int left = clipped.getPixel(5, side / 2);
        int right = clipped.getPixel(side - 5, side / 2);
        // Samples 5 pixels in from each edge at mid-height; the loose thresholds allow for JPEG
        // colour shifts.
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }
}
