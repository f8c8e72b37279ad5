/*
 * Opens the done-complaint screen directly, using the controller extras plus complaint fields. It
 * then checks the screen's texts, its three images, an emergency description and its Back
 * navigation. Images arrive asynchronously, so that test idles the looper until each view holds a
 * bitmap.
 */
package com.ks.apratikriya.controller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComplaintStatusDoneTest extends AppTest {

    private static complaintStatusDone open(String complaintId, String issue, String description) {
        // The complaint fields are added on top of the shared controller extras from
        // controllerIntent.
        Intent intent = controllerIntent(complaintStatusDone.class, "ravi.sharma", "Grievance");
        intent.putExtra("complaintID", complaintId);
        intent.putExtra("issue", issue);
        intent.putExtra("issueDescription", description);
        intent.putExtra("status", "Done");
        intent.putExtra("textSolution", "The pump was repaired.");
        intent.putExtra("issueSender", "student.four");
        return Robolectric.buildActivity(complaintStatusDone.class, intent).setup().get();
    }

    private static String text(complaintStatusDone screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheComplaintWithItsImages() throws Exception {
        complaintStatusDone screen = open("104", "Water", "No water in block C.");
        assertEquals("Water", text(screen, R.id.iss));
        assertEquals("No water in block C.", text(screen, R.id.issDescription));
        assertEquals("The pump was repaired.", text(screen, R.id.solutionText));
        assertEquals("Done", text(screen, R.id.issStatus));
        assertEquals("student.four", text(screen, R.id.issSender));
        ImageView logo = screen.findViewById(R.id.orgLogo2);
        ImageView solution = screen.findViewById(R.id.complaintSolution);
        ImageView complaint = screen.findViewById(R.id.complaintImage);
        // await idles the looper until all three views hold a bitmap. A view whose image never
        // arrives fails the test after 20 s.
        await(() -> hasImage(logo) && hasImage(solution) && hasImage(complaint));
    }

    private static boolean hasImage(ImageView view) {
        // Both checks are needed, because a view can hold a BitmapDrawable whose bitmap is null.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    @Test
    public void anEmergencyShowsTheMessageAndAMapsLink() {
        // A description of Emergency followed by coordinates, here 28.6139,77.2090, is expected to
        // show as the word, a space and a maps search link whose query is those coordinates.
        complaintStatusDone screen = open("101", "SOS", "Emergency28.6139,77.2090");
        assertEquals("Emergency https://www.google.com/maps/search/?api=1&query=28.6139,77.2090",
                text(screen, R.id.issDescription));
    }

    @Test
    public void backReturnsToTheDashboard() {
        complaintStatusDone screen = open("104", "Water", "No water in block C.");
        // Back starts the dashboard with the organization and department this screen was opened
        // with, here cityuniv and Grievance.
        screen.onBackPressed();
        Intent dashboard = next(screen);
        assertEquals(controllerDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("cityuniv", dashboard.getStringExtra("organization"));
        assertEquals("Grievance", dashboard.getStringExtra("controllerkadept"));
    }
}
