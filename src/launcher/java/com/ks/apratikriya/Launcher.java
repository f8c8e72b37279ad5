/*
 * Drives the app screen by screen with no user input. Saved-login values from system properties go
 * into MyPrefs first. Each screen is then left to run until it starts another activity or the wait
 * runs out, and only then is it captured. The intent it started, with its extras, becomes the next
 * screen, so the walk follows the app's own navigation. It stops at the first screen that starts
 * nothing, or that starts an intent with no component. The looper and context helpers come from
 * AppTest.
 */
package com.ks.apratikriya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.apratikriya.login.Splash;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the Android host's part, not a test: creates the launcher activity (Splash), runs the main
 * looper so that its delays pass, and creates each activity that a screen starts, as Android
 * would. Each screen is printed with its visible texts and saved as target/screens/N-Name.png.
 * System properties prefs.username, prefs.password, prefs.usertype, prefs.organizationID and
 * prefs.organization give a saved login. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        // MyPrefs is the store that Splash and Login read and write. The editor is committed
        // before Splash is built, so Splash's first look at the store already sees these values.
        SharedPreferences.Editor prefs = context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        for (String key : new String[] {"username", "password", "usertype", "organizationID", "organization"}) {
            // Only properties that are set are written, so an unset one leaves whatever the store
            // already holds.
            if (System.getProperty("prefs." + key) != null) prefs.putString(key, System.getProperty("prefs." + key));
        }
        prefs.commit();
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        for (int number = 1; screen != null; number++) {
            Intent next = null;
            // Each step moves the looper clock 100 ms and sleeps 50 ms of real time for background
            // threads. A screen therefore gets at most 6 s of looper time, about 3 s real, to
            // start another, and the loop ends at the first intent seen.
            for (int step = 0; step < 60 && next == null; step++) {
                advance(100);
                Thread.sleep(50);
                next = shadowOf(screen).getNextStartedActivity();
            }
            // The capture comes after the wait, so it shows what the screen's delays and tasks
            // have drawn by then.
            show(screen, number);
            // The class is loaded by the name the intent carries and built with that intent, so
            // the next screen gets the extras the previous one put in. A null here ends the outer
            // loop.
            screen = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity screen, int number) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + number + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        // Returning before the children are visited drops a hidden view's whole subtree. The
        // drawer (NavigationView) is left out entirely, even when it is shown.
        if (view.getVisibility() != View.VISIBLE || view instanceof NavigationView) return out;
        // Empty texts are skipped, so labels that are not yet filled do not print as blanks; the
        // others come out depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
