/*
 * Robolectric test of the photo picker. Setup saves two JPEGs through the MediaStore, opens
 * PhotoSelectActivity from a host activity through PhotoSelectLauncher, and ticks both images in
 * its grid. Each test then leaves the picker by a different route, directly or through the preview
 * screen, and checks the paths handed back under result_photos. insertImage and waitFor are shared
 * with other tests.
 */
package com.jalviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalviza.util.PhotoSelectLauncher;
import com.jalviza.view.PhotoPreviewActivity;
import com.jalviza.view.PhotoSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/** The picker as ChatActivity opens it: images from the MediaStore, up to 9 chosen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {
    private String first;
    private String second;
    private PhotoSelectActivity picker;

    /**
     * Gives up silently after 100 rounds instead of failing, so waitFor(() -> false) acts as a
     * fixed pause: 100 rounds of 20 ms sleep and 50 ms of looper time, about 2 s real and 5 s
     * looper time. The sleep lets other threads progress; idleFor runs main-thread tasks due in
     * that span.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Saves a JPEG through the MediaStore, left half one colour and right half another; returns its path. */
    public static String insertImage(String name, int w, int h, int leftColor, int rightColor) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(leftColor);
        // eraseColor fills everything, then columns from w / 2 are overwritten: in the
        // 60-pixel-wide first image, columns 30 to 59 take the right colour.
        for (int x = w / 2; x < w; x++) for (int y = 0; y < h; y++) bitmap.setPixel(x, y, rightColor);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The DATA column gives the file path behind the new row, the form the tests compare the
        // picker's result against.
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    @Before
    public void openPickerAndChooseBoth() throws Exception {
        // Storage permissions are granted before any MediaStore access or picker launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        first = insertImage("first.jpg", 60, 40, 0xFFFF0000, 0xFF0000FF);
        second = insertImage("second.jpg", 40, 60, 0xFF00FF00, 0xFF00FF00);

        Activity host = Robolectric.setupActivity(Activity.class);
        PhotoSelectLauncher.startPhotoSelectWithModes(host, 401, 500, 9);
        // The launcher only records an intent on the host; the picker is built from that intent.
        picker = Robolectric.buildActivity(PhotoSelectActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_photo);
        // The camera tile, then the two images; each check re-lays the grid out.
        for (int position = 1; position <= 2; position++) {
            // The copy lets the lambda capture an effectively final value.
            int p = position;
            waitFor(() -> grid.findViewHolderForAdapterPosition(p) != null);
            grid.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.iv_check).performClick();
        }
        // Three items: the camera tile and the two saved images.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("2", ((TextView) picker.findViewById(R.id.tv_check_num)).getText().toString());
    }

    @Test
    public void finishReturnsTheChosenPaths() {
        picker.findViewById(R.id.ll_finish).performClick();
        ShadowActivity result = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Compared as sets, so the order of the returned paths does not matter.
        assertEquals(new HashSet<>(Arrays.asList(first, second)),
                new HashSet<>(result.getResultIntent().getStringArrayListExtra("result_photos")));
    }

    @Test
    public void previewDropsOnePhotoAndFinishes() throws Exception {
        picker.findViewById(R.id.tv_preview).performClick();
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, open.intent).setup().get();
        // Fixed pause so the preview has loaded before its index label is read.
        waitFor(() -> false);
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_index)).getText().toString());
        // Clicking the check on the shown photo unticks it, dropping the count from 2 to 1.
        preview.findViewById(R.id.iv_check).performClick();
        assertEquals("1", ((TextView) preview.findViewById(R.id.tv_check_num)).getText().toString());
        preview.findViewById(R.id.ll_finish).performClick();

        ShadowActivity previewResult = shadowOf(preview);
        // The two activities are built separately, so the preview's result is handed to the picker
        // by hand; the picker then sets its own result from it.
        shadowOf(picker).receiveResult(open.intent, previewResult.getResultCode(), previewResult.getResultIntent());
        ArrayList<String> kept = shadowOf(picker).getResultIntent().getStringArrayListExtra("result_photos");
        assertEquals(1, kept.size());
        // Either path may remain, depending on which photo the preview shows first.
        assertTrue(kept.contains(first) || kept.contains(second));
    }
}
