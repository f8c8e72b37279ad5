/*
 * Checks the controller dashboard against seeded complaints: which cards and counters load, how
 * the issue, progress and done tabs switch the list, and what each card opens. It also checks that
 * the one-second reload keeps the list whole, stops once the screen is destroyed, and is not set
 * up for an E-Notice controller. The dashboard reloads on the main looper clock and fetches on
 * worker threads, so tests move the clock with advance and wait with await or real sleeps. The
 * back key, drawer, footer, log-out and logo zoom are covered too.
 */
package com.ks.apratikriya.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;
import com.ks.apratikriya.login.Login;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ControllerDashboardTest extends AppTest {

    private static controllerDashboard open(String username, String department) {
        return Robolectric.buildActivity(controllerDashboard.class,
                controllerIntent(controllerDashboard.class, username, department)).setup().get();
    }

    private static List<String> titles(controllerDashboard dashboard) {
        LinearLayout cards = dashboard.findViewById(R.id.controllerDashboard);
        List<String> out = new ArrayList<>();
        // A card's title is the first text found in it depth first, so the titles come out in card
        // order.
        for (int i = 0; i < cards.getChildCount(); i++) out.add(texts(cards.getChildAt(i)).get(0));
        return out;
    }

    private static String text(controllerDashboard dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private static controllerDashboard loaded(String username, String department, int cards) throws Exception {
        controllerDashboard dashboard = open(username, department);
        // One second of looper time lets the first reload run. await then waits for both the
        // expected card count and a non-empty done counter.
        advance(1000);
        await(() -> titles(dashboard).size() == cards && text(dashboard, R.id.DoneCount).length() > 0);
        return dashboard;
    }

    @Test
    public void showsTheControllersComplaintsAndCounters() throws Exception {
        controllerDashboard dashboard = loaded("ravi.sharma", "Grievance", 2);
        // ravi.sharma in Grievance has two open complaints, and the counters show 2 open, 1 in
        // progress and 3 done.
        assertEquals(List.of("SOS", "Pothole"), titles(dashboard));
        assertEquals("2", text(dashboard, R.id.issueCount));
        assertEquals("1", text(dashboard, R.id.progressCount));
        assertEquals("3", text(dashboard, R.id.DoneCount));
        LinearLayout cards = dashboard.findViewById(R.id.controllerDashboard);
        // The SOS card is expected with a yellow background and the other card with a white one.
        assertEquals(Color.YELLOW, ((GradientDrawable) cards.getChildAt(0).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.WHITE, ((GradientDrawable) cards.getChildAt(1).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void countersOfNothingShowZero() throws Exception {
        // anita.verma has one open complaint and nothing in progress or done. The empty lists are
        // expected to show 0 rather than a blank.
        controllerDashboard dashboard = loaded("anita.verma", "Transport", 1);
        assertEquals("1", text(dashboard, R.id.issueCount));
        assertEquals("0", text(dashboard, R.id.progressCount));
        assertEquals("0", text(dashboard, R.id.DoneCount));
    }

    @Test
    public void tabsSwitchTheEndpointAndTheReloadKeepsIt() throws Exception {
        controllerDashboard dashboard = loaded("ravi.sharma", "Grievance", 2);
        // pro and don switch the list to in-progress and done complaints; await covers the fetch
        // that each switch starts.
        dashboard.findViewById(R.id.pro).performClick();
        await(() -> titles(dashboard).equals(List.of("Streetlight")));
        dashboard.findViewById(R.id.don).performClick();
        await(() -> titles(dashboard).equals(List.of("Water", "Drainage", "Noise")));
        // the one-second reload runs again and rebuilds the cards without doubling them
        ((LinearLayout) dashboard.findViewById(R.id.controllerDashboard)).removeAllViews();
        advance(1000);
        await(() -> titles(dashboard).size() == 3);
        // A second cycle plus a real 500 ms sleep lets any overlapping fetch finish, so a late
        // duplicate would show in the check below.
        advance(1000);
        Thread.sleep(500);
        await(() -> titles(dashboard).equals(List.of("Water", "Drainage", "Noise")));
        // iss brings back the open list, which shows the reloads kept the done list until the tab
        // changed.
        dashboard.findViewById(R.id.iss).performClick();
        await(() -> titles(dashboard).equals(List.of("SOS", "Pothole")));
    }

    @Test
    public void aCardOpensTheComplaintByItsStatus() throws Exception {
        controllerDashboard dashboard = loaded("ravi.sharma", "Grievance", 2);
        LinearLayout cards = dashboard.findViewById(R.id.controllerDashboard);
        // Card 1 of the open list is Pothole, complaint 102. It opens complaintStatus and passes
        // the organization on.
        cards.getChildAt(1).performClick();
        Intent open = next(dashboard);
        assertEquals(complaintStatus.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("complaintID"));
        assertEquals("Pothole", open.getStringExtra("issue"));
        assertEquals("cityuniv", open.getStringExtra("organization"));

        dashboard.findViewById(R.id.don).performClick();
        await(() -> titles(dashboard).size() == 3);
        // In the done list, card 1 is complaint 105, which has no text solution. Its intent
        // carries the placeholder text and a single space as solutionTime.
        cards.getChildAt(1).performClick();
        Intent done = next(dashboard);
        assertEquals(complaintStatusDone.class.getName(), done.getComponent().getClassName());
        assertEquals("105", done.getStringExtra("complaintID"));
        assertEquals("No Text Solution Found.", done.getStringExtra("textSolution"));
        assertEquals(" ", done.getStringExtra("solutionTime"));
        assertEquals("Done", done.getStringExtra("status"));
        // Card 2 also opens complaintStatusDone, carrying its own text solution.
        cards.getChildAt(2).performClick();
        Intent cannot = next(dashboard);
        assertEquals(complaintStatusDone.class.getName(), cannot.getComponent().getClassName());
        assertEquals("The work is licensed by the city.", cannot.getStringExtra("textSolution"));
    }

    @Test
    public void aCardOpensItsOwnComplaintWhileTheListReloads() throws Exception {
        controllerDashboard dashboard = loaded("ravi.sharma", "Grievance", 2);
        // The sleep and the short advance let the first load settle before a second one starts.
        Thread.sleep(300);
        advance(10);
        // complaintsUrl and loadComplaintList are reached directly to start a done-list fetch
        // while the open cards are still shown.
        dashboard.complaintsUrl = "https://complaints-portal.example/portal/controllerGetComplaintsDone.php";
        dashboard.loadComplaintList();
        long end = System.currentTimeMillis() + 20000;
        // Waits until the fetch's result is queued on the looper but not yet run, so the click
        // below lands on the old cards.
        while (shadowOf(Looper.getMainLooper()).isIdle()) { // until the done list has been read
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        ((LinearLayout) dashboard.findViewById(R.id.controllerDashboard)).getChildAt(1).performClick();
        Intent open = next(dashboard);
        assertEquals(complaintStatus.class.getName(), open.getComponent().getClassName());
        assertEquals("Pothole", open.getStringExtra("issue"));
    }

    @Test
    public void aDestroyedDashboardStopsReloading() throws Exception {
        ActivityController<controllerDashboard> controller = Robolectric.buildActivity(controllerDashboard.class,
                controllerIntent(controllerDashboard.class, "ravi.sharma", "Grievance")).setup();
        controllerDashboard dashboard = controller.get();
        advance(1000);
        await(() -> titles(dashboard).size() == 2);
        dashboard.openDashboard(null);
        // With the dashboard destroyed and its cards cleared, moving past a reload interval, plus
        // a real sleep for any worker thread, would bring cards back if the reload still ran.
        controller.pause().stop().destroy();
        LinearLayout cards = dashboard.findViewById(R.id.controllerDashboard);
        cards.removeAllViews();
        advance(1000);
        Thread.sleep(1000);
        advance(10);
        assertEquals(0, cards.getChildCount());
    }

    @Test
    public void anENoticeControllerGoesToMyDepartments() {
        // refreshHandler is static and outlives a test, so it is cleared first. The final
        // assertNull then shows this dashboard set none.
        controllerDashboard.refreshHandler = null;
        controllerDashboard dashboard = open("neha.gupta", "E-Notice");
        Intent intent = next(dashboard);
        assertEquals(myDepartments.class.getName(), intent.getComponent().getClassName());
        assertEquals("neha.gupta", intent.getStringExtra("username"));
        // An E-Notice controller is sent on to myDepartments, and the dashboard finishes at once.
        assertTrue(dashboard.isFinishing());
        assertNull(controllerDashboard.refreshHandler); // the finished dashboard starts no refresh loop
    }

    @Test
    public void backGoesToTheHomeScreen() {
        controllerDashboard dashboard = open("ravi.sharma", "Grievance");
        dashboard.onBackPressed();
        Intent home = next(dashboard);
        // Back starts the home screen through an implicit intent rather than returning to an
        // earlier activity, and the dashboard finishes.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void drawerAndFooterPassTheControllerOn() {
        controllerDashboard dashboard = open("ravi.sharma", "Grievance");
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        assertEquals("Ravi Sharma", ((TextView) drawer.getHeaderView(0).findViewById(R.id.setcontrollerName)).getText().toString());

        // nav_gallery reopens the dashboard with the same extras. A fresh dashboard is opened for
        // each further check.
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_gallery));
        Intent again = next(dashboard);
        assertEquals(controllerDashboard.class.getName(), again.getComponent().getClassName());
        assertEquals("cityuniv", again.getStringExtra("organization"));

        dashboard = open("ravi.sharma", "Grievance");
        ((View) dashboard.findViewById(R.id.dash).getParent()).performClick();
        assertEquals("cityuniv", next(dashboard).getStringExtra("organization"));

        dashboard = open("ravi.sharma", "Grievance");
        ((View) dashboard.findViewById(R.id.my).getParent()).performClick();
        Intent departments = next(dashboard);
        assertEquals(myDepartments.class.getName(), departments.getComponent().getClassName());
        assertEquals("cityuniv", departments.getStringExtra("organization"));
        assertEquals("Grievance", departments.getStringExtra("controllerkadept"));

        // getCProfile opens controllerDetailController with type delete and controller id 11 from
        // the extras.
        dashboard.getCProfile(null);
        Intent profile = next(dashboard);
        assertEquals(controllerDetailController.class.getName(), profile.getComponent().getClassName());
        assertEquals("delete", profile.getStringExtra("type"));
        assertEquals("11", profile.getStringExtra("controllerID"));
    }

    @Test
    public void logOutClearsTheSavedLogin() {
        // A saved username is seeded first, so the log-out can be seen to remove it.
        context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("username", "ravi.sharma").commit();
        controllerDashboard dashboard = open("ravi.sharma", "Grievance");
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_manage));
        Intent login = next(dashboard);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Login opens with the extra cont set to stop.
        assertEquals("stop", login.getStringExtra("cont"));
        assertNull(context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("username", null));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void tappingTheLogoZoomsItInAndOut() {
        controllerDashboard dashboard = open("ravi.sharma", "Grievance");
        View expanded = dashboard.findViewById(R.id.expanded_image);
        assertEquals(View.GONE, expanded.getVisibility());
        dashboard.findViewById(R.id.orgLogo2).performClick();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        expanded.performClick();
        // The zoom-out gets 100 ms of looper time before the image is checked as hidden again.
        advance(100);
        assertEquals(View.GONE, expanded.getVisibility());
    }
}
