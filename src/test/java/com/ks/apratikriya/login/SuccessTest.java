/*
 * Checks the success activity, which shows the message from its "text" extra and, for each message
 * it knows, opens a matching screen after 2000 ms and finishes. Every case starts from a
 * controller Intent for anita.verma in the Transport department. It then checks the shown text,
 * that nothing starts before 2000 ms, and the extras passed on. Any other text leaves the screen
 * open.
 */
package com.ks.apratikriya.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;
import com.ks.apratikriya.controller.library.libraryDashboard;
import com.ks.apratikriya.controller.notification;
import com.ks.apratikriya.controller.transport.Buses;
import com.ks.apratikriya.controller.transport.Routes;
import com.ks.apratikriya.organizationAdmin.addController;
import com.ks.apratikriya.superAdmin.ViewOrganization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuccessTest extends AppTest {

    private static success show(String text) {
        // The later checks expect this intent to carry organizationID "1", areaName "North
        // Campus", organization "cityuniv" and the department, as they come back on the Routes
        // intent.
        Intent intent = controllerIntent(success.class, "anita.verma", "Transport");
        intent.putExtra("text", text);
        return Robolectric.buildActivity(success.class, intent).setup().get();
    }

    @Test
    public void eachTextOpensItsScreenAfterTwoSeconds() {
        // Each row pairs a message with the screen it should open. libraryDashboard and
        // notification each follow two messages.
        Object[][] cases = {
                {"Organization Succesfully Added.", ViewOrganization.class},
                {"Controller Succesfully Added.", addController.class},
                {"Bus Succesfully Added.", Buses.class},
                {"Route Succesfully Added.", Routes.class},
                {"Notification Succesfully Sent.", notification.class},
                {"Book Successfully added.", libraryDashboard.class},
                {"Book Successfully deleted.", libraryDashboard.class},
                {"Notice Successfully deleted.", notification.class},
        };
        for (Object[] c : cases) {
            success screen = show((String) c[0]);
            assertEquals(c[0], ((TextView) screen.findViewById(R.id.successtext)).getText().toString());
            // 1900 ms then 100 more pins the delay to 2000 ms.
            advance(1900);
            assertNull(next(screen));
            advance(100);
            Intent opened = next(screen);
            assertEquals(((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
            assertEquals("1", opened.getStringExtra("organizationID"));
            assertEquals("anita.verma", opened.getStringExtra("username"));
            // Only the Routes screen is checked for the area, organization and department extras.
            if (c[1] == Routes.class) {
                assertEquals("North Campus", opened.getStringExtra("areaName"));
                assertEquals("cityuniv", opened.getStringExtra("organization"));
                assertEquals("Transport", opened.getStringExtra("controllerkadept"));
            }
            // The screen finishes once it has opened the next one.
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void anotherTextStays() {
        success screen = show("Something else.");
        // 5000 ms is well past the 2000 ms delay, so no later start is missed.
        advance(5000);
        assertNull(next(screen));
        assertFalse(screen.isFinishing());
    }
}
