/*
 * Checks the Routes screen for an area. routesOf opens it and waits for the loading dialog to
 * close, and card reads one route card as a flat list of its texts. Both are package-visible so
 * AddRouteTest can reuse them. The tests cover the card layout, the add button passing the area to
 * addRoute, and deleting through the header's option dialog.
 */
package com.ks.apratikriya.controller.transport;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends AppTest {

    /** Opens Routes for an area and waits until its routes are loaded. */
    static Routes routesOf(Intent intent) throws Exception {
        Routes routes = open(Routes.class, intent);
        // The latest dialog no longer showing is taken as the end of loading.
        await(() -> !latestDialog().isShowing());
        return routes;
    }

    static Routes routesOf(String area) throws Exception {
        Intent intent = controllerIntent(Routes.class, "anita.verma", "Transport");
        intent.putExtra("areaName", area);
        return routesOf(intent);
    }

    static List<String> card(Routes routes, int index) {
        return texts(((LinearLayout) routes.findViewById(R.id.routeList)).getChildAt(index));
    }

    @Test
    public void cardsShowStopsAndTwelveHourTimes() throws Exception {
        // Card texts run: name, start place, destination, start time, end time, "Stops", then each
        // stop followed by its time in 12-hour form.
        Routes routes = routesOf("North Campus");
        assertEquals(2, ((LinearLayout) routes.findViewById(R.id.routeList)).getChildCount());
        assertEquals(List.of("Route 1", "City Centre", "North Campus", "7:30 AM", "8:45 AM", "Stops",
                "Market Square", "7:50 AM", "Railway Station", "8:10 AM"), card(routes, 0));
        assertEquals(List.of("Route 2", "North Campus", "Old Town", "12:00 PM", "5:05 PM", "Stops",
                "Hospital", "12:05 AM", "Lake View", "1:20 PM"), card(routes, 1));

        routes.addRoute(null);
        Intent add = next(routes);
        assertEquals(addRoute.class.getName(), add.getComponent().getClassName());
        assertEquals("North Campus", add.getStringExtra("areaName"));
    }

    private static void delete(Routes routes, boolean byIcon) {
        // The header is the first child of the first card. Child 1 is the icon and child 0 is the
        // other tappable view; either one opens the options list, where item 0 is chosen and then
        // confirmed.
        ViewGroup header = (ViewGroup) ((ViewGroup) ((LinearLayout) routes.findViewById(R.id.routeList)).getChildAt(0)).getChildAt(0);
        header.getChildAt(byIcon ? 1 : 0).performClick();
        AlertDialog options = (AlertDialog) latestDialog();
        options.getListView().performItemClick(null, 0, 0);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aDeletedRouteIsGoneAfterTheReload() throws Exception {
        // Deleting the area's only route starts the screen again for the same area, and the
        // reloaded screen has no cards.
        Routes routes = routesOf("West Campus");
        assertEquals("Night Shuttle", card(routes, 0).get(0));
        delete(routes, true);
        Intent reload = awaitStart(routes);
        assertEquals("West Campus", reload.getStringExtra("areaName"));
        Routes again = routesOf(reload);
        assertEquals(0, ((LinearLayout) again.findViewById(R.id.routeList)).getChildCount());

        // A second delete through the original screen, this time through header child 0, ends in a
        // refusal toast.
        delete(routes, false);
        await(() -> "Route cannot be deleted".equals(latestToast()));
    }
}
