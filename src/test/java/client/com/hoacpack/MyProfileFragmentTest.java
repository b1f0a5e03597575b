/*
 * Tests the profile screen, reached through MainActivity's menu with a user that
 * ServerTest.signedIn registers and saves. Profile edits pass through a confirm dialog and then
 * HoacServiceOne, and the new values are copied into HoacPrefs. A changed mobile number first
 * needs the OTP that the server recorded in smsSent. A password change clears every preference and
 * returns to sign-in, and a wrong old password or a name containing a digit is refused.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest extends ServerTest {

    private MainActivity activity;

    /**
     * signedIn must run before the activity is built, so that the profile fields are filled from
     * the saved preferences.
     */
    private void openProfile() throws Exception {
        signedIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_profile);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the old password varies; the new password and its confirmation always match, so the
     * outcome turns on the old one.
     */
    private void changePassword(String old) {
        type(activity, R.id.ed_reg_oldpass, old);
        type(activity, R.id.ed_reg_newpass, "secret2");
        type(activity, R.id.ed_reg_confirmpass, "secret2");
        activity.findViewById(R.id.btupdatePass).performClick();
        // Confirms the change in the dialog that the update button opens.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newNameAndAddressAreSavedOnTheServerAndInPrefs() throws Exception {
        openProfile();
        assertEquals("Asha Rao", ((EditText) activity.findViewById(R.id.ed_reg_Name)).getText().toString());
        assertEquals("5550100001", ((EditText) activity.findViewById(R.id.ed_reg_phone)).getText().toString());
        type(activity, R.id.ed_reg_Name, "Asha Rao Iyer");
        type(activity, R.id.ed_reg_address, "9 Pine Lane");
        activity.findViewById(R.id.btupdate).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Profile Updated");
        assertEquals("Asha Rao Iyer", prefs().getString("nameKey", null));
        assertEquals("9 Pine Lane", prefs().getString("addressKey", null));
        // The edit does not touch the uid, so it must survive the save.
        assertEquals("asha", prefs().getString("uidKey", null));
    }

    @Test
    public void newMobileIsVerifiedByOtpFirst() throws Exception {
        openProfile();
        type(activity, R.id.ed_reg_phone, "5550100009");
        activity.findViewById(R.id.btupdate).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The OTP dialog opens only after the server has sent the SMS, so the test polls until its
        // field exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_otp) != null);
        // Each smsSent entry begins with the number and a colon; lastOtp takes the entry's last
        // six characters.
        assertTrue(server.smsSent.get(0).startsWith("5550100009:"));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_otp)).setText(lastOtp());
        press(DialogInterface.BUTTON_POSITIVE);
        // The first positive press checks the code; the next press confirms the profile update.
        assertTrue(ShadowToast.showedToast("OTP VERIFIED"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Profile Updated");
        assertEquals("5550100009", prefs().getString("phoneKey", null));
    }

    @Test
    public void passwordChangeSignsOut() throws Exception {
        openProfile();
        changePassword("secret1");
        waitForToast("Password Updated.Please login again.");
        // Signing out removes every preference, not only the id.
        assertEquals(0, prefs().getAll().size());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Signs in on the server directly, bypassing the app, to confirm the new password is
        // active.
        assertEquals("success", new JSONObject(server.loginUser(
                new JSONObject().put("uid", "asha").put("pass", "secret2").toString())).getString("status_code"));
    }

    @Test
    public void wrongOldPasswordAndBadNameAreRefused() throws Exception {
        openProfile();
        changePassword("nope");
        waitForToast("Update failed.Please check your old password.");

        type(activity, R.id.ed_reg_Name, "Asha 2");
        activity.findViewById(R.id.btupdate).performClick();
        // The name check runs locally on click, so the toast is present without waiting.
        assertEquals("Please enter valid name.", ShadowToast.getTextOfLatestToast());
    }
}
