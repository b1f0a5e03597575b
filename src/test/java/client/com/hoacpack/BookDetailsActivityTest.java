/*
 * Robolectric tests that drive the appointment booking screen against the in-process server that
 * ServerTest exposes as server. open signs in, taps Book on the home screen, builds
 * BookDetailsActivity from the intent that tap started, and waits for the date chart to load. Each
 * test then compares the screen with the server's own date chart, and after a booking, with the
 * server's history and remaining slots. The last test stops the server first to check the screen
 * with no chart.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest extends ServerTest {

    /**
     * Both fields are set by open. id holds the value signedIn returns and is compared with the id
     * passed to the confirmation screen.
     */
    private BookDetailsActivity activity;
    private int id;

    private void open() throws Exception {
        id = signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_home_book).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        activity = Robolectric.buildActivity(BookDetailsActivity.class, book).setup().get();
        // The date chart arrives asynchronously, and the selected-date text stays empty until it
        // does.
        waitFor(() -> text(R.id.tvselecteddt).length() > 0);
    }

    private String text(int id) {
        return text(activity, id);
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private void select(int spinnerId, int position) {
        spinner(spinnerId).setSelection(position);
        // Idling the main looper lets the spinner's selection listener run before the test asserts
        // on what it changed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the server directly for a day's slot array, so the test can check which slots remain
     * after a booking.
     */
    private JSONArray chart(String date) throws Exception {
        return new JSONObject(server.getDateChart(new JSONObject().put("seldt", date).toString())).getJSONArray("arrayslot");
    }

    @Test
    public void bookingReachesTheServerAndTakesItsSlot() throws Exception {
        open();
        assertEquals("Asha Rao", text(R.id.ed_reg_Name));
        assertEquals("5550100001", text(R.id.ed_reg_phone));
        assertEquals("asha@example.com", text(R.id.ed_reg_email));
        assertEquals("1 Elm Street", text(R.id.radiobookoldaddress));
        // Sending "-" as seldt returns the list of days. Entry 0 is the default selected day and
        // entry 5 supplies the tvsun label.
        JSONArray dates = new JSONObject(server.getDateChart("{\"seldt\":\"-\"}")).getJSONArray("array");
        assertEquals(dates.getJSONObject(0).getString("fulldt"), text(R.id.tvselecteddt));
        assertEquals(dates.getJSONObject(5).getString("semidt"), text(R.id.tvsun));
        // Six slots are expected for the default day, before any booking.
        assertEquals(6, spinner(R.id.spSlot).getCount());

        activity.findViewById(R.id.tvwed).performClick();
        // Clicking tvwed should select entry 1 of the same day list.
        String day = dates.getJSONObject(1).getString("fulldt");
        assertEquals(day, text(R.id.tvselecteddt));
        // Changing the day fetches its slots while a progress dialog shows, so the test waits for
        // the dialog to close before continuing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Model position 3 fills the name spinner, with "KTM Duke 200" first. The address layout
        // stays hidden until pick-up is chosen.
        select(R.id.spVehicleModel, 3);
        assertEquals("KTM Duke 200", spinner(R.id.spVehicleName).getItemAtPosition(0));
        assertEquals(View.GONE, activity.findViewById(R.id.AddressLayout).getVisibility());
        select(R.id.spPickornot, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.AddressLayout).getVisibility());

        activity.findViewById(R.id.btservices).performClick();
        Intent services = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServicesActivity.class.getName(), services.getComponent().getClassName());
        // The result string has one service per line, with fields split by '#'. Two services
        // produce three table rows, so the table holds one row beyond the services.
        shadowOf(activity).receiveResult(services, Activity.RESULT_OK,
                new Intent().putExtra("result", "Oil change#Pon#-#-\nBattery#Repair#Change#Weak\n"));
        assertEquals(3, ((TableLayout) activity.findViewById(R.id.tableLayoutservices)).getChildCount());

        type(activity, R.id.edvehicle, "KA01AB1234");
        select(R.id.spSlot, 2);
        String slot = (String) spinner(R.id.spSlot).getSelectedItem();
        activity.findViewById(R.id.bt_appointment_book).performClick();
        // Booking goes through two dialogs in turn, and both must be accepted before the request
        // is sent.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        Intent confirmed = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingConfirmedActivity.class.getName(), confirmed.getComponent().getClassName());
        assertEquals(id, confirmed.getIntExtra("id", 0));

        JSONObject booking = new JSONObject(server.getMyHistory("{\"id\":" + id + "}")).getJSONArray("array").getJSONObject(0);
        assertEquals("KA01AB1234", booking.getString("bno"));
        assertEquals("KTM Duke 200", booking.getString("bname"));
        assertEquals(day, booking.getString("dt"));
        // The pick-up option at position 0 was chosen, and it is stored as pick 0.
        assertEquals(0, booking.getInt("pick"));
        assertEquals("1 Elm Street", booking.getString("address"));
        assertEquals("Silver", booking.getString("color"));
        assertTrue(booking.getString("service").startsWith("Oil change#Pon"));
        // The booked slot leaves the day's chart: the 6 slots seen at first drop to 5.
        assertFalse(chart(day).toString().contains(slot));
        assertEquals(5, chart(day).length());
    }

    @Test
    public void ratesAndMapAddressOpenTheirScreens() throws Exception {
        open();
        activity.findViewById(R.id.tv_view_rates).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With GPS enabled, choosing a map address goes on to the place picker, whose simulated
        // result fills the new-address field.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.radiobookMapaddress).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 18.6).putExtra(PlacePicker.EXTRA_LONGITUDE, 73.8)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "5 Market Road"));
        EditText address = activity.findViewById(R.id.edbook_newaddress);
        assertEquals("5 Market Road", address.getText().toString());
        assertEquals(View.VISIBLE, address.getVisibility());
    }

    @Test
    public void missingFieldsAndFullDatesAreRefused() throws Exception {
        open();
        activity.findViewById(R.id.bt_appointment_book).performClick();
        // Nothing has been typed yet, so the first check, for mandatory fields, refuses the
        // booking.
        assertEquals("Please enter mandatory fields.", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edvehicle, "KA01AB1234");
        activity.findViewById(R.id.radiobooknewaddress).performClick();
        activity.findViewById(R.id.bt_appointment_book).performClick();
        // The new-address option with an empty address field fails its own check.
        assertEquals("Please enter valid address.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.radiobookoldaddress).performClick();
        String day = new JSONObject(server.getDateChart("{\"seldt\":\"-\"}")).getJSONArray("array").getJSONObject(2).getString("fulldt");
        JSONArray slots = chart(day);
        // Every slot of day entry 2 is booked for another user (id 99), so no slot is left when
        // the screen asks for that day.
        for (int i = 0; i < slots.length(); i++) {
            server.bookappointment(new JSONObject().put("id", 99).put("name", "X").put("mob", "5550100003").put("email", "")
                    .put("bmodel", "Hero").put("bname", "Hero Dash").put("dt", day).put("time", slots.getJSONObject(i).getString("slot"))
                    .put("km", "").put("bno", "X" + i).put("color", "Gold").put("address", "").put("sprb", "").put("service", "")
                    .put("pick", 1).put("lat", 0).put("lon", 0).toString());
        }
        activity.findViewById(R.id.tvthu).performClick();
        // A full day shows "No bookings left" as the selected slot, and booking is then refused.
        waitFor(() -> "No bookings left".equals(spinner(R.id.spSlot).getSelectedItem()));
        activity.findViewById(R.id.bt_appointment_book).performClick();
        assertEquals("No bookings left.Please select other date.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutADateChartDaysAndConfirmDoNothing() throws Exception {
        signedIn();
        // The server is stopped before the screen is built, so no date chart arrives. Day clicks
        // then select nothing, and booking gets the same refusal as a full day.
        stopServer();
        activity = Robolectric.buildActivity(BookDetailsActivity.class).setup().get();
        waitForSnackbar(activity, "Network problem.Please try again later.");
        activity.findViewById(R.id.tvwed).performClick();
        assertEquals("", text(R.id.tvselecteddt));

        type(activity, R.id.edvehicle, "KA01AB1234");
        activity.findViewById(R.id.bt_appointment_book).performClick();
        assertEquals("No bookings left.Please select other date.", ShadowToast.getTextOfLatestToast());
    }
}
