package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.net.message.RegisterRequest;
import com.solvano.heyfive.activity.EditBirthdayActivity;
import com.solvano.heyfive.activity.EditCareerActivity;
import com.solvano.heyfive.activity.EditEduStatusActivity;
import com.solvano.heyfive.activity.EditExtraInfoActivity;
import com.solvano.heyfive.activity.EditNameActivity;
import com.solvano.heyfive.activity.EditOrientationActivity;
import com.solvano.heyfive.activity.EditProfileActivity;
import com.solvano.heyfive.config.AppConfig;
import com.solvano.heyfive.util.PhoneUtils;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import server.BackendServer;

/** Issue 13: editing one's own profile, field by field and photos, from EditProfileActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {
    private BackendServer server;
    private BackendServer.User user;
    private EditProfileActivity profile;
    private ShadowActivity.IntentForResult opened;

    @Before public void signUpAndOpenEditProfile() throws Exception {
        server = AppHost.startServer();
        RegisterRequest.RegisterRequestBody body = new RegisterRequest.RegisterRequestBody();
        body.nickname = "Lan";
        body.avator = new String[]{"avatar/first.jpg"};
        body.gender = 1;
        body.orientation = 2;
        Calendar birth = Calendar.getInstance();
        birth.set(1990, Calendar.JUNE, 15, 12, 0, 0);
        body.birthday = (int) (birth.getTimeInMillis() / 1000);
        body.eduStatus = 2;
        user = AppHost.signUp(server, "13800000013", body);
        profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        AppHost.waitUntil(() -> "Lan".contentEquals(text(profile, R.id.tvName)));
    }

    @After public void tearDown() { server.stop(); }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    /** The screen the profile started for a result. */
    private <T extends Activity> T opened(Class<T> type) {
        opened = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(type.getName(), opened.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, opened.intent).setup().get();
    }

    /** Taps Save in the editor's toolbar, waits for the server's answer and hands the result back. */
    private void save(Activity editor) throws Exception {
        editor.findViewById(R.id.function_text).performClick();
        AppHost.waitUntil(editor::isFinishing);
        shadowOf(profile).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** A tap on a wheel, `steps` items below its centre line. */
    private static void tapWheel(View wheel, int steps) {
        for (int i = 0; i < steps; i++) {
            float y = wheel.getHeight() / 2f + wheel.getHeight() / 7f;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        }
    }

    private String item(int arrayId, int value) {
        return PhoneUtils.INSTANCE.getItemByIndex(value, profile.getResources().getStringArray(arrayId));
    }

    @Test public void nicknameIsSavedAndShown() throws Exception {
        profile.findViewById(R.id.llEditName).performClick();
        EditNameActivity editor = opened(EditNameActivity.class);
        ((EditText) editor.findViewById(R.id.etNickname)).setText("Lanlan");
        save(editor);
        assertEquals("Lanlan", server.user(user.key).profile.get("nickname"));
        assertEquals("Lanlan", text(profile, R.id.tvName).toString());
    }

    @Test public void emptyNicknameIsNotSent() throws Exception {
        profile.findViewById(R.id.llEditName).performClick();
        EditNameActivity editor = opened(EditNameActivity.class);
        ((EditText) editor.findViewById(R.id.etNickname)).setText("  ");
        editor.findViewById(R.id.function_text).performClick();
        Thread.sleep(300);
        AppHost.waitUntil(() -> true);
        assertFalse(editor.isFinishing());
        assertEquals("Lan", server.user(user.key).profile.get("nickname"));
    }

    @Test public void careerEducationAndOrientationAreSavedAndShown() throws Exception {
        profile.findViewById(R.id.llEditCareer).performClick();
        EditCareerActivity career = opened(EditCareerActivity.class);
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
        tapWheel(edu.findViewById(R.id.wheelview), 2);
        save(edu);
        assertEquals("4", server.user(user.key).profile.get("edu_status"));
        assertEquals(item(R.array.edu_status, 4), text(profile, R.id.tvEdu).toString());

        // No row opens it; the profile starts it by its intent for the orientation result.
        profile.startActivityForResult(new Intent(profile, EditOrientationActivity.class), 6);
        EditOrientationActivity orientation = opened(EditOrientationActivity.class);
        orientation.findViewById(R.id.ivBoth).performClick();
        save(orientation);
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
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ivAge).getVisibility());
        profile.findViewById(R.id.llEditAge).performClick();
        EditBirthdayActivity editor = opened(EditBirthdayActivity.class);
        tapWheel(editor.findViewById(R.id.year), 2);
        save(editor);
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(user.number("date_of_birth") * 1000L);
        assertEquals(1992, birth.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, birth.get(Calendar.MONTH));
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1992;
        String shown = text(profile, R.id.tvAge).toString();
        assertTrue(shown, shown.equals(String.valueOf(age)) || shown.equals(String.valueOf(age - 1)));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.ivAge).getVisibility());

        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        AppHost.waitUntil(() -> shown.contentEquals(text(again, R.id.tvAge)));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.ivAge).getVisibility());
    }

    @Test public void extraInfoIsFilledInStepsThenEditedAlone() throws Exception {
        // Nothing set yet: the height row opens every unset field, one page each.
        profile.findViewById(R.id.llEditHeight).performClick();
        EditExtraInfoActivity steps = opened(EditExtraInfoActivity.class);
        androidx.viewpager.widget.ViewPager pager = steps.findViewById(R.id.viewPager);
        // Height by its wheel; figure and blood take their defaults when reached; smoking and drinking by answer.
        int[] answers = {0, 0, 0, R.id.btAnswer2, R.id.btAnswer3};
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page, false);
            AppHost.waitUntil(() -> true);
            View view = steps.getFragments().get(page).getView();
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
        assertEquals(1, height.getFragments().size());
        tapWheel(height.getFragments().get(0).getView().findViewById(R.id.wheelview), 1);
        save(height);
        assertEquals("5", server.user(user.key).profile.get("height"));
        assertEquals("4", server.user(user.key).profile.get("figure"));
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        AppHost.waitUntil(() -> item(R.array.height_list, 5).contentEquals(text(again, R.id.tvHeight)));
    }
}
