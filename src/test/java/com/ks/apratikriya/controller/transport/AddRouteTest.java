/*
 * Exercises the add-route screen for an area. Times are chosen through the real TimePickerDialog,
 * stops are added with addStop and the route is saved with addRoute. The tests check the ordering
 * rules between start, stop and destination times, how blank and repeated stops are handled, and
 * that refused input starts no activity. They also check that a saved route appears on the Routes
 * screen reached from the success message. A time field shows either the formatted time or the
 * refusal message, so pick returns whichever the screen wrote.
 */
package com.ks.apratikriya.controller.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;
import com.ks.apratikriya.login.success;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddRouteTest extends AppTest {

    /**
     * The area goes in the "areaName" extra, and the department is always Transport.
     */
    private static addRoute open(String area) {
        Intent intent = controllerIntent(addRoute.class, "anita.verma", "Transport");
        intent.putExtra("areaName", area);
        return Robolectric.buildActivity(addRoute.class, intent).setup().get();
    }

    /** Taps a time field and sets the time in its picker, as a user does. */
    private static String pick(addRoute screen, int field, int hour, int minute) {
        // Clicking the field opens its picker. updateTime and the positive button then act as the
        // user would.
        screen.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text(screen, field);
    }

    private static String text(addRoute screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(addRoute screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void addStop(addRoute screen, String stop, int hour, int minute) {
        type(screen, R.id.stop, stop);
        pick(screen, R.id.stopTime, hour, minute);
        screen.addStop(null);
    }

    private static int stopRows(addRoute screen) {
        LinearLayout added = screen.findViewById(R.id.addedStop);
        // Added stops are children of the first child of addedStop. When nothing has been added
        // that inner layout does not exist, so 0 is returned.
        return added.getChildCount() == 0 ? 0 : ((LinearLayout) added.getChildAt(0)).getChildCount();
    }

    @Test
    public void timesMustComeInOrder() {
        // With start 9:00, a destination of 8:00 and one of 9:00 are refused with different
        // messages, and 10:00 is taken. A stop must lie strictly between start and destination, so
        // 11:00, 9:00 and 10:00 are refused and 9:05 is accepted. After that, start cannot move to
        // 10:30, nor to the stop's 9:05.
        addRoute screen = open("South Campus");
        pick(screen, R.id.startTime, 9, 0);
        assertEquals("Destination time cannot be before stop or start time.", pick(screen, R.id.destinationTime, 8, 0));
        assertEquals("Destination time cannot be before or equal to start time.", pick(screen, R.id.destinationTime, 9, 0));
        assertEquals("10:00 AM", pick(screen, R.id.destinationTime, 10, 0));
        assertEquals("Stop time has to be between start and destination time.", pick(screen, R.id.stopTime, 11, 0));
        assertEquals("Stop time is to be after start time.", pick(screen, R.id.stopTime, 9, 0));
        assertEquals("Stop time is to be before destination time.", pick(screen, R.id.stopTime, 10, 0));
        assertEquals("9:05 AM", pick(screen, R.id.stopTime, 9, 5));
        assertEquals("Start time cannot be after stop or destination time.", pick(screen, R.id.startTime, 10, 30));
        assertEquals("Start time cannot be after or equal to stop time.", pick(screen, R.id.startTime, 9, 5));

        // A 13:00 destination shows as "1:00 PM" and a 12:30 stop as "12:30 PM", across the noon
        // boundary.
        addRoute noon = open("North Campus");
        assertEquals("11:00 AM", pick(noon, R.id.startTime, 11, 0));
        assertEquals("1:00 PM", pick(noon, R.id.destinationTime, 13, 0));
        assertEquals("12:30 PM", pick(noon, R.id.stopTime, 12, 30));

        // The destination can be set before the start. After a 10:10 stop it can still move later,
        // to 10:25.
        addRoute destinationFirst = open("North Campus");
        assertEquals("10:00 AM", pick(destinationFirst, R.id.destinationTime, 10, 0));
        assertEquals("9:30 AM", pick(destinationFirst, R.id.startTime, 9, 30));
        assertEquals("10:20 AM", pick(destinationFirst, R.id.destinationTime, 10, 20));
        assertEquals("10:10 AM", pick(destinationFirst, R.id.stopTime, 10, 10));
        assertEquals("10:25 AM", pick(destinationFirst, R.id.destinationTime, 10, 25));

        // Start 0:30 shows as "12:30 AM", and a 0:15 destination is refused as before the start.
        addRoute midnight = open("North Campus");
        assertEquals("12:30 AM", pick(midnight, R.id.startTime, 0, 30));
        assertEquals("Destination time cannot be before or equal to start time.", pick(midnight, R.id.destinationTime, 0, 15));
    }

    @Test
    public void blankAndRepeatedStops() {
        // Adding with nothing entered gives the blank message, and a second "Library" at 6:40 is
        // ignored. stops and stopsTimes keep one comma-prefixed entry per name, with times as
        // HHmmss: 6:30 becomes "063000" and 6:45 becomes "064500".
        addRoute screen = open("South Campus");
        screen.addStop(null);
        assertEquals("Stop or Stop Time cannot be blank.", text(screen, R.id.stopError));
        addStop(screen, "Library", 6, 30);
        assertEquals("", text(screen, R.id.stopError));
        assertEquals(1, stopRows(screen));
        addStop(screen, "Library", 6, 40);
        assertEquals(1, stopRows(screen));
        addStop(screen, "Stadium", 6, 45);
        assertEquals(2, stopRows(screen));
        assertEquals(",Library,Stadium", screen.stops);
        assertEquals(",063000,064500", screen.stopsTimes);
    }

    private static addRoute filled(String area, String name) {
        // Fills every field with valid values (start 6:00, destination 7:00, one stop at 6:30), so
        // a test can blank or break a single field.
        addRoute screen = open(area);
        type(screen, R.id.routeName, name);
        type(screen, R.id.startPlace, "Main Gate");
        type(screen, R.id.destination, "Sports Complex");
        pick(screen, R.id.startTime, 6, 0);
        pick(screen, R.id.destinationTime, 7, 0);
        addStop(screen, "Library", 6, 30);
        return screen;
    }

    @Test
    public void anIncompleteFormIsRefused() throws Exception {
        addRoute screen = open("South Campus");
        screen.addRoute(null);
        assertEquals("All Fields are compulsary.", text(screen, R.id.routeError));
        // A filled form with only the route name blank is refused with the same message as an
        // empty form.
        screen = filled("South Campus", "");
        screen.addRoute(null);
        assertEquals("All Fields are compulsary.", text(screen, R.id.routeError));
        Thread.sleep(300);
        advance(10);
        assertNull(next(screen));
    }

    @Test
    public void rejectedTimesAreNeitherAddedNorSaved() throws Exception {
        addRoute screen = filled("South Campus", "Dawn Loop");
        type(screen, R.id.stop, "Stadium");
        // An 8:00 stop outside 6:00–7:00 leaves the stop time unset, so addStop reports a blank
        // field and adds no row. The refused 5:00 destination likewise leaves the form incomplete
        // for saving.
        assertEquals("Stop time has to be between start and destination time.", pick(screen, R.id.stopTime, 8, 0));
        screen.addStop(null);
        assertEquals(1, stopRows(screen));
        assertEquals("Stop or Stop Time cannot be blank.", text(screen, R.id.stopError));
        assertEquals("Destination time cannot be before stop or start time.", pick(screen, R.id.destinationTime, 5, 0));
        screen.addRoute(null);
        assertEquals("All Fields are compulsary.", text(screen, R.id.routeError));
        Thread.sleep(300);
        advance(10);
        assertNull(next(screen));
    }

    @Test
    public void aSavedRouteAppearsOnRoutes() throws Exception {
        addRoute screen = filled("South Campus", "Campus Loop");
        // On success the screen finishes and starts the success screen. That screen, after the
        // clock advances, starts Routes, whose first card lists the new route's name, places,
        // times and stop.
        screen.addRoute(null);
        Intent done = awaitStart(screen);
        assertEquals("Route Succesfully Added.", done.getStringExtra("text"));
        assertTrue(screen.isFinishing());
        success message = open(success.class, done);
        advance(2000);
        Routes routes = RoutesTest.routesOf(next(message));
        assertEquals(List.of("Campus Loop", "Main Gate", "Sports Complex", "6:00 AM", "7:00 AM", "Stops",
                "Library", "6:30 AM"), RoutesTest.card(routes, 0));
    }

    @Test
    public void theServersRefusalShowsUnderTheForm() throws Exception {
        // "Route 1" already exists in North Campus, so the server's refusal appears in routeError
        // and nothing is started.
        addRoute screen = filled("North Campus", "Route 1");
        screen.addRoute(null);
        await(() -> text(screen, R.id.routeError).length() > 0);
        assertEquals("Route name already exists in this area.", text(screen, R.id.routeError));
        assertNull(next(screen));
    }
}
