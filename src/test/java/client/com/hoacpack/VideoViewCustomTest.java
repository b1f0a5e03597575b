/*
 * Checks that VideoViewCustom measures to the size given to setDimensions whatever the parent
 * asks: an EXACTLY 100 width and an AT_MOST 900 height still measure as 320 by 240.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewCustomTest {

    @Test
    public void measuresTheSetDimensionsWhateverTheParentAsks() {
        VideoViewCustom view = new VideoViewCustom(RuntimeEnvironment.getApplication());
        view.setDimensions(320, 240);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(240, view.getMeasuredHeight());
    }
}
