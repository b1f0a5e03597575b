/*
 * Opens the offer screen with a message in the msg_offer extra, checks the message and the toolbar
 * title, then taps the toolbar's navigation button and expects the activity to finish.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffersNotificationActivityTest {

    @Test
    public void showsTheOfferAndUpCloses() {
        OffersNotificationActivity activity = Robolectric.buildActivity(OffersNotificationActivity.class,
                new Intent().putExtra("msg_offer", "20% off this week")).setup().get();
        assertEquals("20% off this week", ((TextView) activity.findViewById(R.id.tv_offer_msg)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("SUNRISE MOTOR GARAGE", toolbar.getTitle().toString());
        // The navigation button is found by type among the toolbar's children rather than by id,
        // so every ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
