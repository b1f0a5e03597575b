package client.com.hoacpack;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.xml.ws.Endpoint;

import hoacpack.HoacServiceOne;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the tests that talk to the server stand-in: publishes it on a free localhost port. */
public abstract class ServerTest {

    protected HoacServiceOne server;
    private Endpoint endpoint;

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new HoacServiceOne();
        endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/HoacServer/HoacServiceOne", server);
        Settings.ip = "http://localhost:" + port + "/HoacServer/";
    }

    @After
    public void stopServer() {
        if (endpoint != null) {
            endpoint.stop();
            endpoint = null;
        }
    }

    /** Registers a user in the stand-in and returns the id it got. */
    protected int register(String uid, String pass) throws Exception {
        server.registerUser(new JSONObject().put("name", "Asha Rao").put("uid", uid).put("pass", pass)
                .put("email", "asha@example.com").put("mob", "5550100001").put("address", "1 Elm Street").toString());
        return new JSONObject(server.loginUser(new JSONObject().put("uid", uid).put("pass", pass).toString())).getInt("id");
    }

    /** Registers "asha" in the stand-in and saves her in HoacPrefs as signing in does; returns her id. */
    protected int signedIn() throws Exception {
        int id = register("asha", "secret1");
        prefs().edit().putInt("idKey", id).putString("nameKey", "Asha Rao").putString("phoneKey", "5550100001")
                .putString("emailKey", "asha@example.com").putString("addressKey", "1 Elm Street")
                .putString("uidKey", "asha").commit();
        return id;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HoacPrefs", Context.MODE_PRIVATE);
    }

    /** Books a slot for that user straight on the stand-in, as BookDetailsActivity would. */
    protected JSONObject book(int id, String bno, int pick, String sprb, String service) throws Exception {
        JSONObject chart = new JSONObject(server.getDateChart("{\"seldt\":\"-\"}"));
        JSONObject booking = new JSONObject().put("id", id).put("name", "Asha Rao").put("mob", "5550100001")
                .put("email", "asha@example.com").put("bmodel", "KTM").put("bname", "KTM RC 200")
                .put("dt", chart.getJSONArray("array").getJSONObject(0).getString("fulldt"))
                .put("time", chart.getJSONArray("arrayslot").getJSONObject(0).getString("slot")).put("km", "1200")
                .put("bno", bno).put("color", "Gold").put("address", "1 Elm Street").put("sprb", sprb)
                .put("service", service).put("pick", pick).put("lat", 0).put("lon", 0);
        server.bookappointment(booking.toString());
        return booking;
    }

    /** Types into a field as a user does: these screens check a field only while it has focus. */
    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** The text a view of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog on top and lets its handler run. */
    public static AlertDialog press(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Lays the window out and checks that the view lies whole inside it, where a person can see and tap it. */
    public static void assertInsideWindow(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue("x " + at[0] + ", width " + view.getWidth() + " in " + window.getWidth(),
                view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= window.getWidth());
        assertTrue("y " + at[1] + ", height " + view.getHeight() + " in " + window.getHeight(),
                view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight());
    }

    /** Waits until a toast with that text has shown. */
    public static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Waits until the screen shows a snackbar with that text. */
    public static void waitForSnackbar(Activity activity, String text) {
        waitFor(() -> {
            TextView shown = activity.findViewById(android.support.design.R.id.snackbar_text);
            return shown != null && shown.getText().toString().equals(text);
        });
    }

    /** The OTP in the last SMS that the stand-in sent. */
    protected String lastOtp() {
        String sms = server.smsSent.get(server.smsSent.size() - 1);
        return sms.substring(sms.length() - 6);
    }

    /** Lets AsyncTasks finish and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
