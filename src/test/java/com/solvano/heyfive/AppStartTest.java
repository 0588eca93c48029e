/*
 * Checks first launch against a newly started backend. The splash screen shows the privacy popup
 * while no mall version is stored; confirming it hides the popup, stores the consent, fetches the
 * version and shows both sign-in buttons. Each test starts the server before it runs and stops it
 * after.
 */
package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.solvano.heyfive.activity.SplashActivity;
import com.solvano.heyfive.config.AppConfig2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private BackendServer server;

    @Before public void setUp() throws Exception { server = AppHost.startServer(); }

    @After public void tearDown() { server.stop(); }

    @Test public void firstLaunchAsksForPrivacyConsentThenFetchesSettingsAndOffersSignIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View popup = splash.findViewById(R.id.layout_privacy_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The empty value before the click shows that nothing has been fetched yet, so the later
        // "1" is a value stored after consent was given.
        assertEquals("", AppConfig2.INSTANCE.getMallVersion());

        splash.findViewById(R.id.bt_confirm).performClick();
        // The cover turning GONE marks the end of the start-up work, and every assertion below
        // reads state only after that point.
        AppHost.waitUntil(() -> splash.findViewById(R.id.iv_cover).getVisibility() == View.GONE);

        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(AppConfig2.INSTANCE.getPrivacyAccepted());
        assertEquals("1", AppConfig2.INSTANCE.getMallVersion());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btLogin).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loginWithInviteCode).getVisibility());
    }
}
