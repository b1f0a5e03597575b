/*
 * Checks TrackStatusActivity under Robolectric, using helpers inherited from ServerTest to sign in
 * and book against the test SOAP server. The "history" extra picks the mode: with "n" the screen
 * loads the user's open bookings into a spinner and fills its fields from the chosen one, while
 * with "y" it draws the JSON given in "data". With no open booking it shows a toast and finishes.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackStatusActivityTest extends ServerTest {

    private TrackStatusActivity open(String history, String data) {
        Intent intent = new Intent().putExtra("history", history).putExtra("data", data);
        return Robolectric.buildActivity(TrackStatusActivity.class, intent).setup().get();
    }

    /**
     * Gives the resource id that the arrow's drawable was created from, which tells green and
     * black arrows apart.
     */
    private static int arrow(TrackStatusActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveTrackingListsOpenBookingsAndShowsTheChosenOne() throws Exception {
        int id = signedIn();
        book(id, "KA01AB0001", 1, "", "");
        book(id, "KA01AB0002", 0, "", "");
        TrackStatusActivity activity = open("n", null);
        Spinner spinner = activity.findViewById(R.id.sp_bookings);
        // The spinner's adapter is set asynchronously, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals(2, spinner.getCount());
        assertEquals("KA01AB0002", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(activity, R.id.tv_track_bid));
        assertEquals("KA01AB0002", text(activity, R.id.tv_track_bno));
        assertEquals("Yes", text(activity, R.id.tv_track_pick));
        assertEquals("Not decided", text(activity, R.id.tv_track_delivery));
        // A new booking holds cost 0 on the test server, which this screen shows as Not updated
        // yet.
        assertEquals("Not updated yet", text(activity, R.id.tv_track_cost));
        assertEquals(R.drawable.ic_track_arrow_black, arrow(activity, R.id.img_track_stat2));
    }

    @Test
    public void eachReachedStageTurnsGreen() throws Exception {
        // Arrows are offset by one stage: stat1=1 greens arrow 2, stat2=0 leaves arrow 3 black,
        // stat3=1 greens arrow 4 and stat4=0 leaves arrow 5 black, while arrow 1 is green as well.
        TrackStatusActivity activity = open("y", new JSONObject().put("bid", 4).put("bno", "KA01").put("pick", 1)
                .put("cost", 250).put("delivery", "Today 6 PM").put("stat1", 1).put("stat2", 0).put("stat3", 1).put("stat4", 0).toString());
        assertEquals(R.drawable.ic_track_arrow_green, arrow(activity, R.id.img_track_stat1));
        assertEquals(activity.getResources().getColor(R.color.green_color),
                ((TextView) activity.findViewById(R.id.tv_track_stat1)).getCurrentTextColor());
        assertEquals(R.drawable.ic_track_arrow_green, arrow(activity, R.id.img_track_stat2));
        assertEquals(R.drawable.ic_track_arrow_black, arrow(activity, R.id.img_track_stat3));
        assertEquals(R.drawable.ic_track_arrow_green, arrow(activity, R.id.img_track_stat4));
        assertEquals(R.drawable.ic_track_arrow_black, arrow(activity, R.id.img_track_stat5));
        assertEquals(Typeface.BOLD, ((TextView) activity.findViewById(R.id.tv_track_stat4)).getTypeface().getStyle());
        // The cost 250 is shown as 250.0, so the screen reads it as a decimal number.
        assertEquals("250.0", text(activity, R.id.tv_track_cost));
        assertEquals("Today 6 PM", text(activity, R.id.tv_track_delivery));
    }

    @Test
    public void noOpenBookingClosesTheScreen() throws Exception {
        signedIn();
        TrackStatusActivity activity = open("n", null);
        waitForToast("No Active Bookings to track.View History to see old status");
        assertTrue(activity.isFinishing());
    }
}
