/*
 * Checks profile editing, the photo picker and the video clip screen against the local
 * BackendServer. Most tests call openEditProfile, which registers a user through the app's own
 * requests and opens EditProfileActivity. They then tap a row, build the editor from the intent
 * the profile started for a result (kept in opened), change it by taps or wheel touches, and call
 * save(), which hands the editor's result back to the profile. Checks read the server's stored
 * profile and the profile's text views. The picker tests seed MediaStore rows and the media
 * metadata retriever's shadow, build the picker and clip screens by hand, and inspect result
 * intents and the GIF bytes written to disk.
 */
package com.solvano.heyfive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.net.message.RegisterRequest;
import com.solvano.heyfive.activity.EditBirthdayActivity;
import com.solvano.heyfive.activity.EditCareerActivity;
import com.solvano.heyfive.activity.EditEduStatusActivity;
import com.solvano.heyfive.activity.EditExtraInfoActivity;
import com.solvano.heyfive.activity.EditNameActivity;
import com.solvano.heyfive.activity.EditOrientationActivity;
import com.solvano.heyfive.activity.EditProfileActivity;
import com.solvano.heyfive.config.AppConfig;
import com.jalviza.PhotoSelectTest;
import com.jalviza.util.PhotoSelectLauncher;
import com.jalviza.view.PhotoSelectActivity;
import com.lanrazo.photocliplib.ClipVideoActivity;
import com.lanrazo.photocliplib.ClipPhotoActivity;
import com.solvano.heyfive.util.PhoneUtils;
import com.solvano.heyfive.view.PostImageLayout;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;

/** Editing one's own profile, field by field and photos, from EditProfileActivity; the picker's camera and video clip. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {
    /**
     * Started before each test and stopped after it. Tests that need no account still have a
     * server to point at.
     */
    private BackendServer server;
    /**
     * Set by openEditProfile; picker-only tests leave it null.
     */
    private BackendServer.User user;
    /**
     * The profile screen under test. The charm-test case replaces it with one opened by its own
     * intent.
     */
    private EditProfileActivity profile;
    /**
     * Written by opened() and read by save(). An editor must be opened through opened() just
     * before it is saved, or its result goes back under another screen's request.
     */
    private ShadowActivity.IntentForResult opened;

    @Before public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    /** Signs a registered user in and opens EditProfileActivity, as the home panel's edit entry does. */
    private void openEditProfile() throws Exception {
        // The registration sent by signUp (requests 10001, 10002, 10003). Tests that change fields
        // check against these starting values.
        RegisterRequest.RegisterRequestBody body = new RegisterRequest.RegisterRequestBody();
        body.nickname = "Lan";
        body.avator = new String[]{"avatar/first.jpg"};
        body.gender = 1;
        body.orientation = 2;
        Calendar birth = Calendar.getInstance();
        birth.set(1990, Calendar.JUNE, 15, 12, 0, 0);
        // The birthday is sent in whole seconds, local noon on 15 June 1990. The birthday test
        // expects June kept after the year changes.
        body.birthday = (int) (birth.getTimeInMillis() / 1000);
        body.eduStatus = 2;
        user = AppHost.signUp(server, "13800000013", body);
        profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The nickname appearing shows that the account answer has filled the screen. Rows tapped
        // before that could open with empty values.
        AppHost.waitUntil(() -> "Lan".contentEquals(text(profile, R.id.tvName)));
    }

    @After public void tearDown() { server.stop(); }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    /** The screen the profile started for a result. */
    private <T extends Activity> T opened(Class<T> type) {
        // Takes and removes the profile's latest started-for-result intent. The check fails if
        // another screen was opened.
        opened = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(type.getName(), opened.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, opened.intent).setup().get();
    }

    /** Taps Save in the editor's toolbar, waits for the server's answer and hands the result back. */
    private void save(Activity editor) throws Exception {
        editor.findViewById(R.id.function_text).performClick();
        // The editor finishes only after the server has answered the save.
        AppHost.waitUntil(editor::isFinishing);
        // The profile's onActivityResult gets the editor's code and data, routed by the original
        // request intent. This is how the profile's text is updated without a reload.
        shadowOf(profile).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** A tap on a wheel, `steps` items below its centre line. */
    private static void tapWheel(View wheel, int steps) {
        for (int i = 0; i < steps; i++) {
            // One step below centre, with a seventh of the wheel's height taken as one item. On a
            // 700 px wheel, for example, y = 350 + 100 = 450. Each down and up pair moves the
            // wheel one item, and the pair is repeated steps times.
            float y = wheel.getHeight() / 2f + wheel.getHeight() / 7f;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        }
    }

    /** Taps the first photo (or video: its length shows) in the picker's grid. */
    static void tapMedia(RecyclerView grid, boolean video) throws InterruptedException {
        // The grid loads from the MediaStore after the picker opens. The wait holds until the
        // first cell is bound.
        AppHost.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && grid.findViewHolderForAdapterPosition(0) != null);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            // tv_time is visible only on video cells. The loop takes the first cell whose kind
            // matches the video flag.
            if ((cell.findViewById(com.jalviza.R.id.tv_time).getVisibility() == View.VISIBLE) == video) {
                cell.findViewById(com.jalviza.R.id.thumbnail).performClick();
                return;
            }
        }
        throw new AssertionError("no such cell");
    }

    private String item(int arrayId, int value) {
        // Turns a stored index into the display text the same way the app does, so checks compare
        // against the resource array, not a literal.
        return PhoneUtils.INSTANCE.getItemByIndex(value, profile.getResources().getStringArray(arrayId));
    }

    @Test public void nicknameIsSavedAndShown() throws Exception {
        openEditProfile();
        profile.findViewById(R.id.llEditName).performClick();
        EditNameActivity editor = opened(EditNameActivity.class);
        ((EditText) editor.findViewById(R.id.etNickname)).setText("Lanlan");
        save(editor);
        assertEquals("Lanlan", server.user(user.key).profile.get("nickname"));
        assertEquals("Lanlan", text(profile, R.id.tvName).toString());
    }

    @Test public void emptyNicknameIsNotSent() throws Exception {
        openEditProfile();
        profile.findViewById(R.id.llEditName).performClick();
        EditNameActivity editor = opened(EditNameActivity.class);
        ((EditText) editor.findViewById(R.id.etNickname)).setText("  ");
        // Whitespace only: Save is made unclickable.
        assertFalse(editor.findViewById(R.id.function_text).isClickable());
        // performClick still runs the listener even when the view is not clickable. The test
        // therefore checks that the editor itself refuses, not just the button state.
        editor.findViewById(R.id.function_text).performClick();
        // The pause and one looper pass give any request a chance to go out. The editor must still
        // be open and the server's nickname unchanged.
        Thread.sleep(300);
        AppHost.waitUntil(() -> true);
        assertFalse(editor.isFinishing());
        assertEquals("Lan", server.user(user.key).profile.get("nickname"));
    }

    @Test public void careerEducationAndOrientationAreSavedAndShown() throws Exception {
        openEditProfile();
        profile.findViewById(R.id.llEditCareer).performClick();
        EditCareerActivity career = opened(EditCareerActivity.class);
        // Two steps on the first wheel and one on the second. The server must then store industry
        // 3 and career 2.
        tapWheel(career.findViewById(R.id.options1), 2);
        tapWheel(career.findViewById(R.id.options2), 1);
        save(career);
        assertEquals("3", server.user(user.key).profile.get("industry"));
        assertEquals("2", server.user(user.key).profile.get("career"));
        String careerName = PhoneUtils.INSTANCE.getCareerText(profile, 3, 2);
        assertFalse(careerName.isEmpty());
        assertEquals(careerName, text(profile, R.id.tvCareer).toString());

        profile.findViewById(R.id.llEditEdu).performClick();
        EditEduStatusActivity edu = opened(EditEduStatusActivity.class);
        // Two steps down from the registered edu status 2 leads to 4.
        tapWheel(edu.findViewById(R.id.wheelview), 2);
        save(edu);
        assertEquals("4", server.user(user.key).profile.get("edu_status"));
        assertEquals(item(R.array.edu_status, 4), text(profile, R.id.tvEdu).toString());

        // No row opens it; the profile starts it by its intent for the orientation result.
        profile.startActivityForResult(new Intent(profile, EditOrientationActivity.class), 6);
        EditOrientationActivity orientation = opened(EditOrientationActivity.class);
        orientation.findViewById(R.id.ivBoth).performClick();
        save(orientation);
        // The "both" choice is stored as 3. The profile shows item 3 of the app's
        // sexual-preference options.
        assertEquals("3", server.user(user.key).profile.get("sex_orientation"));
        String both = PhoneUtils.INSTANCE.getItemByIndex(3, AppConfig.INSTANCE.getSexualPreferenceOptions());
        assertEquals(both, text(profile, R.id.tvOrientation).toString());

        // A new visit shows what the server stored.
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        AppHost.waitUntil(() -> both.contentEquals(text(again, R.id.tvOrientation)));
        assertEquals(item(R.array.edu_status, 4), text(again, R.id.tvEdu).toString());
        assertEquals(careerName, text(again, R.id.tvCareer).toString());
    }

    @Test public void birthdayCanBeChangedOnce() throws Exception {
        openEditProfile();
        // The edit marker beside the age is visible while a change is still allowed.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ivAge).getVisibility());
        profile.findViewById(R.id.llEditAge).performClick();
        EditBirthdayActivity editor = opened(EditBirthdayActivity.class);
        // Two steps on the year wheel turn 1990 into 1992.
        tapWheel(editor.findViewById(R.id.year), 2);
        save(editor);
        Calendar birth = Calendar.getInstance();
        // Seconds times 1000L are computed as a long. An int product would overflow for any date
        // after early 1970.
        birth.setTimeInMillis(user.number("date_of_birth") * 1000L);
        assertEquals(1992, birth.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, birth.get(Calendar.MONTH));
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1992;
        String shown = text(profile, R.id.tvAge).toString();
        // Either value is accepted, because the birthday may not have come yet this year. In 2030,
        // for example, the age shows 38 or 37.
        assertTrue(shown, shown.equals(String.valueOf(age)) || shown.equals(String.valueOf(age - 1)));
        // Once changed, the marker is hidden and stays hidden on a fresh load.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.ivAge).getVisibility());

        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        AppHost.waitUntil(() -> shown.contentEquals(text(again, R.id.tvAge)));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.ivAge).getVisibility());
    }

    @Test public void extraInfoIsFilledInStepsThenEditedAlone() throws Exception {
        openEditProfile();
        // Nothing set yet: the height row opens every unset field, one page each.
        profile.findViewById(R.id.llEditHeight).performClick();
        EditExtraInfoActivity steps = opened(EditExtraInfoActivity.class);
        androidx.viewpager.widget.ViewPager pager = steps.findViewById(R.id.viewPager);
        // Height by its wheel; figure and blood take their defaults when reached; smoking and drinking by answer.
        int[] answers = {0, 0, 0, R.id.btAnswer2, R.id.btAnswer3};
        for (int page = 0; page < 5; page++) {
            // No animation, and the looper pass after it lets the page's fragment create its view
            // before the view is searched.
            pager.setCurrentItem(page, false);
            AppHost.waitUntil(() -> true);
            View view = steps.getFragments().get(page).getView();
            // Three wheel steps on the height page lead to stored height 4.
            if (page == 0) tapWheel(view.findViewById(R.id.wheelview), 3);
            if (answers[page] != 0) view.findViewById(answers[page]).performClick();
        }
        save(steps);
        BackendServer.User stored = server.user(user.key);
        assertEquals("4", stored.profile.get("height"));
        assertEquals("4", stored.profile.get("figure"));
        assertEquals("3", stored.profile.get("blood_type"));
        assertEquals("2", stored.profile.get("smoking"));
        assertEquals("3", stored.profile.get("drinking"));
        assertEquals(item(R.array.height_list, 4), text(profile, R.id.tvHeight).toString());
        assertEquals(item(R.array.figure_list, 4), text(profile, R.id.tvFigure).toString());
        assertEquals(item(R.array.blood_list, 3), text(profile, R.id.tvBlood).toString());
        assertEquals(PhoneUtils.INSTANCE.getItemByIndex(2, AppConfig.INSTANCE.getSmokingOptions()), text(profile, R.id.tvSmoking).toString());
        assertEquals(PhoneUtils.INSTANCE.getItemByIndex(3, AppConfig.INSTANCE.getDrinkingOptions()), text(profile, R.id.tvDrinking).toString());

        // Set now: the height row edits the height alone.
        profile.findViewById(R.id.llEditHeight).performClick();
        EditExtraInfoActivity height = opened(EditExtraInfoActivity.class);
        // With every field set, only the height page is built.
        assertEquals(1, height.getFragments().size());
        tapWheel(height.getFragments().get(0).getView().findViewById(R.id.wheelview), 1);
        save(height);
        // One step moves height from 4 to 5. The figure saved earlier must stay 4.
        assertEquals("5", server.user(user.key).profile.get("height"));
        assertEquals("4", server.user(user.key).profile.get("figure"));
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        AppHost.waitUntil(() -> item(R.array.height_list, 5).contentEquals(text(again, R.id.tvHeight)));
    }

    @Test public void addedPhotoIsClippedUploadedSavedAndShown() throws Exception {
        openEditProfile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 300 by 200 image in two colours becomes the only photo in the MediaStore.
        PhotoSelectTest.insertImage("me.jpg", 300, 200, 0xFFFF0000, 0xFF0000FF);
        // A tap on the empty second slot opens the picker in clip mode.
        PostImageLayout grid = profile.findViewById(R.id.editAvatarLayout);
        View slot = grid.getChildAt(1);
        // The slot's centre, from its position and its layout-param size. The touch goes to the
        // grid, which maps it to that slot.
        float x = slot.getX() + slot.getLayoutParams().width / 2f;
        float y = slot.getY() + slot.getLayoutParams().height / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        PhotoSelectActivity picker = opened(PhotoSelectActivity.class);
        // The picker is asked for mode 404.
        assertEquals(404, opened.intent.getIntExtra("intent_mode_media", 0));
        // The picker's request is kept aside, to hand its result back to the profile at the end.
        ShadowActivity.IntentForResult pick = opened;
        RecyclerView photos = picker.findViewById(com.jalviza.R.id.rv_photo);
        tapMedia(photos, false);
        ShadowActivity.IntentForResult toClip = shadowOf(picker).getNextStartedActivityForResult();
        ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, toClip.intent).setup().get();
        // One looper pass to lay out the clip screen before its finish button is tapped.
        AppHost.waitUntil(() -> true);
        clip.findViewById(com.lanrazo.photocliplib.R.id.tv_finish).performClick();
        AppHost.waitUntil(() -> shadowOf(clip).getResultIntent() != null);
        String clipped = shadowOf(clip).getResultIntent().getStringExtra("result_photo_path");
        // Given the clip's result, the picker finishes with the clipped path as its own result.
        shadowOf(picker).receiveResult(toClip.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(profile).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Save on the profile uploads the new photo and stores the photo list.
        profile.findViewById(R.id.function_text).performClick();
        AppHost.waitUntil(() -> server.user(user.key).photos.size() == 2);
        String key = server.user(user.key).photos.get(1);
        assertEquals("avatar/first.jpg", server.user(user.key).photos.get(0));
        assertTrue(key, key.startsWith("avatar/"));
        // The uploaded object must equal the clipped file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(clipped).toPath()), server.object(key));
        // Reloaded from the server: the second slot shows the photo.
        AppHost.waitUntil(() -> grid.getChildAt(1).findViewById(R.id.rl_add_image).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_image).getVisibility());
    }

    /**
     * Charm-test mode (the charm page's "edit avatar"): a non-VIP's pay button shows the VIP guide, whose test option
     * asks to confirm; confirming stores the photos and starts the test.
     */
    @Test public void charmTestModeSavesThenStartsTheTest() throws Exception {
        openEditProfile();
        // No free test remains. With 20 candy, the pay button shows the VIP guide and the test is
        // paid in candy.
        server.charm.setChances(user.key, 0); // no free test left: the guide, and the test paid in candy
        server.user(user.key).candy = 20;
        // The server then holds four photos for the user.
        server.user(user.key).photos.addAll(Arrays.asList("avatar/b.jpg", "avatar/c.jpg", "avatar/d.jpg"));
        Activity host = Robolectric.setupActivity(Activity.class);
        // Starts the profile in charm-test mode from a plain host activity. The intent is taken
        // from the host just below.
        com.solvano.heyfive.util.ActivityNavigator.INSTANCE.openEditProfile(host, true);
        // The server's answers wait (its dispatch holds the server's lock) until the screen is up: the grid builds its
        // slots at its first layout, and a profile answer before that (a device's network is never that fast) shows
        // no photos.
        PostImageLayout grid;
        // The lock is held while the screen is built, so the server's dispatch waits until the
        // grid exists.
        synchronized (server) {
            profile = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            grid = profile.findViewById(R.id.editAvatarLayout);
        }
        // Deletes the 4th photo once it shows (a tap before the grid's first layout settles is lost).
        boolean[] deleted = {false};
        AppHost.waitUntil(() -> {
            View del = grid.getChildAt(3).findViewById(R.id.iv_del);
            // The delete is tapped every poll while it is visible. A tap before the grid's layout
            // settles is lost.
            if (del.getVisibility() == View.VISIBLE) del.performClick();
            // The or-assign latches once all conditions have held together, so the wait ends even
            // if the grid redraws later. The server still holds four photos because removal is
            // only local until the photos are stored.
            return deleted[0] |= del.getVisibility() != View.VISIBLE && server.user(user.key).photos.size() == 4
                    && grid.getChildAt(3).findViewById(R.id.rl_add_image).getVisibility() == View.VISIBLE
                    && grid.getChildAt(2).findViewById(R.id.rl_add_image).getVisibility() != View.VISIBLE;
        });
        assertTrue(profile.findViewById(R.id.pb_score).findViewById(R.id.bt_pay).isShown());
        profile.findViewById(R.id.pb_score).findViewById(R.id.bt_pay).performClick();
        AppHost.popup().findViewById(R.id.llCandyPay).performClick();
        // The guide fades out (200 ms) while the confirm popup shows; the confirm popup stays.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppHost.popup().findViewById(R.id.btn_confirm).performClick();
        AppHost.waitUntil(() -> server.charm.tests(user.key).size() == 1);
        // Confirming stores the photos without the deleted fourth, and then the test starts.
        assertEquals(Arrays.asList("avatar/first.jpg", "avatar/b.jpg", "avatar/c.jpg"), server.user(user.key).photos);
        AppHost.waitUntil(profile::isFinishing);
        assertEquals(com.solvano.heyfive.activity.CharmActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** A video row in the MediaStore (its file holds no real video); its size, length and frames are given to the retriever. */
    private static String insertVideo(String name, long durationMs) throws Exception {
        // The DATA path read back from the row is the key the retriever shadow uses. That is why
        // metadata and frames are added under it.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // A few header bytes, so the video file exists and is not empty.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        String path;
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // One frame every 125 ms up to and including the end. A 5000 ms video gets 41 frames, red
        // before one second and blue from one second on.
        for (long us = 0; us <= durationMs * 1000; us += 125000) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(us < 1000000 ? 0xFFFF0000 : 0xFF0000FF);
            ShadowMediaMetadataRetriever.addFrame(path, us, frame);
        }
        return path;
    }

    private static PhotoSelectActivity openPicker(Activity host) {
        // Builds the picker from the host's latest started-for-result intent.
        return Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The picked video opened in the clip screen. */
    private ClipVideoActivity openClip(ShadowActivity.IntentForResult toClip) {
        // Only created at first: the player's behaviour is set before start and resume, which may
        // call it.
        ActivityController<ClipVideoActivity> controller = Robolectric.buildActivity(ClipVideoActivity.class, toClip.intent).create();
        ClipVideoActivity clip = controller.get();
        // As a device's player does, it reports a call in the wrong state through onError instead of failing.
        shadowOf(clip.getPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.start().resume().visible();
        return clip;
    }

    /** A 5 s video (red for the first second, then blue) tapped in the picker. */
    private PhotoSelectActivity pickVideo(Activity host) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        insertVideo("walk.mp4", 5000);
        // Opens the picker from the host in mode 502, the mode the video tests use.
        PhotoSelectLauncher.startPhotoSelect(host, 502);
        PhotoSelectActivity picker = openPicker(host);
        tapMedia(picker.findViewById(com.jalviza.R.id.rv_photo), true);
        return picker;
    }

    @Test public void pickedVideoIsCutIntoAOneSecondGif() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        PhotoSelectActivity picker = pickVideo(host);
        ShadowActivity.IntentForResult toClip = shadowOf(picker).getNextStartedActivityForResult();
        ClipVideoActivity clip = openClip(toClip);
        clip.findViewById(com.lanrazo.photocliplib.R.id.bt_preview).performClick();
        // The preview writes the GIF off the main thread. Its path is set once the file is done.
        AppHost.waitUntil(() -> clip.getGifPath() != null);
        assertEquals(View.VISIBLE, clip.findViewById(com.lanrazo.photocliplib.R.id.rl_preview).getVisibility());
        clip.findViewById(com.lanrazo.photocliplib.R.id.bt_finish).performClick();
        String gif = shadowOf(clip).getResultIntent().getStringExtra("result_photo_path");
        byte[] bytes = Files.readAllBytes(new File(gif).toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        // The first second forward then backward: 16 frames, each with its graphic control block.
        int frames = 0;
        // A graphic control block (0x21 0xF9 with size 4) followed 8 bytes later by an image
        // descriptor (0x2C) marks one frame. The first second at 125 ms steps is 8 frames, played
        // forward then backward for 16.
        for (int i = 0; i + 3 < bytes.length; i++) {
            if (bytes[i] == 0x21 && bytes[i + 1] == (byte) 0xF9 && bytes[i + 2] == 4 && bytes[i + 8] == 0x2C) frames++;
        }
        assertEquals(16, frames);

        shadowOf(picker).receiveResult(toClip.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns the GIF path as its single chosen photo.
        assertEquals(Arrays.asList(gif), shadowOf(picker).getResultIntent().getStringArrayListExtra("result_photos"));
    }

    /** A strip scrolled to half a second (what its scroll sets): the GIF starts there, not at the whole second before. */
    @Test public void aGifStartsAtAHalfSecondClipTime() throws Exception {
        PhotoSelectActivity picker = pickVideo(Robolectric.setupActivity(Activity.class));
        ClipVideoActivity clip = openClip(shadowOf(picker).getNextStartedActivityForResult());
        // Half a second, in milliseconds, as a scroll of the strip would set it.
        clip.setClipTime(500);
        clip.findViewById(com.lanrazo.photocliplib.R.id.bt_preview).performClick();
        AppHost.waitUntil(() -> clip.getGifPath() != null);
        byte[] bytes = Files.readAllBytes(new File(clip.getGifPath()).toPath());
        // Each frame's first pixel (after the LZW clear code): 0.5 s to 0.875 s red (code 96), 1 s to 1.375 s blue (3).
        java.util.List<Integer> firstPixels = new java.util.ArrayList<>();
        // The frame's first data byte lies 21 bytes after the control block's start. It is read
        // for each frame.
        for (int i = 0; i + 21 < bytes.length; i++) {
            if (bytes[i] == 0x21 && bytes[i + 1] == (byte) 0xF9 && bytes[i + 2] == 4 && bytes[i + 8] == 0x2C) firstPixels.add((int) bytes[i + 21]);
        }
        // Frames at 0.5, 0.625, 0.75 and 0.875 s come from the red part, and those at 1.0 to 1.375
        // s from the blue part. A start rounded down to 0 s would make all eight red.
        assertEquals(Arrays.asList(96, 96, 96, 96, 3, 3, 3, 3), firstPixels.subList(0, 8));
    }

    @Test public void videosShorterThanOneSecondOrLongerThanThreeMinutesAreRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.setupActivity(Activity.class);
        // 999 ms is just under one second. 180001 ms is just over three minutes (180000 ms).
        insertVideo("short.mp4", 999);
        insertVideo("long.mp4", 180001);
        PhotoSelectLauncher.startPhotoSelect(host, 502);
        PhotoSelectActivity picker = openPicker(host);
        RecyclerView grid = picker.findViewById(com.jalviza.R.id.rv_photo);
        AppHost.waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        java.util.Set<String> refusals = new java.util.HashSet<>();
        // Each video cell is tapped and the latest toast is collected. The set must hold exactly
        // the short and long refusals.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            if (cell.findViewById(com.jalviza.R.id.tv_time).getVisibility() != View.VISIBLE) continue;
            cell.findViewById(com.jalviza.R.id.thumbnail).performClick();
            refusals.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(new java.util.HashSet<>(Arrays.asList(host.getString(com.jalviza.R.string.string_id_video_length_short),
                host.getString(com.jalviza.R.string.string_id_video_length_long))), refusals);
        // Neither video opened the clip screen.
        assertEquals(null, shadowOf(picker).getNextStartedActivityForResult());
    }

    @Test public void cameraShotIsReturnedAsThePhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.setupActivity(Activity.class);
        // Opens the picker in mode 401 with the numbers 500 and 9.
        PhotoSelectLauncher.startPhotoSelectWithModes(host, 401, 500, 9);
        PhotoSelectActivity picker = openPicker(host);
        RecyclerView grid = picker.findViewById(com.jalviza.R.id.rv_photo);
        AppHost.waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // The first cell starts the camera, not a photo.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(com.jalviza.R.id.thumbnail).performClick();
        AppHost.waitUntil(() -> true);

        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes the camera would have written to the output uri.
        byte[] shot = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            out.write(shot);
        }
        // The capture returns no data intent. The picker must read the shot from the output uri it
        // supplied.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ArrayList<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra("result_photos");
        assertEquals(1, chosen.size());
        // The single returned path holds exactly the written bytes.
        assertArrayEquals(shot, Files.readAllBytes(new File(chosen.get(0)).toPath()));
    }
}
