/*
 * Drives the Login activity under Robolectric: it fills in the username and password fields,
 * clicks the button, then checks which screen opens and what lands in the "MyPrefs" shared
 * preferences. The first test then starts Splash to show the saved login leads to the same
 * dashboard. The second shows a bad password keeps the user on Login with an error message.
 */
package com.ks.apratikriya.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /**
     * setup() takes a new Login through its start-up, so each call begins from empty fields before
     * the two values are typed.
     */
    private static Login signIn(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void aControllerSignsInAndIsRememberedForSplash() throws Exception {
        Login login = signIn("ravi.sharma", "grievance1");
        Intent dashboard = awaitStart(login);
        assertRaviSharmasDashboard(dashboard);
        SharedPreferences prefs = context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("ravi.sharma", prefs.getString("username", null));
        // Only the absence of the plain password is checked here; SplashTest shows
        // Splash.decryptPassword turns the stored value back.
        assertFalse(prefs.getString("password", null).contains("grievance1"));
        assertEquals("controller", prefs.getString("usertype", null));
        assertEquals("1", prefs.getString("organizationID", null));
        assertEquals("cityuniv", prefs.getString("organization", null));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // 4000 ms is the wait SplashTest shows Splash needs before it starts the next screen.
        advance(4000);
        assertRaviSharmasDashboard(awaitStart(splash));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        Login login = signIn("ravi.sharma", "wrongpass1");
        TextView error = login.findViewById(R.id.loginError);
        await(() -> error.getText().length() > 0);
        assertEquals("Wrong user name or password.", error.getText().toString());
        // next gives null here, so the failed sign-in starts no activity.
        assertNull(next(login));
    }
}
