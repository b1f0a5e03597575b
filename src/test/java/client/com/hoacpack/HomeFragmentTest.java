/*
 * Tests the home fragment that MainActivity shows in its main container. It checks the map marker
 * and camera, the selected branch and its address, the call button's permission flow, and where
 * the book button leads depending on network state. The activity and fragment are field
 * initializers, so JUnit builds fresh ones for each test method and no state carries over. Views
 * that are filled after setup are read only after the main looper has been idled.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so the fragment is
     * attached before the next field reads it.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The cast fails if the container holds any fragment other than the home fragment after setup.
     */
    private final HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);

    @Test
    public void mapShowsTheGarageAndTheBranchItsAddress() {
        // A one-element array lets the lambda store the map, because a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        // Reading map[0] on the next line depends on this callback running before getMapAsync
        // returns; otherwise map[0] is still null and the test throws.
        home.mMapView.getMapAsync(m -> map[0] = m);
        // Index 1 means the expected marker must be the second one on the map.
        Marker marker = map[0].getMarkers().get(1);
        assertEquals("HOAC", marker.getTitle());
        // A delta of 0 requires the coordinates to be exactly equal.
        assertEquals(18.600206, marker.getPosition().latitude, 0);
        assertEquals(73.822527, marker.getPosition().longitude, 0);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(marker.getPosition(), map[0].getCamera().target);
        assertEquals(15, map[0].getCamera().zoom, 0);
        assertFalse(map[0].getUiSettings().isScrollGesturesEnabled());

        // Runs queued main-thread work so that the spinner and address show their final values
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Elm Park", ((Spinner) activity.findViewById(R.id.spbranch)).getSelectedItem());
        assertEquals("12 Sample Road, Elm Park, Springfield - 000001", ((TextView) activity.findViewById(R.id.tv_home_address)).getText().toString());
    }

    @Test
    public void callAsksForPermissionThenDials() {
        // The button must have a non-zero size and lie wholly inside the window, so a clipped or
        // collapsed button fails here instead of being clicked anyway.
        ServerTest.assertInsideWindow(activity.findViewById(R.id.bt_call));
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.bt_call).performClick();
        // Without the permissions, the click requests two permissions under request code 1, and
        // Robolectric records that request as a started activity with the permission-request
        // action.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertEquals(2, shadow.getLastRequestedPermission().requestedPermissions.length);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());

        // Granting both permissions on the application lets the second click place the call
        // instead of asking again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        activity.findViewById(R.id.bt_call).performClick();
        Intent call = shadow.getNextStartedActivity();
        // ACTION_CALL starts the call directly, while ACTION_DIAL would only open the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100000", call.getDataString());
    }

    @Test
    public void bookOpensTheFormOrTheNoInternetScreen() {
        activity.findViewById(R.id.bt_home_book).performClick();
        // The Robolectric network is active by default, so the first click opens the booking form.
        assertEquals(BookDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the default network marked inactive, the same click opens IssuesActivity with msg
        // 0, the code IssuesActivityTest pairs with the no-internet text.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        activity.findViewById(R.id.bt_home_book).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssuesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("msg", -1));
    }

    @Test
    public void lookupThatCannotFinishSoonDoesNotHoldTheScreen() throws Exception {
        // The latch holds the background task for up to 10 seconds; countDown after the click
        // releases it so the task does not outlive the test.
        CountDownLatch later = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time on a shared serial executor, so while this
        // task waits, any AsyncTask started by the click cannot run.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    later.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        long start = System.currentTimeMillis();
        // The click is timed: it must return in under 5 seconds even though the executor is
        // blocked, and it must still route to IssuesActivity.
        activity.findViewById(R.id.bt_home_book).performClick();
        long took = System.currentTimeMillis() - start;
        later.countDown();
        assertTrue("held " + took + " ms", took < 5000);
        assertEquals(IssuesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
