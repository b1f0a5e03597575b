/*
 * Walks the registration form against HoacServiceOne: the username availability check, field
 * validation, the terms and confirm dialogs, and OTP verification before the account is created.
 * Success is judged by signing in on the server directly with the new credentials. A failed
 * availability check must clear any earlier positive result, so submit is refused after it.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTest {

    /**
     * Types every field, taking the confirmation as a parameter so tests can make it differ, and
     * then starts the availability check for uid; callers wait for its toast.
     */
    private RegisterActivity fill(String uid, String confirm) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.ed_reg_Name, "Ravi Kumar");
        type(activity, R.id.ed_reg_user, uid);
        type(activity, R.id.ed_reg_pass, "pass123");
        type(activity, R.id.ed_reg_confirm, confirm);
        type(activity, R.id.ed_reg_email, "ravi@example.com");
        type(activity, R.id.ed_reg_phone, "5550100002");
        type(activity, R.id.ed_reg_address, "2 Oak Road");
        activity.findViewById(R.id.btavailability).performClick();
        return activity;
    }

    /** Submit, agree to the terms and confirm: the stand-in sends an OTP and the OTP dialog opens. */
    private void submitUpToOtp(RegisterActivity activity) {
        activity.findViewById(R.id.btsubmit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // The OTP dialog is recognised by its field, because the earlier dialogs are alert dialogs
        // too.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_otp) != null);
    }

    /**
     * Checks on the server itself whether ravi with pass123 can now sign in, independent of any
     * app state.
     */
    private boolean canSignIn() throws Exception {
        return new JSONObject(server.loginUser(new JSONObject().put("uid", "ravi").put("pass", "pass123").toString()))
                .getString("status_code").equals("success");
    }

    @Test
    public void newUserRegistersWithTheTextedOtp() throws Exception {
        RegisterActivity activity = fill("ravi", "pass123");
        waitForToast("Username available.");
        submitUpToOtp(activity);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_otp)).setText(lastOtp());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("OTP VERIFIED"));
        waitForToast("Registered successfully");
        assertTrue(activity.isFinishing());
        assertTrue(canSignIn());
    }

    @Test
    public void wrongOtpRegistersNobody() throws Exception {
        RegisterActivity activity = fill("ravi", "pass123");
        waitForToast("Username available.");
        submitUpToOtp(activity);
        // Chooses a six-digit code that is certain to differ from the one sent.
        String wrong = lastOtp().equals("000000") ? "111111" : "000000";
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_otp)).setText(wrong);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OTP NOT MATCHED.", ShadowToast.getTextOfLatestToast());
        // A mismatched code must not create the account.
        assertTrue(!canSignIn());
    }

    @Test
    public void takenUsernameBlocksSubmit() throws Exception {
        // Registering the name on the server first makes the check report it as taken, and submit
        // then refuses.
        register("ravi", "other");
        RegisterActivity activity = fill("ravi", "pass123");
        waitForToast("Username not available.");
        activity.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please check username availability.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formErrorsAreNamed() {
        RegisterActivity activity = fill("ravi", "pass999");
        waitForToast("Username available.");
        activity.findViewById(R.id.btsubmit).performClick();
        // The confirmation pass999 differs from pass123, so the match check fails.
        assertEquals("Please confirm password.", ShadowToast.getTextOfLatestToast());

        // The confirmation is still wrong here, yet the mandatory-field message appears, so empty
        // fields are checked before the password match.
        type(activity, R.id.ed_reg_address, "");
        activity.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter mandatory fields.", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.ed_reg_address, "2 Oak Road");
        type(activity, R.id.ed_reg_confirm, "pass123");
        // The confirmation now matches the old password, not the new one, so the match is
        // evaluated again on every submit.
        type(activity, R.id.ed_reg_pass, "pass456");
        activity.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please confirm password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCheckKeepsNoEarlierAvailability() {
        RegisterActivity activity = fill("ravi", "pass123");
        waitForToast("Username available.");
        // With the server stopped, the next availability check fails and shows the network
        // snackbar.
        stopServer();
        type(activity, R.id.ed_reg_user, "ravi2");
        activity.findViewById(R.id.btavailability).performClick();
        waitForSnackbar(activity, "Network problem.Please try again later.");
        activity.findViewById(R.id.btsubmit).performClick();
        // The earlier "available" result for ravi must not carry over to ravi2.
        assertEquals("Please check username availability.", ShadowToast.getTextOfLatestToast());
    }
}
