/*
 * Tests the History screen reached through MainActivity's menu. It lists the signed-in user's
 * bookings by date, a row opens ViewHistoryDetailsActivity, and that screen's track button opens
 * TrackStatusActivity for the booking. It also covers the empty case, recreation of MainActivity,
 * and a service row with no note.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest extends ServerTest {

    /**
     * The looper is idled so the History fragment is committed and its list exists before the test
     * looks for it.
     */
    private MainActivity openHistory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rowOpensTheBookingAndItsStatus() throws Exception {
        // The booking has pick 1 and a single service row with four '#'-separated fields.
        JSONObject booking = book(signedIn(), "KA01AB0001", 1, "", "Battery#Repair#Change#Weak\n");
        MainActivity activity = openHistory();
        ListView list = activity.findViewById(R.id.list_history);
        waitFor(() -> list.getAdapter() != null);
        // Each list item is a booking's date string.
        assertEquals(booking.getString("dt"), list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        ViewHistoryDetailsActivity screen = Robolectric.buildActivity(ViewHistoryDetailsActivity.class, details).setup().get();
        assertEquals("1", text(screen, R.id.ed_reg_bid));
        assertEquals("KA01AB0001", text(screen, R.id.edvehicle));
        assertEquals("KTM RC 200", text(screen, R.id.ed_reg_bname));
        assertEquals("1200", text(screen, R.id.edKm));
        assertEquals("1 Elm Street", text(screen, R.id.ed_reg_address));
        // With no problem text, the screen shows " Not mentioned", including its leading space.
        assertEquals(" Not mentioned", text(screen, R.id.tvShortproblems));
        assertEquals("Not updated yet", text(screen, R.id.tv_reg_cost));
        // One service gives two table rows.
        assertEquals(2, ((TableLayout) screen.findViewById(R.id.tableLayoutservices)).getChildCount());

        screen.findViewById(R.id.bttrackservice).performClick();
        Intent track = shadowOf(screen).getNextStartedActivity();
        // The details screen passes "y", unlike the menu's "n". With "y", the booking spinner is
        // hidden and the chosen booking is shown directly.
        assertEquals("y", track.getStringExtra("history"));
        TrackStatusActivity status = Robolectric.buildActivity(TrackStatusActivity.class, track).setup().get();
        assertEquals(View.GONE, status.findViewById(R.id.sp_bookings).getVisibility());
        assertEquals("KA01AB0001", text(status, R.id.tv_track_bno));
        // The booking was made with pick 1, which the status screen shows as "No".
        assertEquals("No", text(status, R.id.tv_track_pick));
    }

    @Test
    public void userWithoutBookingsIsTold() throws Exception {
        signedIn();
        openHistory();
        waitForToast("No history to show");
    }

    @Test
    public void recreatedHistoryStillShowsTheSignedInUsersBookings() throws Exception {
        JSONObject booking = book(signedIn(), "KA01AB0001", 1, "", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_history);
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, MainActivity does not add Home again, so the restored History fragment
        // must still load the signed-in user's bookings.
        controller.recreate();
        ListView list = controller.get().findViewById(R.id.list_history);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(booking.getString("dt"), list.getAdapter().getItem(0));
    }

    @Test
    public void serviceWithoutANoteStillOpensItsDetails() throws Exception {
        // The fourth field, the note, is empty, leaving the service line ending in "#".
        book(signedIn(), "KA01AB0001", 1, "", "Battery#Repair#Change#\n");
        MainActivity activity = openHistory();
        ListView list = activity.findViewById(R.id.list_history);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        ViewHistoryDetailsActivity screen = Robolectric.buildActivity(ViewHistoryDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TableLayout table = screen.findViewById(R.id.tableLayoutservices);
        assertEquals(2, table.getChildCount());
        // Cell 4 of the service row holds the note, and it stays empty without breaking the
        // screen.
        assertEquals("", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(4)).getText().toString());
    }
}
