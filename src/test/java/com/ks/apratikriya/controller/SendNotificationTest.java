/*
 * Drives the notification-sending screen under Robolectric for several departments. Each test
 * types a title and message, ticks rows in the screen's checkable spinners and feeds picked files
 * back through onActivityResult. It then checks the error text, the started success intent and the
 * fields the screen builds for the post: route, batch, fileNameData and encodedFileData. Every
 * test opens a fresh screen through open. Refusal cases sleep and advance the scheduler before
 * asserting that nothing was started, so a late background send would still be caught.
 */
package com.ks.apratikriya.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ks.apratikriya.AppTest;
import com.ks.apratikriya.R;
import com.ks.apratikriya.login.success;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendNotificationTest extends AppTest {

    /**
     * The department is committed to the "MyPrefs" preferences before the activity is built, and
     * it is also put in the intent extra. commit writes synchronously, so the value is already
     * stored when setup runs onCreate.
     */
    private static sendNotification open(String department) {
        context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("departmentName", department).commit();
        Intent intent = controllerIntent(sendNotification.class, "anita.verma", department);
        intent.putExtra("departmentName", department);
        // setup takes the activity through create, start and resume, so its views and spinners
        // exist when the screen is returned.
        return Robolectric.buildActivity(sendNotification.class, intent).setup().get();
    }

    private static void write(sendNotification screen, String title, String message) {
        ((EditText) screen.findViewById(R.id.nTitle)).setText(title);
        ((EditText) screen.findViewById(R.id.nMessage)).setText(message);
    }

    /**
     * nError is where the screen reports both its own validation failures and refusals from the
     * server.
     */
    private static String error(sendNotification screen) {
        return ((TextView) screen.findViewById(R.id.nError)).getText().toString();
    }

    /** Ticks the spinner rows with these labels, as a user does in its dropdown. */
    private static void check(sendNotification screen, Spinner spinner, String... labels) throws Exception {
        // The adapter must hold more than one row before ticking, because row 0 is a placeholder
        // label and the real options arrive later.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        // Each row is bound through the screen's spinnerAdapter with no convert view, and labels
        // must match the row text exactly. Labels that are not present are skipped without
        // failing.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View row = screen.spinnerAdapter.getDropDownView(i, null, spinner);
            if (List.of(labels).contains(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
            }
        }
    }

    /**
     * Builds a cache file that starts with "contents of " plus its name and is at least size bytes
     * long. For example, file("large.pdf", 6 * 1024 * 1024) gives a 6 MiB file, over the 5MB
     * limit, while size 0 keeps only the text.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(context().getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncating first means a second call with the same name replaces the earlier file,
            // which lets a refused large file be rewritten small.
            out.setLength(0);
            out.write(("contents of " + name).getBytes());
            // Math.max keeps the written text when size is smaller; any extra length is padding
            // added by setLength.
            out.setLength(Math.max(size, out.length()));
        }
        return file;
    }

    /**
     * Returns the file as if the chooser had answered request code 1 with RESULT_OK, the path a
     * real pick takes after showFileChooser.
     */
    private static void pick(sendNotification screen, File file) {
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void transportSendsTheCheckedRoutes() throws Exception {
        // For Transport the route spinner is used and batch stays "ALL". Ticking "Route 1" and
        // "Route 2" builds route as ",Route 1,Route 2", each label prefixed by a comma in row
        // order.
        sendNotification screen = open("Transport");
        check(screen, screen.findViewById(R.id.nRoute), "Route 1", "Route 2");
        write(screen, "Bus change", "Route buses leave at 8.");
        // upload is called directly with a null view in place of a button tap.
        screen.upload(null);
        // The started success intent carries back the message text and the department.
        Intent sent = awaitStart(screen);
        assertEquals(success.class.getName(), sent.getComponent().getClassName());
        assertEquals("Notification Succesfully Sent.", sent.getStringExtra("text"));
        assertEquals("Transport", sent.getStringExtra("departmentName"));
        assertEquals(",Route 1,Route 2", screen.route);
        assertEquals("ALL", screen.batch);
    }

    @Test
    public void eNoticeAllOverridesOtherBatches() throws Exception {
        // For E-Notice the batch spinner is used and the route spinner is hidden. Ticking "ALL"
        // together with "BTech 2025" still sends batch "ALL", and route holds "North Campus".
        sendNotification screen = open("E-Notice");
        Spinner batches = screen.findViewById(R.id.nBatch);
        check(screen, batches, "ALL", "BTech 2025");
        assertEquals(View.GONE, screen.findViewById(R.id.nRoute).getVisibility());
        write(screen, "Exams", "The timetable is out.");
        screen.upload(null);
        awaitStart(screen);
        assertEquals("ALL", screen.batch);
        assertEquals("North Campus", screen.route);
    }

    @Test
    public void anEmptyTitleSendsNothing() throws Exception {
        sendNotification screen = open("Grievance");
        write(screen, "", "A message.");
        screen.upload(null);
        assertEquals("All Fields are required.", error(screen));
        // The sleep and scheduler advance give any background send time to finish, so a null from
        // next means no activity was started, not merely not yet.
        Thread.sleep(500);
        advance(10);
        assertNull(next(screen));
    }

    @Test
    public void withoutARouteNothingIsSent() throws Exception {
        // Transport without a ticked route is refused with its own message before any post.
        sendNotification screen = open("Transport");
        write(screen, "Bus change", "Route buses leave at 8.");
        screen.upload(null);
        assertEquals("Please select valid Routes.", error(screen));
        Thread.sleep(500);
        advance(10);
        assertNull(next(screen));
    }

    @Test
    public void aSendAfterAnEmptyMessageKeepsTheCheckedRoutes() throws Exception {
        // The first upload fails on the empty message. The route ticked beforehand must survive
        // that refusal, so the second upload sends ",Route 2", neither empty nor doubled.
        sendNotification screen = open("Transport");
        check(screen, screen.findViewById(R.id.nRoute), "Route 2");
        write(screen, "Bus change", "");
        screen.upload(null);
        assertEquals("All Fields are required.", error(screen));
        write(screen, "Bus change", "Route buses leave at 8.");
        screen.upload(null);
        assertEquals(success.class.getName(), awaitStart(screen).getComponent().getClassName());
        assertEquals(",Route 2", screen.route);
    }

    @Test
    public void aRetryAfterARefusalSendsOnlyWhatIsPickedAgain() throws Exception {
        // After a server refusal, Route 1 is ticked again and the retry still sends it once. The
        // file picked before the refusal is not sent again, leaving both file fields empty.
        sendNotification screen = open("Transport");
        Spinner routes = screen.findViewById(R.id.nRoute);
        check(screen, routes, "Route 1");
        pick(screen, file("timetable.txt", 0));
        // A title of three spaces gets past the screen's empty-field check and reaches the server,
        // which refuses it.
        write(screen, "   ", "A message.");
        screen.upload(null);
        await(() -> error(screen).startsWith("Notification was not sent."));
        check(screen, routes, "Route 1");
        write(screen, "Bus change", "Route buses leave at 8.");
        screen.upload(null);
        awaitStart(screen);
        assertEquals(",Route 1", screen.route);
        assertEquals("", screen.fileNameData);
        assertEquals("", screen.encodedFileData);
    }

    @Test
    public void filesPickedOnAScreenLeftBehindAreNotSent() throws Exception {
        // A file picked on one instance of the screen must not be sent by a second instance. This
        // matters because encodedFiles is reached through the class, as
        // sendNotification.encodedFiles.
        pick(open("Grievance"), file("timetable.txt", 0));
        sendNotification screen = open("Grievance");
        write(screen, "Timetable", "It follows.");
        screen.upload(null);
        awaitStart(screen);
        assertEquals("", screen.encodedFileData);
    }

    @Test
    public void aRefusalFromTheServerIsShown() throws Exception {
        sendNotification screen = open("Grievance");
        pick(screen, file("timetable.txt", 0));
        write(screen, "   ", "A message.");
        screen.upload(null);
        await(() -> error(screen).length() > 0);
        // The server's reason is joined to "Notification was not sent." with no space between
        // them.
        assertEquals("Notification was not sent.Title and message are required.", error(screen));
        assertNull(next(screen));
        // the post cleared the picked files, so the list is emptied with them
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycle)).getAdapter().getItemCount());
    }

    @Test
    public void onlyThePickedFilesThatPassAreListedAndSent() throws Exception {
        // The 6 MiB file is refused with the 5MB message, both in fileError and as a toast, and is
        // left out of the list. Rewritten small under the same name it is accepted, bringing the
        // list to three.
        sendNotification screen = open("Grievance");
        pick(screen, file("timetable.txt", 0));
        pick(screen, file("map.pdf", 0));
        pick(screen, file("large.pdf", 6 * 1024 * 1024));
        assertEquals("Maximum File size allowed = 5MB", ((TextView) screen.findViewById(R.id.fileError)).getText().toString());
        assertEquals("Maximum File size allowed = 5MB", latestToast());
        RecyclerView list = screen.findViewById(R.id.recycle);
        assertEquals(2, list.getAdapter().getItemCount());
        pick(screen, file("large.pdf", 0)); // made small, the refused file can be picked again
        assertEquals(3, list.getAdapter().getItemCount());
        // A one-element array lets the anonymous observer store a result the test reads
        // afterwards. Each onChanged overwrites it, so it reflects the last notification.
        boolean[] toldOnMainThread = new boolean[1];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                toldOnMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // The first upload fails on the empty message, and all three files must still be there for
        // the second upload.
        write(screen, "Timetable", "");
        screen.upload(null);
        assertEquals("All Fields are required.", error(screen));
        write(screen, "Timetable", "See the files.");
        screen.upload(null);
        assertEquals("Notification Succesfully Sent.", awaitStart(screen).getStringExtra("text"));
        // Names and Base64 contents are each prefixed with a comma, in pick order. The expected
        // encodings use the same Base64.DEFAULT flag, which ends each one with a newline.
        assertEquals(",timetable.txt,map.pdf,large.pdf", screen.fileNameData);
        assertEquals("," + Base64.encodeToString("contents of timetable.txt".getBytes(), Base64.DEFAULT)
                + "," + Base64.encodeToString("contents of map.pdf".getBytes(), Base64.DEFAULT)
                + "," + Base64.encodeToString("contents of large.pdf".getBytes(), Base64.DEFAULT), screen.encodedFileData);
        // After a successful send, the shared file list is empty and so is the on-screen list that
        // shows it.
        assertTrue(sendNotification.encodedFiles.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue("the list's adapter is told on the main thread", toldOnMainThread[0]);
    }

    @Test
    public void noMoreThanFiveFiles() throws Exception {
        sendNotification screen = open("Grievance");
        // With no files held, showFileChooser starts a chooser. After five picks it starts nothing
        // and shows a toast instead.
        screen.showFileChooser(null);
        assertEquals(Intent.ACTION_CHOOSER, next(screen).getAction());
        for (int i = 1; i <= 5; i++) pick(screen, file("notice" + i + ".txt", 0));
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.recycle)).getAdapter().getItemCount());
        screen.showFileChooser(null);
        assertNull(next(screen));
        assertEquals("Maximum 5 files can be uploaded.", latestToast());

        // newRawUri supplies the first item and the loop adds five more, six in one result. That
        // result is refused with a toast whose text has no final period.
        ClipData six = ClipData.newRawUri("files", Uri.fromFile(file("a.txt", 0)));
        for (int i = 0; i < 5; i++) six.addItem(new ClipData.Item(Uri.fromFile(file("b" + i + ".txt", 0))));
        Intent picked = new Intent();
        picked.setClipData(six);
        sendNotification other = open("Grievance");
        other.onActivityResult(1, Activity.RESULT_OK, picked);
        assertEquals("Maximum 5 files can be uploaded", latestToast());
    }

    @Test
    public void theGrievanceThemeSetsUpTheHeader() {
        // For Grievance the header image gets a colour filter and the header shows the
        // controller's name. Both spinners are hidden for this department.
        sendNotification screen = open("Grievance");
        View header = ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0);
        assertNotNull(((ImageView) header.findViewById(R.id.headerImage)).getColorFilter());
        assertEquals("Ravi Sharma", ((TextView) header.findViewById(R.id.setcontrollerName)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.nRoute).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.nBatch).getVisibility());
    }

    @Test
    public void checkableRowsKeepEachLabelOnce() {
        ArrayList<SelectableItem> items = new ArrayList<>();
        for (String label : new String[] {"Select Route", "Route 1"}) {
            SelectableItem item = new SelectableItem();
            item.setLabel(label);
            items.add(item);
        }
        CheckableSpinnerAdapter adapter = new CheckableSpinnerAdapter(context(), 0, items);
        View placeholder = adapter.getView(0, null, null);
        assertEquals(View.INVISIBLE, placeholder.findViewById(R.id.checkbox).getVisibility());
        View row = adapter.getDropDownView(1, null, null);
        CheckBox box = row.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        // Rebinding the same row view, as happens when the dropdown reopens, must leave the box
        // checked.
        adapter.getDropDownView(1, row, null); // the dropdown reopens and binds the row again
        assertTrue(box.isChecked());
        // A fresh row for the already-checked position must not add "Route 1" a second time.
        adapter.getDropDownView(1, null, null); // a second row binds the checked item again
        assertEquals(List.of("Route 1"), adapter.selectedItems);
        // Unticking removes the label, leaving selectedItems empty.
        box.setChecked(false);
        assertEquals(List.of(), adapter.selectedItems);
    }
}
