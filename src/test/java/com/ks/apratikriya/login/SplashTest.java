/*
 * Checks how Splash routes a user from what is saved in "MyPrefs". Most tests seed a login, build
 * Splash, advance the clock and inspect the Intent it starts. A saved controller reaches Ravi
 * Sharma's dashboard only after 4000 ms, and the other accounts open their own screens. A missing,
 * too short or wrong login opens Login. The last test checks that a tap on the full-screen content
 * toggles the control bar.
 */
package com.ks.apratikriya.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;
import com.ks.apratikriya.organizationAdmin.allotedDepartment;
import com.ks.apratikriya.superAdmin.SuperAdminDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTest {

    /**
     * Writes the five keys Login saves, with a plain password. commit() writes at once, so the
     * values are in place before Splash is built.
     */
    private static Splash startWithSavedLogin(String username, String password) {
        context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", password)
                .putString("usertype", "controller").putString("organizationID", "1")
                .putString("organization", "cityuniv").commit();
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    @Test
    public void savedControllerLoginLandsOnTheDashboard() throws Exception {
        Splash splash = startWithSavedLogin("ravi.sharma", "grievance1");
        // With nothing started at 3900 ms and the dashboard started after 100 more, the delay is
        // pinned to 4000 ms.
        advance(3900);
        assertNull(next(splash));
        advance(100);
        Intent dashboard = awaitStart(splash);
        assertRaviSharmasDashboard(dashboard);
        // The password was seeded in plain text, so Splash must have rewritten it in a form that
        // decryptPassword turns back into "grievance1".
        String saved = context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("password", null);
        assertFalse(saved.contains("grievance1"));
        assertEquals("grievance1", Splash.decryptPassword(saved));
    }

    @Test
    public void withoutASavedLoginOpensLogin() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        advance(4000);
        assertEquals(Login.class.getName(), awaitStart(splash).getComponent().getClassName());
    }

    @Test
    public void eachUserTypeOpensItsScreen() throws Exception {
        Intent admin = awaitStart(logIn("cityadmin", "adminpass1"));
        assertEquals(allotedDepartment.class.getName(), admin.getComponent().getClassName());
        // The full name "City University" is expected, not the saved "cityuniv".
        assertEquals("City University", admin.getStringExtra("organization"));
        assertEquals("1", admin.getStringExtra("organizationID"));
        assertEquals("cityadmin", admin.getStringExtra("username"));
        assertEquals(SuperAdminDashboard.class.getName(),
                awaitStart(logIn("superadmin", "superpass1")).getComponent().getClassName());
        // A wrong saved password falls back to Login rather than a dashboard.
        assertEquals(Login.class.getName(),
                awaitStart(logIn("ravi.sharma", "wrongpass1")).getComponent().getClassName());
    }

    /**
     * Waits the full 4000 ms, so the caller's awaitStart finds the started screen.
     */
    private static Splash logIn(String username, String password) {
        Splash splash = startWithSavedLogin(username, password);
        advance(4000);
        return splash;
    }

    @Test
    public void credentialsUnderEightCharactersOpenLogin() throws Exception {
        // "ravi" has 4 characters and "short" has 5, both under the eight the test name gives.
        Splash splash = logIn("ravi", "short");
        assertEquals(Login.class.getName(), awaitStart(splash).getComponent().getClassName());
    }

    @Test
    public void aTapOnTheContentHidesAndShowsTheControls() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View controls = splash.findViewById(R.id.fullscreen_content_controls);
        advance(100);
        // The controls are already hidden 100 ms after start.
        assertEquals(View.GONE, controls.getVisibility());
        splash.findViewById(R.id.fullscreen_content).performClick();
        // After the first tap, 300 ms pass before the controls are expected to show.
        advance(300);
        assertEquals(View.VISIBLE, controls.getVisibility());
        splash.findViewById(R.id.fullscreen_content).performClick();
        // The second tap hides them again with no wait.
        assertEquals(View.GONE, controls.getVisibility());
    }
}
