package com.ks.apratikriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.apratikriya.controller.controllerDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerDashboardTest extends AppTest {

    @Test
    public void showsTheControllersComplaintsAndCounters() throws Exception {
        controllerDashboard dashboard = Robolectric.buildActivity(controllerDashboard.class,
                controllerIntent(controllerDashboard.class, "ravi.sharma", "Grievance")).setup().get();
        LinearLayout cards = dashboard.findViewById(R.id.controllerDashboard);
        TextView done = dashboard.findViewById(R.id.DoneCount);
        advance(1000);
        await(() -> cards.getChildCount() == 2 && done.getText().length() > 0);
        assertEquals("SOS", texts(cards.getChildAt(0)).get(0));
        assertEquals("Pothole", texts(cards.getChildAt(1)).get(0));
        assertEquals("2", ((TextView) dashboard.findViewById(R.id.issueCount)).getText().toString());
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.progressCount)).getText().toString());
        assertEquals("3", done.getText().toString());
    }
}
