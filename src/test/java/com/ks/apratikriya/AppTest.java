/*
 * Base class of the Robolectric tests here. Once per class it waits for a server to accept
 * connections, and before each test it installs standin.AndroidKeyStore. Its static helpers build
 * intents, drive the main looper and read what screens show. AsyncTask work runs on real threads,
 * but posted results run only when the looper is idled. Tests therefore combine await or advance
 * with real sleeps.
 */
package com.ks.apratikriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.apratikriya.controller.controllerDashboard;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the screen tests share: the stand-in server and the device's key store, waiting for
 * AsyncTasks, the extras.
 */
public abstract class AppTest {

    @BeforeClass
    public static void awaitServer() throws Exception {
        // Retries every 200 ms for up to 30 s. After the deadline the last connection failure is
        // thrown, which fails every test of the class.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    @Before
    public void installKeyStore() {
        standin.AndroidKeyStore.install();
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs every task already due on the main looper without moving its clock. That
            // includes an AsyncTask's onPostExecute posted from its worker.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one met just in time still passes.
            // The 30 ms sleep gives worker threads time between checks.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }

    public static void advance(long millis) {
        // Moves the looper clock forward and runs each delayed post that falls due within it. For
        // example, advance(1000) fires a post delayed by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The extras every controller screen passes on, for a seeded controller. */
    public static Intent controllerIntent(Class<?> screen, String username, String department) {
        Intent intent = new Intent(context(), screen);
        // These fixed values, organization 1 cityuniv and controller 11, are the ones
        // assertRaviSharmasDashboard and the screen tests expect back.
        intent.putExtra("organizationID", "1");
        intent.putExtra("username", username);
        intent.putExtra("organization", "cityuniv");
        intent.putExtra("controllerkadept", department);
        intent.putExtra("cntrlName", "Ravi Sharma");
        intent.putExtra("cntrlID", "11");
        intent.putExtra("areaName", "North Campus");
        return intent;
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The dashboard that a sign-in of the seeded controller ravi.sharma opens, with its extras. */
    public static void assertRaviSharmasDashboard(Intent dashboard) {
        assertEquals(controllerDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("ravi.sharma", dashboard.getStringExtra("username"));
        assertEquals("1", dashboard.getStringExtra("organizationID"));
        assertEquals("cityuniv", dashboard.getStringExtra("organization"));
        assertEquals("Grievance", dashboard.getStringExtra("controllerkadept"));
        assertEquals("Ravi Sharma", dashboard.getStringExtra("cntrlName"));
        assertEquals("11", dashboard.getStringExtra("cntrlID"));
    }

    /** Waits for the activity to start another one, and gives its intent. */
    public static Intent awaitStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // next removes the intent from the shadow's queue, so a second call would not see it. The
        // one-slot array lets the lambda keep the one it read.
        await(() -> (started[0] = next(activity)) != null);
        return started[0];
    }

    /** Creates the activity that an intent names, as the host would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails before building if the intent names another class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown below the view, depth first. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Unlike Launcher's visibleTexts, this keeps empty and hidden texts. A view's first
        // TextView in depth-first order is therefore always at index 0.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
