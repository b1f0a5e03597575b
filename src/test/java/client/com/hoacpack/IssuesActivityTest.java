/*
 * Opens IssuesActivity with each message code in the msg extra and checks the text, the image and
 * the update button it shows. It then checks that the update button opens the app's store listing.
 * Codes 0, 1 and 2 index the parallel arrays of expected images and text fragments.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssuesActivityTest {

    /**
     * The code reaches the screen only through the launching intent.
     */
    private IssuesActivity open(int msg) {
        Intent intent = new Intent().putExtra("msg", msg);
        return Robolectric.buildActivity(IssuesActivity.class, intent).setup().get();
    }

    @Test
    public void eachMessageShowsItsTextAndImage() {
        int[] images = {R.drawable.no_internet, R.drawable.no_update, R.drawable.no_server};
        // The text fragments are matched with contains, so the double space in the second one must
        // appear exactly that way in the screen's text.
        String[] texts = {"internet connection", "new  update", "Unable to reach the server"};
        for (int msg = 0; msg < 3; msg++) {
            IssuesActivity activity = open(msg);
            ImageView image = activity.findViewById(R.id.imageView);
            assertTrue(((TextView) activity.findViewById(R.id.textViewMsg)).getText().toString().contains(texts[msg]));
            assertEquals(images[msg], shadowOf(image.getDrawable()).getCreatedFromResId());
            // Only code 1 shows the update button and hides the image; codes 0 and 2 do the
            // reverse.
            assertEquals(msg == 1 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.bt_update_apk).getVisibility());
            assertEquals(msg == 1 ? View.GONE : View.VISIBLE, image.getVisibility());
        }
    }

    @Test
    public void updateButtonOpensTheStoreListing() {
        IssuesActivity activity = open(1);
        activity.findViewById(R.id.bt_update_apk).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The listing address carries this app's package name as its id.
        assertEquals("https://play.google.com/store/apps/details?id=client.com.hoacpack", next.getDataString());
    }
}
