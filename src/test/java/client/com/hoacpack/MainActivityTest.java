/*
 * Clicks each navigation menu entry of MainActivity with a saved user and checks which fragment
 * fills the main container. The tracking entry instead starts TrackStatusActivity with the history
 * extra n. HistoryFragment must also receive the saved id as myID.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void eachEntryShowsItsScreen() {
        // The saved id 7 is the value HistoryFragment is expected to hold as myID.
        prefs().edit().putInt("idKey", 7).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof HomeFragment);
        // items and screens are parallel arrays; ending on the home entry checks that the screen
        // can switch back to where it started.
        int[] items = {R.id.menu_service_features, R.id.menu_history, R.id.menu_enquiry, R.id.menu_profile, R.id.menu_home};
        Class<?>[] screens = {ServiceFeaturesFragment.class, HistoryFragment.class, EnquiryFragment.class,
                MyProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // Fragment transactions are committed asynchronously, so the looper is idled before
            // the container is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shown(activity).getClass());
            if (screens[i] == HistoryFragment.class) {
                assertEquals(7, ((HistoryFragment) shown(activity)).myID);
            }
        }
        shadowOf(activity).clickMenuItem(R.id.menu_track);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n", next.getStringExtra("history"));
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
