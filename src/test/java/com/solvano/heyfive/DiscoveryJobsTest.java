package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solvano.heyfive.activity.MainTabActivity;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.view.MainTouchLayout;
import com.solvano.heyfive.view.MeetUserLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;
import server.BackendServer.User;

/** Issue 11: meeting people, selection filters, curated lists, daily report, care ranking. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    private BackendServer server;
    private User me;

    @Before public void setUp() throws Exception {
        server = AppHost.startServer();
        me = server.addUser("13800000000", "我");
        me.profile.put("gender", "2");
        me.profile.put("city", "杭州");
        // Signed in as the app's sign-in leaves it: user key, session, token.
        AppConfig2.INSTANCE.setUserKey(me.key);
        AppConfig2.INSTANCE.setSessionId(server.signIn(me));
        AppConfig2.INSTANCE.setToken(me.key);
    }

    @After public void tearDown() { server.stop(); }

    private User other(String phone, String name, String city) {
        User u = server.addUser(phone, name);
        u.profile.put("gender", "1");
        u.profile.put("city", city);
        return u;
    }

    /** Home, then a swipe to the right page (meet is its first tab). */
    private MainTabActivity home() throws Exception {
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getNickname().equals("我"));
        ((MainTouchLayout) home.findViewById(R.id.mainTouchLayout)).openRightPage();
        return home;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test public void meetShowsUnseenUsersSkipsThemAndLoadsMoreWhenThePoolIsEmpty() throws Exception {
        User a = other("13800000001", "小A", "杭州");
        other("13800000002", "小B", "上海");
        MainTabActivity home = home();
        MeetUserLayout meet = home.findViewById(R.id.meetUserLayout);
        AppHost.waitUntil(() -> meet.getChildCount() == 2 && shows(meet, "小A"));

        meet.getTopChild().findViewById(R.id.iv_delete).performClick();
        AppHost.waitUntil(() -> me.meetActions.size() == 1);
        assertEquals(Integer.valueOf(1), me.meetActions.get(a.key));
        // The next card comes to the front (touches wait for the animation).
        AppHost.waitUntil(() -> meet.getChildCount() == 1 && meet.getTopChild().getScaleX() == 1f && shows(meet, "小B"));
        meet.getTopChild().findViewById(R.id.iv_delete).performClick();
        // Both shown users are acted on: the server says the pool is empty and the next (empty) batch ends
        // the stack with the meet-more card.
        AppHost.waitUntil(() -> meet.getChildCount() == 1 && meet.getChildAt(0).findViewById(R.id.rl_meet_more).getVisibility() == View.VISIBLE);
        assertEquals(2, me.meetActions.size());
    }
}
