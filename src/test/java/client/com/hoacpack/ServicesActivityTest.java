/*
 * Drives ServicesActivity's form under Robolectric: ticked boxes and typed text, then the check
 * button, must finish with RESULT_OK and a "result" extra of one line per ticked service, while
 * cancel finishes with RESULT_CANCELED.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesActivityTest {

    @Test
    public void checkReturnsTheTickedServicesAsLines() {
        ServicesActivity activity = Robolectric.buildActivity(ServicesActivity.class).setup().get();
        ServerTest.assertInsideWindow(activity.findViewById(R.id.check));
        ((CheckBox) activity.findViewById(R.id.cbpon)).setChecked(true);
        // Ticking cbpon must reveal the edoilqry field, whose text then becomes the last part of
        // the oil change line.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edoilqry).getVisibility());
        ((EditText) activity.findViewById(R.id.edoilqry)).setText("Leaking");
        ((CheckBox) activity.findViewById(R.id.cbfootrestRR)).setChecked(true);

        ListView list = activity.findViewById(R.id.listViewMain);
        // Measuring and laying out the list by hand at 480 by 4000 pixels gives it real row views,
        // so getChildAt(1) finds the second row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.getChildAt(1);
        ((CheckBox) row.findViewById(R.id.CheckBox01)).setChecked(true);
        ((CheckBox) row.findViewById(R.id.CheckBox02)).setChecked(true);
        ((EditText) row.findViewById(R.id.edproblems)).setText("Loose");

        activity.findViewById(R.id.check).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Each line is a service name followed by '#'-separated parts, with '-' for an empty one:
        // cbpon and its text give the first line, cbfootrestRR the second, and row 1's two boxes
        // and its text the third.
        assertEquals("Oil change#Pon#-#Leaking\nFoot Rest#RR,#-#-\nFront Brake Cable#RI#FR#Loose\n",
                shadow.getResultIntent().getStringExtra("result"));
    }

    @Test
    public void cancelGivesNoResult() {
        ServicesActivity activity = Robolectric.buildActivity(ServicesActivity.class).setup().get();
        activity.findViewById(R.id.btcancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
