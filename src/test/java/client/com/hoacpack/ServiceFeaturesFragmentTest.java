/*
 * Checks under Robolectric that choosing the service-features menu item in MainActivity makes its
 * ImageSwitcher step to the next drawable every 2.5 seconds, and that choosing home stops the
 * stepping. Time only moves on when the test idles the main looper.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceFeaturesFragmentTest {

    /** The images in the switcher's two views (which one shows is the switcher's own affair). */
    private static List<Integer> images(ImageSwitcher switcher) {
        return Arrays.asList(shadowOf(((ImageView) switcher.getChildAt(0)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) switcher.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void imagesMoveOnEveryTwoAndAHalfSecondsUntilLeft() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_service_features);
        shadowOf(Looper.getMainLooper()).idle();
        ImageSwitcher switcher = activity.findViewById(R.id.imageSwitcher);
        // The sequence begins at ic_2 and wraps from ic_6 through ic_1 back to ic_2, so the end of
        // the cycle is covered; contains() passes whichever of the switcher's two children holds
        // the image.
        int[] order = {R.drawable.ic_2, R.drawable.ic_3, R.drawable.ic_4, R.drawable.ic_5, R.drawable.ic_6, R.drawable.ic_1, R.drawable.ic_2};
        for (int image : order) {
            assertTrue(images(switcher).contains(image));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        }

        shadowOf(activity).clickMenuItem(R.id.menu_home);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> last = images(switcher);
        // Ten seconds spans four periods, so an unchanged pair shows that no step runs after
        // leaving the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(last, images(switcher));
    }
}
