/*
 * Tests the enquiry form that the main screen's menu opens. fill types the four fields and sends,
 * and each test checks either the server's recorded enquiries or the refusal toast.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnquiryFragmentTest extends ServerTest {

    /**
     * The looper is idled after the menu click so that the fragment transaction commits before its
     * views are looked up.
     */
    private MainActivity fill(String phone, String query) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_enquiry);
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.ed_reg_Name, "Asha Rao");
        type(activity, R.id.ed_reg_email, "asha@example.com");
        type(activity, R.id.ed_reg_phone, phone);
        type(activity, R.id.ed_reg_enquiry, query);
        activity.findViewById(R.id.bt_enquiry).performClick();
        return activity;
    }

    @Test
    public void enquiryReachesTheServer() {
        fill("5550100001", "Is Sunday open?");
        waitForToast("Enquiry submitted succesfully.We will reply you soon.Thank you !!");
        // The server records each enquiry as one text, with Name, Email, Phone and Query on
        // separate lines.
        assertEquals("Name: Asha Rao\nEmail: asha@example.com\nPhone: 5550100001\nQuery: Is Sunday open?", server.enquiries.get(0));
    }

    @Test
    public void emptyQueryAndShortPhoneAreRefused() {
        fill("5550100001", "");
        assertEquals("Please enter mandatory fields.", ShadowToast.getTextOfLatestToast());
        // A 9-digit phone is refused while a 10-digit one is accepted. Neither refused attempt
        // reaches the server.
        fill("555010000", "Is Sunday open?");
        assertEquals("Please enter valid mobile.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.enquiries.size());
    }

    @Test
    public void failedSendAfterASentOneIsReportedAsFailed() {
        // The same screen sends again after a success, with the server stopped, to check that the
        // second result replaces the first.
        MainActivity activity = fill("5550100001", "Is Sunday open?");
        waitForToast("Enquiry submitted succesfully.We will reply you soon.Thank you !!");
        stopServer();
        activity.findViewById(R.id.bt_enquiry).performClick();
        waitForToast("Enquiry submission failed.Please try again later.");
    }
}
