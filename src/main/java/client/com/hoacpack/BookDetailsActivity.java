/*
 * Runs the appointment-booking screen: it fills the vehicle, pick-up, problem and slot pickers,
 * checks the customer's entries as they are typed, and sends the booking to a SOAP web service. On
 * creation it asks the service for the date chart. Each reply fills six day labels and the slot
 * spinner, and tapping a day asks again for that date. Every request goes through LongTask, which
 * reads the shared fields INPUT, METHOD_NAME, PARAMETER_NAME and serviceName, so callers set those
 * before executing it. Booking runs from the confirm button to the terms dialog, the confirm
 * dialog and callBoking, then opens the confirmation screen on a success reply.
 */
package client.com.hoacpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements TextWatcher itself so one callback validates name, email and mobile; onTextChanged
 * tells the three fields apart by which one holds focus.
 */
public class BookDetailsActivity extends AppCompatActivity implements TextWatcher {

    private Toolbar mToolbar;
    private Context context;

    private Button btconfirmbook, btservices;
    private Spinner spinnerModel, spinnerName, spinnerSlot, spinnerPickNot;
    private RadioButton radioButtonOldAdd, radioButtonNewAdd, radioButtonMapAdd;
    /**
     * The checked tier button's text is what callBoking sends under the "color" key.
     */
    private RadioButton radioButtonSilver, radioButtonGold, radioButtonPlatinum;

    private EditText edName, edMobile, edEmail, edvehicleNo, edColor, edKm, edAddress;
    private MultiAutoCompleteTextView edsprb_multiview;
    private TableLayout table_layout;
    private LinearLayout addlayout;
    //date text view
    private TextView textViewTue, textViewWed, textViewThur, textViewFri, textViewSat, textViewSun, textViewseldt, textViewRates;
    /**
     * The six day labels in display order; index 0 to 5 matches both listalldates and the position
     * passed to setColorDate.
     */
    private TextView[] tvalldays;

    // lists to fill adapters
    private ArrayList<String> listModel, listProblems, listSlot, listalldates, listPick, listNames;
    private ArrayAdapter<String> multiadapter;

    //boolean value to check empty or invalid fields
    private boolean mobileflag, emailflag, addressflag, nameflag;
    /**
     * Raw text returned by ServicesActivity; it is sent unchanged as "service" and, when not
     * empty, drawn as a table by BuildTable.
     */
    private String serviceSelected = "";

    //progress dialog
    private ProgressDialog progressDialog;

    //place picker from google
    private static final int PLACE_PICKER_FLAG = 1;
    private PlacePicker.IntentBuilder builder;
    /**
     * Zero in both means no map point. Only a place picker result sets them, and the old and new
     * address radios put them back to zero.
     */
    private double lat = 0, lon = 0;

    //webservice
    private String NAMESPACE = "http://hoacpack/";
    /**
     * Request state shared with LongTask: callers set INPUT, METHOD_NAME, PARAMETER_NAME and
     * serviceName, onPreExecute derives URL and SOAP_ACTION from serviceName, and the reply text
     * lands in resp.
     */
    private String URL = "";
    private String SOAP_ACTION = "HoacServiceOne";
    private String serviceName = "";
    private String METHOD_NAME;
    private String PARAMETER_NAME;
    private Object INPUT;
    private Object SERVER_OUTPUT;
    private String resp;
    // shared preferences
    private SharedPreferences sharedpreferences;
    /**
     * Name of the private preference file; the key constants below name the saved entries that
     * loadPrefs reads.
     */
    public static final String MyPREFERENCES = "HoacPrefs";
    public static final String prefName = "nameKey";
    public static final String prefAddress = "addressKey";
    public static final String prefEmail = "emailKey";
    public static final String prefPhone = "phoneKey";
    public static final String prefId = "idKey";
    public static final String prefUid = "uidKey";
    /**
     * A uid of "guest" makes getcalender show a single "guest" slot instead of the server's slots;
     * id_user is sent as "id" in the booking.
     */
    private String uid = "";
    private int id_user = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);
        progressDialog = new ProgressDialog(this);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Start valid so an untouched field does not block booking.
        addressflag = true;
        mobileflag = true;
        emailflag = true;
        nameflag = true;

        //initialize toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Kept so listeners and dialogs built later can use this activity as their context.
        context = this;
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Book Appointment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow just closes this screen.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //get all spinner references
        spinnerModel = (Spinner) findViewById(R.id.spVehicleModel);
        spinnerName = (Spinner) findViewById(R.id.spVehicleName);
        spinnerSlot = (Spinner) findViewById(R.id.spSlot);
        spinnerPickNot = (Spinner) findViewById(R.id.spPickornot);

        // get radio buttons references
        radioButtonOldAdd = (RadioButton) findViewById(R.id.radiobookoldaddress);
        radioButtonNewAdd = (RadioButton) findViewById(R.id.radiobooknewaddress);
        radioButtonMapAdd = (RadioButton) findViewById(R.id.radiobookMapaddress);
        radioButtonSilver = (RadioButton) findViewById(R.id.radSilver);
        radioButtonGold = (RadioButton) findViewById(R.id.radGold);
        radioButtonPlatinum = (RadioButton) findViewById(R.id.radPlatinum);


        // button references
        btconfirmbook = (Button) findViewById(R.id.bt_appointment_book);
        btservices = (Button) findViewById(R.id.btservices);
        // table layout reference
        table_layout = (TableLayout) findViewById(R.id.tableLayoutservices);

        // get edittext References
        edAddress = (EditText) findViewById(R.id.edbook_newaddress);
        edName = (EditText) findViewById(R.id.ed_reg_Name);
        edMobile = (EditText) findViewById(R.id.ed_reg_phone);
        edEmail = (EditText) findViewById(R.id.ed_reg_email);
        edKm = (EditText) findViewById(R.id.edKm);
        edvehicleNo = (EditText) findViewById(R.id.edvehicle);
        edColor = (EditText) findViewById(R.id.edcolor);
        // Listeners are attached before loadPrefs fills the fields, so the prefilled text also
        // passes through onTextChanged, which validates only the field that has focus.
        edName.addTextChangedListener(this);
        edEmail.addTextChangedListener(this);
        edMobile.addTextChangedListener(this);

        // linear layout reference
        addlayout = (LinearLayout) findViewById(R.id.AddressLayout);
        // text views reference
        textViewTue = (TextView) findViewById(R.id.tvtue);
        textViewWed = (TextView) findViewById(R.id.tvwed);
        textViewThur = (TextView) findViewById(R.id.tvthu);
        textViewFri = (TextView) findViewById(R.id.tvfri);
        textViewSat = (TextView) findViewById(R.id.tvsat);
        textViewSun = (TextView) findViewById(R.id.tvsun);
        textViewseldt = (TextView) findViewById(R.id.tvselecteddt);
        textViewRates = (TextView) findViewById(R.id.tv_view_rates);

        //initialize values
        loadPrefs();


        // method calls
        fillModels();
        // listNames must exist before fillNames(0), which clears it and refills it with the first
        // make's models.
        listNames = new ArrayList<>();
        fillNames(0);
        fillPickUp();

        // set spinner item listener
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                fillNames(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerPickNot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is "Yes" in listPick, so the address section is shown only when
                // pick-up is wanted.
                if (i == 0) {
                    addlayout.setVisibility(View.VISIBLE);
                } else {
                    addlayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // fill problems for multiadapter
        fillProblems();
        multiadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listProblems);
        // set multi adapter to multiautocomplete text view
        edsprb_multiview = (MultiAutoCompleteTextView) findViewById(R.id.multiAutoCompleteProb);
        edsprb_multiview.setAdapter(multiadapter);
        // Suggestions appear after one typed character. The comma tokenizer lets several problems
        // be chosen, so the text reads like "Brakes, clutch, " and is sent as one string.
        edsprb_multiview.setThreshold(1);
        edsprb_multiview.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        // set radio button listeners
        radioButtonOldAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved address is used, so the typed field is hidden and any map point is
                // dropped.
                edAddress.setVisibility(View.GONE);
                lat = lon = 0;
            }
        });

        radioButtonMapAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the place picker only if a location provider is on; otherwise it falls
                // back to the saved address.
                checkLocation();
            }
        });

        radioButtonNewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the address field for typing; a previously picked map point is discarded.
                edAddress.setVisibility(View.VISIBLE);
                lat = lon = 0;
            }
        });

        // button onclick listeners
        btconfirmbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first failure: mandatory name, mobile
                // and vehicle number, then an address unless the saved one is chosen, then the
                // validity flags, then a usable slot. Email may stay empty because only its flag
                // is checked.
                if (FieldNotEmpty(edName.getText().toString()) && FieldNotEmpty(edMobile.getText().toString()) &&
                        FieldNotEmpty(edvehicleNo.getText().toString())) {
                    // With the map option, edAddress holds the picked address, so this check
                    // passes once a place was chosen.
                    if (radioButtonOldAdd.isChecked() || FieldNotEmpty(edAddress.getText().toString())) {
                        if (nameflag) {
                            if (emailflag) {

                                if (mobileflag) {
                                    // "No bookings left" is the placeholder put in by fillSlots
                                    // for an empty slot list; with no date chart loaded there is
                                    // no slot at all.
                                    if (spinnerSlot.getSelectedItem() != null && !spinnerSlot.getSelectedItem().toString().equals("No bookings left")) {
                                        // The network is checked only after all field checks pass.
                                        // The booking request itself starts from the dialogs
                                        // chained from showAlert.
                                        if (!isNetworkAvailable()) {
                                            no_internet();
                                        } else {
                                            showAlert();
                                        }
                                    } else {
                                        Toast.makeText(BookDetailsActivity.this, "No bookings left.Please select other date.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(BookDetailsActivity.this, "Please enter valid mobile.", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(BookDetailsActivity.this, "Please enter valid email address.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BookDetailsActivity.this, "Please enter valid name.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(BookDetailsActivity.this, "Please enter valid address.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(BookDetailsActivity.this, "Please enter mandatory fields.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btservices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ServicesActivity.class);
                // Request code 2 is the code onActivityResult uses to read the chosen services.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        // The labels are grouped in an array so setColorDate and getcalender can address them by
        // index.
        tvalldays = new TextView[6];
        tvalldays[0] = textViewTue;
        tvalldays[1] = textViewWed;
        tvalldays[2] = textViewThur;
        tvalldays[3] = textViewFri;
        tvalldays[4] = textViewSat;
        tvalldays[5] = textViewSun;

        // Each label passes its own index, so a tap reloads slots for the date stored at that
        // position.
        tvalldays[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColorDate(0);
            }
        });

        tvalldays[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColorDate(1);
            }
        });
        tvalldays[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColorDate(2);
            }
        });
        tvalldays[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColorDate(3);
            }
        });
        tvalldays[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColorDate(4);
            }
        });
        tvalldays[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColorDate(5);
            }
        });

        // The rates link only shows an information dialog.
        textViewRates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatesDialog();
            }
        });

        //set default value
        spinnerPickNot.setSelection(1);

        // Runs after every listener is set, so the first reply can fill the day labels and slots.
        // The default pick-up choice set just above is "No", which hides the address section.
        callDateChart();

    }

    /**
     * Hides the pick-up and drop section when a date-chart reply reports pickupAvailable as 0;
     * nothing in this class shows it again.
     */
    void disablePickDrop(){
        findViewById(R.id.layout_pickdrop).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Asks for the date chart before any date is known, sending "-" in place of a date. The reply
     * is handled by the getDateChart branch of onPostExecute.
     */
    void callDateChart() {
        JSONObject json = new JSONObject();
        try {
            json.put("seldt", "-");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INPUT = json;
        METHOD_NAME = "getDateChart";
        PARAMETER_NAME = "obj";
        serviceName = "HoacServiceOne";
        new LongTask().execute("");
    }

    /* progress bar */
    void startProgressBar() {
        // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it after the
        // reply or a failure.
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the focused field is validated, because all three fields share this watcher and the
        // callback does not say which one changed.
        if (edName.isFocused()) {
            if (!validateString(s.toString())) {
                edName.setError("Name invalid");
                nameflag = false;
            } else {
                nameflag = true;
            }
        } else if (edEmail.isFocused()) {
            if (!validateEmail(s.toString())) {
                edEmail.setError("Email invalid");
                emailflag = false;
            } else {
                emailflag = true;
            }
            // An empty email is allowed: this clears the error and resets the flag set just above,
            // since email is optional for booking.
            if (s.toString().isEmpty()) {
                emailflag = true;
                edEmail.setError(null);
            }
        } else if (edMobile.isFocused()) {
            // Only the length is checked: exactly 10 characters is valid, so 9 digits set the
            // error and block booking until corrected.
            if (s.toString().length() != 10) {
                edMobile.setError("Mobile invalid");
                mobileflag = false;
            } else {
                mobileflag = true;
            }
        }

    }

    boolean FieldNotEmpty(String s) {
        // Whitespace-only input counts as empty: "   " trims to "" and returns false.
        if (s.trim().equals("") || s.isEmpty()) {
            return false;
        }
        return true;
    }

    boolean validateString(String text) {
        // The whole text must be letters or spaces: "Abc Def" passes, while "Abc2" and an empty
        // string fail.
        Pattern ps = Pattern.compile("[a-zA-Z ]+");
        Matcher ms = ps.matcher(text);
        if (ms.matches()) {
            return true;
        } else {
            return false;
        }
    }

    boolean validateEmail(String email) {

        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = ".+@.+\\.[a-z]+";

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
    }


    void showSnackBar(String msg) {
        Snackbar snackbar =
                Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        // The red background marks this as an error message; onPostExecute uses it for failed
        // replies.
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.show();
    }

    /**
     * Turns a getDateChart reply into the slot spinner and the day labels. It is called only when
     * the date array is not empty.
     */
    void getcalender(JSONArray arraydate, JSONArray arrayslot) {
        // Both lists are rebuilt for every reply, so listalldates matches the latest chart.
        listalldates = new ArrayList<>();
        listSlot = new ArrayList<>();
        listSlot.clear();
        // A guest user gets the single entry "guest" and never sees the server's slots. For other
        // users, an entry that fails to parse is skipped.
        if (!uid.equalsIgnoreCase("guest")) {
            for (int x = 0; x < arrayslot.length(); x++) {
                try {
                    JSONObject json = arrayslot.getJSONObject(x);
                    listSlot.add("" + json.getString("slot"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            listSlot.add("guest");
        }
        // An empty slot list becomes "No bookings left", which the confirm button rejects.
        fillSlots(listSlot);

        // One date for each of the six day labels.
        for (int x = 0; x < tvalldays.length; x++) {
            try {
                JSONObject json = arraydate.getJSONObject(x);
                listalldates.add("" + json.get("fulldt"));
                // Only the first reply sets the shown date. Later replies come from tapping a day
                // and must not overwrite the date the user just picked.
                if (!dateInitializedOnce) {
                    textViewseldt.setText("" + listalldates.get(0));
                    dateInitializedOnce = true;
                }
                // The label shows the short form, while listalldates keeps the full form that is
                // displayed and sent on selection.
                tvalldays[x].setText("" + json.get("semidt"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set once the first chart reply has filled the selected-date label.
     */
    private boolean dateInitializedOnce = false;

    /**
     * Handles a tap on day label position (0 to 5): shows that date, highlights its label and
     * fetches the slots for it. Until a getDateChart reply has filled listalldates a tap does
     * nothing.
     */
    void setColorDate(int position) {
        if (listalldates == null) {
            return;
        }
        if (!isNetworkAvailable()) {
            no_internet();
            return;
        }
        // The date is shown at once, before the reply, so the label changes while slots are still
        // loading.
        textViewseldt.setText("" + listalldates.get(position));
        Animation animationshake = AnimationUtils.loadAnimation(context, R.anim.shake);
        textViewseldt.startAnimation(animationshake);

        // Exactly one label gets the selected colour, and every other label is reset.
        for (int x = 0; x < tvalldays.length; x++) {
            if (x != position) {
                tvalldays[x].setTextColor(getResources().getColor(R.color.dt_deselect));
            } else {
                tvalldays[x].setTextColor(getResources().getColor(R.color.dt_select));
            }
        }
        JSONObject json = new JSONObject();
        try {
            // Sends the full date string so the reply carries the slots for that day.
            json.put("seldt", listalldates.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INPUT = json;
        METHOD_NAME = "getDateChart";
        PARAMETER_NAME = "obj";
        serviceName = "HoacServiceOne";
        new LongTask().execute("");

    }

    /**
     * Hides the typed address until the picker returns; onActivityResult then fills it with the
     * chosen place and shows it again.
     */
    void openPicker() {
        try {
            edAddress.setVisibility(View.GONE);
            builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(BookDetailsActivity.this), PLACE_PICKER_FLAG);
        } catch (GooglePlayServicesRepairableException e) {
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), this, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Toast.makeText(this, "Google Play Services is not available.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fixed suggestions for the problem field; the user can also type text that is not in this
     * list.
     */
    void fillProblems() {
        listProblems = new ArrayList<>();
        listProblems.add("Brakes");
        listProblems.add("clutch");
        listProblems.add("gear");
        listProblems.add("battery");
        listProblems.add("Low Mileage");
        listProblems.add("Tight Brakes");
        listProblems.add("Carbon Deposits");
        listProblems.add("Valve Setting");
        listProblems.add("Low engine Oil");
        listProblems.add("Chain Slack");
        listProblems.add("Disc Brakes");
        listProblems.add("Battery level");
        listProblems.add("Head light");
        listProblems.add("Tail light");
        listProblems.add("Shock absorbers");
        listProblems.add("Weel alignment");
        listProblems.add("Indicators");
        listProblems.add("Speedometer");
        listProblems.add("Oil change");
        listProblems.add("Seat cover");
        listProblems.add("Mirror left");
        listProblems.add("Mirror right");
        listProblems.add("Mirror");
    }

    /**
     * Order matters: index 0 "Yes" shows the address section, and the index itself is sent as
     * "pick" in the booking.
     */
    void fillPickUp() {
        listPick = new ArrayList<>();
        listPick.add("Yes");
        listPick.add("No");
        spinnerPickNot.setAdapter(new ArrayAdapter(BookDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item,
                listPick));
    }

    /**
     * Receives the caller's list itself, so adding the placeholder also changes listSlot.
     */
    void fillSlots(ArrayList<String> arrayList) {
        if (arrayList.size() == 0) {
            arrayList.add("No bookings left");
        }
        spinnerSlot.setAdapter(new ArrayAdapter<String>(BookDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item,
                arrayList));
    }

    /**
     * The index order must match the cases in fillNames.
     */
    void fillModels() {
        listModel = new ArrayList<>();
        listModel.add("Bajaj");
        listModel.add("Hero");
        listModel.add("Honda");
        listModel.add("KTM");
        listModel.add("Royal Enfield");
        listModel.add("Suzuki");
        listModel.add("TVS");
        listModel.add("Piaggio");
        listModel.add("Mahindra 2Wh");
        listModel.add("Yahama");
        spinnerModel.setAdapter(new ArrayAdapter(BookDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item,
                listModel));

    }

    /**
     * Clears and refills the shared listNames for the make at this index of listModel, then sets a
     * new adapter. A position with no case leaves the name spinner empty.
     */
    void fillNames(int position) {
        listNames.clear();
        switch (position) {
            case 0:
                listNames.add("Bajaj Platina");
                listNames.add("Bajaj Avenger");
                listNames.add("Bajaj Discover");
                listNames.add("Bajaj Discover 150S");
                listNames.add("Bajaj Discover 125");
                listNames.add("Bajaj Discover 150F");
                listNames.add("Bajaj Pulsar 135LS");
                listNames.add("Bajaj Pulsar 150");
                listNames.add("Bajaj Pulsar 180F");
                listNames.add("Bajaj Pulsar RS200");
                listNames.add("Bajaj Pulsar AS150");
                listNames.add("Bajaj Pulsar AS200");
                listNames.add("Bajaj Pulsar 220F");
                listNames.add("Bajaj Pulsar 150NS");
                listNames.add("Bajaj Pulsar 220F");
                listNames.add("Bajaj CT 100");
                listNames.add("Bajaj Platina Comfortec");
                listNames.add("Bajaj Avenger 150 Street");
                listNames.add("Bajaj Avenger 220 Street");
                listNames.add("Bajaj Avenger 220 Cruise");
                listNames.add("Bajaj V");
                break;
            case 1:
                listNames.add("Hero CD Deluxe");
                listNames.add("Hero HF Deluxe");
                listNames.add("Hero Passion plus");
                listNames.add("Hero Splendor");
                listNames.add("Hero CD Dawn");
                listNames.add("Hero CBZ");
                listNames.add("Hero CBZ Xtreme");
                listNames.add("Hero CBZ Sport");
                listNames.add("Hero CD-100 SS");
                listNames.add("Hero Dash");
                listNames.add("Hero Glamour");
                listNames.add("Hero Glamour PGM Fi");
                listNames.add("Hero Splendor Pro");
                listNames.add("Hero Splender Pro Classic");
                listNames.add("Hero Super Splendor");
                listNames.add("Hero Splendor Plus");
                listNames.add("Hero Splendor iSmart");
                listNames.add("Hero Splendor iSmart 110");
                listNames.add("Hero Passion Pro");
                listNames.add("Hero Passion XPro");
                listNames.add("Hero Passion Pro TR");
                listNames.add("Hero Passion iSmart");
                listNames.add("Hero Maestro");
                listNames.add("Hero Maestro Edge");
                listNames.add("Hero Duet");
                listNames.add("Hero Karizma");
                listNames.add("Hero Karizma ZMR");
                listNames.add("Hero Pleasure");
                listNames.add("Hero Xtreme");
                listNames.add("Hero Xtreme Sports");
                listNames.add("Hero HF Deluxe");
                listNames.add("Hero Ignitor");
                listNames.add("Hero Hunk");
                listNames.add("Hero HX250R");
                listNames.add("Hero Impulse");
                listNames.add("Hero Achiever");
                listNames.add("Hero HF Dawn");
                listNames.add("Hero HF Deluxe Eco");
                break;
            case 2:
                listNames.add("Honda Unicorn");
                listNames.add("Honda Activa");
                listNames.add("Honda Trigger");
                listNames.add("Honda Eterno");
                listNames.add("Honda Activa 3G");
                listNames.add("Honda Navi");
                listNames.add("Honda CB Shine");
                listNames.add("Honda CB Hornet 160R");
                listNames.add("Honda CB Unicorn 160");
                listNames.add("Honda CBR250R");
                listNames.add("Honda Dio");
                listNames.add("Honda Livo");
                listNames.add("Honda Activa 125");
                listNames.add("Honda Aviator");
                listNames.add("Honda Dream Yuga");
                listNames.add("Honda Activa I");
                listNames.add("Honda CBR 650F");
                listNames.add("Honda Dream Neo");
                listNames.add("Honda CB Shine SP");
                listNames.add("Honda CB Unicorn");
                listNames.add("Honda PCX 150");
                listNames.add("Honda CBR150R");
                listNames.add("Honda CD 110 Dream");
                break;
            case 3:
                listNames.add("KTM Duke 200");
                listNames.add("KTM RC 200");
                listNames.add("KTM Duke 390 ABS");
                listNames.add("KTM RC 390");
                break;
            case 4:
                listNames.add("Royal Enfield Bullet 350");
                listNames.add("Royal Enfield Classic 350");
                listNames.add("Royal Enfield Himalayan");
                listNames.add("Royal Enfield Thunderbird 350");
                listNames.add("Royal Enfield Continental GT");
                listNames.add("Royal Enfield Classic 500");
                listNames.add("Royal Enfield Thunderbird 500");
                listNames.add("Royal Enfield Bullet 500 Twinspark");
                break;
            case 5:
                listNames.add("Suzuki GS");
                listNames.add("Suzuki Gixxer");
                listNames.add("Suzuki Access");
                listNames.add("Suzuki Gixxer SF");
                listNames.add("Suzuki Access 125");
                listNames.add("Suzuki Lets");
                listNames.add("Suzuki Swish");
                listNames.add("Suzuki Hayate");
                listNames.add("Suzuki GS150R");
                listNames.add("Suzuki Slingshot Plus");
                break;
            case 6:
                listNames.add("TVS Scooty Pep plus");
                listNames.add("TVS Scooty ES");
                listNames.add("TVS Scooty Zest");
                listNames.add("TVS Star City");
                listNames.add("TVS Victor GL");
                listNames.add("TVS Luna");
                listNames.add("TVS Jupiter");
                listNames.add("TVS Apache RTR 160");
                listNames.add("TVS Wego");
                listNames.add("TVS Apache RTR 180");
                listNames.add("TVS Sport");
                listNames.add("TVS Victor");
                listNames.add("TVS Apache RTR 200");
                listNames.add("TVS Heavy Duty Super XL");
                listNames.add("TVS XL Super");
                break;
            case 7:
                listNames.add("Piaggio Vespa");
                listNames.add("Piaggio Liberty");
                listNames.add("Piaggio Vespa SXL150");
                listNames.add("Piaggio Vespa VXL150");
                listNames.add("Piaggio 125");

                break;
            case 8:
                listNames.add("Mahindra Mojo");
                listNames.add("Mahindra Gusto");
                listNames.add("Mahindra Centuro");
                listNames.add("Mahindra Gusto 125");
                listNames.add("Mahindra Rodeo RZ");
                break;
            case 9:
                listNames.add("Yamaha Wego");
                listNames.add("Yamaha Entizer");
                listNames.add("Yamaha Fascino");
                listNames.add("Yamaha YZF R15");
                listNames.add("Yamaha FZ");
                listNames.add("Yamaha YZF R15 S");
                listNames.add("Yamaha Fazer");
                listNames.add("Yamaha Ray Z");
                listNames.add("Yamaha Saluto");
                listNames.add("Yamaha Alpha");
                listNames.add("Yamaha FZ S");
                listNames.add("Yamaha YZF R3");
                listNames.add("Yamaha SZ RR");
                listNames.add("Yamaha Saluto RX");
                listNames.add("Yamaha YZF R15 V3");
                listNames.add("Yamaha RayZR");
                break;

        }
        spinnerName.setAdapter(new ArrayAdapter(BookDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item,
                listNames));

    }

    /**
     * Only successful results are handled; a cancelled picker or services screen leaves the form
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PLACE_PICKER_FLAG:
                    // Stores the picked point so it is sent as lat and lon, and shows the place's
                    // address in the editable field.
                    Place place = PlacePicker.getPlace(data, this);
                    edAddress.setText("");
                    lat = place.getLatLng().latitude;
                    lon = place.getLatLng().longitude;
                    edAddress.setText(place.getAddress());
                    edAddress.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The services screen returns one service per line. An empty result keeps the
                    // old table but still sets serviceSelected to empty.
                    String result = data.getStringExtra("result");
                    serviceSelected = result;
                    if (!result.isEmpty()) {
                        BuildTable(result);
                    }
                    break;
            }
        }
    }


    /**
     * Rebuilds the services table from the text returned by ServicesActivity: one header row plus
     * one row per line. Each line must split on "#" into at least four fields, or an
     * ArrayIndexOutOfBoundsException is thrown. For example, "Wash#A#B#x" becomes the row 1, Wash,
     * A, B, x.
     */
    private void BuildTable(String data) {
        String lines[] = data.split("\n");
        int rows = lines.length;
        table_layout.removeAllViews();
        table_layout.setShrinkAllColumns(false);
        ArrayList<String> rowdata = new ArrayList<>();
        //row 0 is the heading row
        int i = 0;
        int j = 0;
        // Runs rows + 1 times because row 0 is the header; data row i reads lines[i - 1].
        for (i = 0; i < rows + 1; i++) {
            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                rowdata.add("SR.No");
                rowdata.add("Service");
                rowdata.add("Option 1");
                rowdata.add("Option 2");
                rowdata.add("Note");
            } else {
                String[] cells = lines[i - 1].split("#");
                rowdata.add("" + (i));
                rowdata.add("" + cells[0]);
                rowdata.add("" + cells[1]);
                rowdata.add("" + cells[2]);
                rowdata.add("" + cells[3]);
            }
            for (j = 0; j < rowdata.size(); j++) {
                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                tv.setPadding(5, 5, 5, 5);
                tv.setText(rowdata.get(j));
                if (j != 6) {
                    tv.setGravity(Gravity.CENTER);
                }
                if (i == 0) {
                    tv.setBackgroundResource(R.drawable.cell_shape);
                } else {
                    tv.setBackgroundResource(R.drawable.cell_shape_rows);
                }
                row.addView(tv);
            }
            // rowdata is reused for every row, so it is cleared before the next row is built.
            rowdata.clear();
            table_layout.addView(row);
        }

    }

    /**
     * First step after the form passes: the terms dialog. Only "Agree" leads on to
     * showConfirmAlert; "Disagree" just closes it.
     */
    private void showAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        alertDialogBuilder.setView(inflater.inflate(R.layout.terms_conditions_booking, null));
        alertDialogBuilder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showConfirmAlert();
            }
        });

        alertDialogBuilder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns the label of the checked tier button, or an empty string if no tier is checked.
     */
    String getselectedService() {
        String billop = "";
        if (radioButtonSilver.isChecked()) {
            billop = radioButtonSilver.getText().toString();
        } else if (radioButtonGold.isChecked()) {
            billop = radioButtonGold.getText().toString();
        } else if (radioButtonPlatinum.isChecked()) {
            billop = radioButtonPlatinum.getText().toString();
        }
        return billop;
    }

    /**
     * Builds the booking request from the form and starts LongTask with method bookappointment.
     * The spinners need selections here; the confirm button has already checked the slot.
     */
    void callBoking() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id_user);
            json.put("name", edName.getText().toString());
            json.put("mob", edMobile.getText().toString());
            json.put("email", edEmail.getText().toString());
            json.put("bmodel", spinnerModel.getSelectedItem().toString());
            json.put("bname", spinnerName.getSelectedItem().toString());
            json.put("dt", textViewseldt.getText().toString());
            json.put("time", spinnerSlot.getSelectedItem().toString());
            json.put("km", edKm.getText().toString());
            json.put("bno", edvehicleNo.getText().toString());
            // The "color" key carries the chosen service tier, not edColor; edColor's text is not
            // sent.
            json.put("color", getselectedService());
            json.put("sprb", edsprb_multiview.getText().toString());
            json.put("service", serviceSelected);
            // Sends the position, so 0 means "Yes" and 1 means "No" in the order set by
            // fillPickUp.
            json.put("pick", spinnerPickNot.getSelectedItemPosition());
            if (radioButtonOldAdd.isChecked()) {
                // loadPrefs set the old-address radio's label to the saved address, so its text is
                // the address sent.
                json.put("address", radioButtonOldAdd.getText().toString());
            } else {
                json.put("address", edAddress.getText().toString());
            }
            // Both are 0 unless a place was picked after the last address-radio change.
            json.put("lat", lat);
            json.put("lon", lon);
            INPUT = json;
            METHOD_NAME = "bookappointment";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            new LongTask().execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the rates layout with no buttons; the dialog closes on a back press or an outside
     * touch.
     */
    public void showRatesDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        alertDialogBuilder.setView(inflater.inflate(R.layout.servicing_rates, null));
        alertDialogBuilder.setMessage("Servicing Types & Rates");
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showConfirmAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BookDetailsActivity.this);
        dialog.setMessage("Confirm booking appointment ?");
        dialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                callBoking();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog al = dialog.create();
        al.show();
        // Made non-cancellable so only "yes" or "No" closes it.
        al.setCancelable(false);
    }

    /**
     * Missing keys give empty strings and id 0. An empty uid is not "guest", so the server's slots
     * are shown.
     */
    void loadPrefs() {
        String name, phone, email, address;
        name = sharedpreferences.getString(prefName, "");
        phone = sharedpreferences.getString(prefPhone, "");
        email = sharedpreferences.getString(prefEmail, "");
        address = sharedpreferences.getString(prefAddress, "");
        uid = sharedpreferences.getString(prefUid, "");
        id_user = sharedpreferences.getInt(prefId, 0);
        edName.setText(name);
        edEmail.setText(email);
        edMobile.setText(phone);
        radioButtonOldAdd.setText(address);
    }

    /* check for internet connection */
    private boolean isNetworkAvailable() {
        ConnectionDetector connect = new ConnectionDetector(getApplicationContext());
        boolean isNetworkAvailable = connect.isConnectingToInternet();
        return isNetworkAvailable;
    }

    /**
     * Opens IssuesActivity with msg 0 instead of sending any request.
     */
    void no_internet() {
        Intent intent = new Intent(getApplicationContext(), IssuesActivity.class);
        intent.putExtra("msg", 0);
        startActivity(intent);
    }


    /* open the place picker if location is enabled, otherwise offer the location settings */
    void checkLocation() {
        // A provider check that throws counts as disabled, and either provider being on is enough
        // to open the picker.
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;


        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (gps_enabled == true || network_enabled == true) {
            openPicker();
        } else {
            // With location off, it falls back to the saved address so the map option does not
            // stay selected without a point.
            radioButtonOldAdd.setChecked(true);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setCancelable(false);
            dialog.setMessage("Switch on location ?");
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent callGPSSettingIntent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen returns no result here, so the user must tap the map
                    // option again afterwards.
                    context.startActivity(callGPSSettingIntent);
                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });
            dialog.show();
        }

    }

    /* Longtask to run ws on background */
    private class LongTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on the UI thread before the request: it shows the progress dialog and builds the
         * endpoint. For example, serviceName "HoacServiceOne" gives Settings.ip +
         * "HoacServiceOne?wsdl", with that name as the SOAP action.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
            URL = Settings.ip + serviceName + "?wsdl";
            SOAP_ACTION = serviceName;
        }

        /**
         * Sends one SOAP 1.1 request off the UI thread: a single string parameter named
         * PARAMETER_NAME holding the JSON text of INPUT, under NAMESPACE and METHOD_NAME. The
         * answer is the "return" property stored in resp; the task's own result is always null.
         */
        @Override
        protected String doInBackground(String... params) {
            String INPUT_STRING = INPUT.toString();
            //Create request
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(PARAMETER_NAME);
            //Set Parameter value
            propertyInfo.setValue(INPUT_STRING);
            //Set DataType, in our case, it is a string
            propertyInfo.setType(String.class);
            //Add the property to request object
            request.addProperty(propertyInfo);
            //Add the request to the envelope
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
            //Send Request
            try {
                // Blocks this background thread until a reply or a failure.
                httpTransportSE.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;
                resp = response.getPrimitivePropertyAsString("return");
                System.out.println("line :" + resp);

            } catch (Exception exception) {
                exception.printStackTrace();
                // No reply: onPostExecute shows the network problem instead of using an older
                // reply.
                resp = null;
            }
            return null;
        }

        /**
         * Back on the UI thread, it picks the handler by METHOD_NAME as that field stands when the
         * reply is handled.
         */
        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            try {
                // No reply, parsing errors and missing keys leave the screen unchanged and show
                // the network problem.
                JSONObject json = new JSONObject(resp);
                if (METHOD_NAME.equals("getDateChart")) {
                    JSONArray array = json.getJSONArray("array");
                    JSONArray arrayslot = json.getJSONArray("arrayslot");
                    // A pickupAvailable of 0 hides the pick-up section; any other value leaves it
                    // as it is.
                    if (json.getInt("pickupAvailable") == 0) {
                        disablePickDrop();
                    }
                    // An empty date array leaves the slots and labels from before.
                    if (array.length() != 0) {
                        getcalender(array, arrayslot);
                    }
                } else if (METHOD_NAME.equals("bookappointment")) {
                    String status = json.getString("appointment");
                    // Any status containing "success" counts. The returned id is passed to the
                    // confirmation screen, and finish() removes this screen, so back does not
                    // return to the filled form.
                    if (status.contains("success")) {
                        Toast.makeText(BookDetailsActivity.this, json.getString("status_msg"), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getApplicationContext(), BookingConfirmedActivity.class);
                        i.putExtra("id", json.getInt("id"));
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        finish();

                    } else {
                        // On refusal the server's message is shown and the form stays filled for
                        // another try.
                        Toast.makeText(BookDetailsActivity.this, json.getString("status_msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                showSnackBar("Network problem.Please try again later.");
            }
            // Runs after both a handled reply and the caught failure, so the non-cancellable
            // dialog does not stay open.
            progressDialog.dismiss();
        }
    }


}
