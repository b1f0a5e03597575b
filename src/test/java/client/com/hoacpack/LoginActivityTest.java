/*
 * Exercises sign-in against HoacServiceOne. A correct password writes the user's fields to
 * HoacPrefs and opens MainActivity, a wrong one shows a message, and empty fields are refused
 * before any request. A saved idKey skips the form, and a history extra sends the user to tracking
 * instead. Users are created through ServerTest.register, whose fixed profile values are the ones
 * the saved-field assertions expect.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    /**
     * Fills both fields and clicks sign-in; the request completes in the background, so callers
     * must wait for its outcome.
     */
    private LoginActivity signIn(String uid, String pass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_login_user)).setText(uid);
        ((EditText) activity.findViewById(R.id.ed_login_pass)).setText(pass);
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordSavesTheUserAndOpensTheMainScreen() throws Exception {
        int id = register("asha", "secret1");
        LoginActivity activity = signIn("asha", "secret1");
        // Finishing the activity marks the success path, and waiting for it gives the background
        // request time to write the preferences.
        waitFor(activity::isFinishing);
        // getInt returns the default 0 when no id was saved, the value the wrong-password test
        // checks for.
        assertEquals(id, prefs().getInt("idKey", 0));
        assertEquals("Asha Rao", prefs().getString("nameKey", null));
        assertEquals("5550100001", prefs().getString("phoneKey", null));
        assertEquals("asha@example.com", prefs().getString("emailKey", null));
        assertEquals("1 Elm Street", prefs().getString("addressKey", null));
        assertEquals("asha", prefs().getString("uidKey", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSavesNothing() throws Exception {
        register("asha", "secret1");
        signIn("asha", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
        // Nothing was saved, so idKey still reads its default.
        assertEquals(0, prefs().getInt("idKey", 0));
    }

    @Test
    public void emptyFieldSendsNothing() {
        signIn("asha", "");
        // Validation runs synchronously on click, so the toast is already shown and no dialog has
        // been opened.
        assertEquals("Please enter mandatory fields.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedUserSkipsTheFormAndAHistoryExtraOpensTracking() {
        // commit writes synchronously, so the activity built on the next line already sees the
        // saved id.
        prefs().edit().putInt("idKey", 7).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The history value must reach TrackStatusActivity unchanged.
        Intent fromNotice = new Intent().putExtra("history", "n");
        activity = Robolectric.buildActivity(LoginActivity.class, fromNotice).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n", next.getStringExtra("history"));
    }

    @Test
    public void linksOpenRegistrationAndPasswordReset() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.bt_login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.bt_login_forgot).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
