/*
 * Checks that the confirmation screen, given a user id, fetches and shows that user's latest
 * booking. With no booking, it shows a toast and closes itself.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingConfirmedActivityTest extends ServerTest {

    private BookingConfirmedActivity open(int id) {
        return Robolectric.buildActivity(BookingConfirmedActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    @Test
    public void showsTheUsersLatestBooking() throws Exception {
        int id = signedIn();
        book(id, "KA01AB0001", 1, "", "");
        // book returns the booking it sent. Its dt and time are compared with the screen below.
        JSONObject latest = book(id, "KA01AB0002", 0, "", "");
        BookingConfirmedActivity activity = open(id);
        waitFor(() -> text(activity, R.id.tv_track_bid).length() > 0);
        // The second of two bookings has id 2, so the screen must show the latest booking rather
        // than the first.
        assertEquals("2", text(activity, R.id.tv_track_bid));
        assertEquals("KA01AB0002", text(activity, R.id.tv_track_bno));
        // The booking was made with pick 0, which the screen shows as "Yes".
        assertEquals("Yes", text(activity, R.id.tv_track_pick));
        assertEquals(latest.getString("dt"), text(activity, R.id.tv_track_appdt));
        assertEquals(latest.getString("time"), text(activity, R.id.tv_track_apptime));
        assertEquals("Asha Rao", text(activity, R.id.tv_track_name));
    }

    @Test
    public void noBookingClosesTheScreen() throws Exception {
        BookingConfirmedActivity activity = open(signedIn());
        waitForToast("No Active Bookings to track.View History to see your bookings");
        // After the toast, the screen has already called finish.
        assertTrue(activity.isFinishing());
    }
}
