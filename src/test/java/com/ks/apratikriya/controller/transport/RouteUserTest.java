/*
 * Tests the screen that lists users grouped by transport route, and its dialogs for adding and
 * deleting users. usersOf opens the screen and waits until there is more than one route option and
 * the user cards are loaded. add chooses a route in the add dialog, waits until that route's stops
 * fill the stop spinner, then chooses a stop. After an add or delete, the test opens the newly
 * started intent with usersOf to see the reloaded list.
 */
package com.ks.apratikriya.controller.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteUserTest extends AppTest {

    private static routeUser usersOf(Intent intent) throws Exception {
        routeUser screen = open(routeUser.class, intent);
        await(() -> screen.routeOptions.size() > 1 && ((LinearLayout) screen.findViewById(R.id.routeUserList)).getChildCount() > 0);
        return screen;
    }

    private static routeUser users() throws Exception {
        return usersOf(controllerIntent(routeUser.class, "anita.verma", "Transport"));
    }

    /** The card of a route: its texts, and its user rows (after the name and header). */
    private static ViewGroup card(routeUser screen, String route) {
        // A card is matched on its first text, the route name, and the test fails if no card has
        // that name.
        LinearLayout list = screen.findViewById(R.id.routeUserList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).get(0).equals(route)) return (ViewGroup) list.getChildAt(i);
        }
        throw new AssertionError("no card for " + route);
    }

    @Test
    public void usersAreGroupedByRoute() throws Exception {
        // User rows follow the route name and the header cells "User ID", "Name", "Contact" and an
        // empty one. S001 appears only on Route 1 and S002 only on Route 2.
        routeUser screen = users();
        List<String> route1 = texts(card(screen, "Route 1"));
        List<String> route2 = texts(card(screen, "Route 2"));
        assertEquals(List.of("Route 1", "User ID", "Name", "Contact", "", "S001", "Student One", "9876500001"), route1.subList(0, 8));
        assertFalse(route1.contains("S002"));
        assertTrue(route2.contains("S002"));
        assertFalse(route2.contains("S001"));
    }

    private static AlertDialog addDialog(routeUser screen, String userId) {
        screen.addUser(null);
        screen.userIdInput.setText(userId);
        return (AlertDialog) latestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // advance(0) runs the tasks posted by the click before the test looks at toasts or
        // dialogs.
        dialog.getButton(button).performClick();
        advance(0);
    }

    @Test
    public void theAddDialogChecksInOrder() throws Exception {
        // The dialog checks its fields in order: the user ID first, then the route, then the stop.
        // A count of 3 shows that Route 1's stops have loaded, so the last refusal is about the
        // unchosen stop.
        routeUser screen = users();
        press(addDialog(screen, ""), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Route Not Added. Please try giving correct userid.", latestToast());
        press(addDialog(screen, "S003"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Route Not Added. Please select valid route.", latestToast());
        AlertDialog dialog = addDialog(screen, "S003");
        screen.routeSpinner.setSelection(screen.routeOptions.indexOf("Route 1"));
        await(() -> screen.stopSpinner.getAdapter() != null && screen.stopSpinner.getAdapter().getCount() == 3);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Route Not Added. Please select valid user stop.", latestToast());
    }

    private static void add(routeUser screen, String userId, String route, String stop) throws Exception {
        AlertDialog dialog = addDialog(screen, userId);
        screen.routeSpinner.setSelection(screen.routeOptions.indexOf(route));
        // The test waits for both the stop name and an adapter count equal to stopOptions, so
        // selecting by index lands on the intended row.
        await(() -> screen.stopOptions.contains(stop) && screen.stopSpinner.getAdapter() != null
                && screen.stopSpinner.getAdapter().getCount() == screen.stopOptions.size());
        screen.stopSpinner.setSelection(screen.stopOptions.indexOf(stop));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aUserIsAddedThenDeleted() throws Exception {
        routeUser screen = users();
        add(screen, "S003", "Route 1", "Railway Station");
        routeUser added = usersOf(awaitStart(screen));
        assertTrue(texts(card(added, "Route 1")).contains("S003"));

        // The same user on the same route is refused even at a different stop.
        add(added, "S003", "Route 1", "Market Square");
        await(() -> "User is already on this route.".equals(latestToast()));

        ViewGroup card = card(added, "Route 1");
        // Rows from index 2 are user rows. Their child 3, the fourth cell, opens the details
        // dialog.
        for (int i = 2; i < card.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) card.getChildAt(i);
            if (texts(row).get(0).equals("S003")) row.getChildAt(3).performClick();
        }
        AlertDialog details = (AlertDialog) latestDialog();
        assertTrue(texts(details.findViewById(android.R.id.message)).get(0).startsWith("User:- Student Three"));
        // The first positive press leads to a confirmation dialog, and confirming it performs the
        // delete and starts the reload.
        press(details, DialogInterface.BUTTON_POSITIVE);
        press((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
        routeUser deleted = usersOf(awaitStart(added));
        assertFalse(texts(card(deleted, "Route 1")).contains("S003"));
    }
}
