/*
 * Drives the password reset flow against the test server. sendOtpTo enters a username, presses
 * Send and accepts the confirmation dialog. verify waits for the button to read VERIFY and enters
 * either the OTP the server issued or a different one. A correct OTP swaps card1 for card2, where
 * the new password is set, and signIn then checks the result against the server's login.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends ServerTest {

    private ForgotPasswordActivity activity;

    private void sendOtpTo(String uid) {
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.ed_forgot_user, uid);
        activity.findViewById(R.id.bt_verify_otp).performClick();
        // Sending the OTP first asks for confirmation in a dialog, which this press accepts.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private String button() {
        return ((Button) activity.findViewById(R.id.bt_verify_otp)).getText().toString();
    }

    private void verify(boolean right) {
        // The button label turns to "VERIFY" only after the server accepts the send.
        waitFor(() -> button().equals("VERIFY"));
        String otp = lastOtp();
        // A wrong code must differ from the real one: it is "000000", unless that is the real
        // code, in which case it is "111111".
        type(activity, R.id.ed_forgot_otp, right ? otp : otp.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.bt_verify_otp).performClick();
    }

    /**
     * Calls the server's loginUser directly and returns only its status_code.
     */
    private String signIn(String pass) throws Exception {
        return new JSONObject(server.loginUser(new JSONObject().put("uid", "asha").put("pass", pass).toString()))
                .getString("status_code");
    }

    @Test
    public void textedOtpSetsANewPassword() throws Exception {
        register("asha", "old1");
        sendOtpTo("asha");
        verify(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ed_forgot_otp).getVisibility());
        // card2 appears asynchronously after verification, and card1 is hidden by then.
        waitFor(() -> activity.findViewById(R.id.card2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.card1).getVisibility());
        type(activity, R.id.ed_forgot_newpass, "new2");
        type(activity, R.id.ed_forgot_confirmpass, "new2");
        activity.findViewById(R.id.btupdatePass).performClick();
        waitForToast("Password updated.");
        assertTrue(activity.isFinishing());
        // After the reset, only the new password signs in.
        assertEquals("success", signIn("new2"));
        assertEquals("failed", signIn("old1"));
    }

    @Test
    public void unknownUserAndWrongOtpShowTheServersMessage() throws Exception {
        sendOtpTo("nobody");
        waitForToast("User not found.");
        // For an unknown user, the button keeps its "Send OTP" label.
        assertEquals("Send OTP", button());

        register("asha", "old1");
        sendOtpTo("asha");
        verify(false);
        waitForToast("Invalid OTP.");
        // A wrong OTP leaves the user on card1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card1).getVisibility());
    }

    @Test
    public void emptyUsernameAndDifferentPasswordsAreRefused() {
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        activity.findViewById(R.id.bt_verify_otp).performClick();
        assertEquals("Please enter valid username", ShadowToast.getTextOfLatestToast());

        // The password check runs without any OTP: differing entries are refused at once.
        type(activity, R.id.ed_forgot_newpass, "new2");
        type(activity, R.id.ed_forgot_confirmpass, "new3");
        activity.findViewById(R.id.btupdatePass).performClick();
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
    }
}
