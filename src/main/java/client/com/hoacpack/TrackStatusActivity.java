/*
 * Shows the progress stages and details of a booking. When started with history "y" it renders one
 * JSON record passed in the Intent. Otherwise it reads the saved user id, calls the getMyStatus
 * SOAP operation through LongTask, fills a spinner with the returned bookings and renders
 * whichever one is selected. callTracking stores the method, parameter and service name in fields
 * that LongTask reads, so those fields must be set before the task runs. displayData is the one
 * place that maps a record onto the views.
 */
package client.com.hoacpack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TrackStatusActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView tvstat1, tvstat2, tvstat3, tvstat4, tvstat5,
            tvbid, tvdelivery, tvcost, tvbno, tvpick,tvbookings;
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    private Spinner spinner;

    /**
     * SOAP settings read by LongTask. URL and SOAP_ACTION are rebuilt from serviceName in
     * onPreExecute, and resp carries the reply from the background step to onPostExecute.
     */
    private String NAMESPACE = "http://hoacpack/";
    private String URL = "";
    private String SOAP_ACTION = "HoacServiceOne";
    private String serviceName = "", METHOD_NAME, PARAMETER_NAME;
    private String resp;
    private Object INPUT;
    ProgressDialog progressDialog;
    /**
     * Preference file and key under which the user id is stored as an int.
     */
    public static final String MyPREFERENCES = "HoacPrefs";
    public static final String prefId = "idKey";
    private SharedPreferences sharedpreferences;
    int myID=0;
    /**
     * Drawables for a reached stage (green arrow) and a stage not yet reached (black arrow).
     */
    int arrowImage = R.drawable.ic_track_arrow_green,arrowBlack=R.drawable.ic_track_arrow_black;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_status);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        myID = loadPrefs();
        progressDialog = new ProgressDialog(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        tvstat1 = (TextView) findViewById(R.id.tv_track_stat1);
        tvstat2 = (TextView) findViewById(R.id.tv_track_stat2);
        tvstat3 = (TextView) findViewById(R.id.tv_track_stat3);
        tvstat4 = (TextView) findViewById(R.id.tv_track_stat4);
        tvstat5 = (TextView) findViewById(R.id.tv_track_stat5);
        tvbid = (TextView) findViewById(R.id.tv_track_bid);
        tvdelivery = (TextView) findViewById(R.id.tv_track_delivery);
        tvcost = (TextView) findViewById(R.id.tv_track_cost);
        tvbno = (TextView) findViewById(R.id.tv_track_bno);
        tvpick = (TextView) findViewById(R.id.tv_track_pick);
        tvbookings =(TextView)findViewById(R.id.tvbookings);
        imageView1 = (ImageView) findViewById(R.id.img_track_stat1);
        imageView2 = (ImageView) findViewById(R.id.img_track_stat2);
        imageView3 = (ImageView) findViewById(R.id.img_track_stat3);
        imageView4 = (ImageView) findViewById(R.id.img_track_stat4);
        imageView5 = (ImageView) findViewById(R.id.img_track_stat5);
        spinner = (Spinner) findViewById(R.id.sp_bookings);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Track Vehicle Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The launching Intent must carry a "history" extra. "y" means a single record was passed
        // as JSON text in "data", so the booking spinner and its label are hidden and no network
        // call is made. Any other value fetches live bookings.
        Bundle extras = getIntent().getExtras();
        String hist = extras.getString("history");
        if (hist.equals("y")) {
            spinner.setVisibility(View.GONE);
            tvbookings.setVisibility(View.GONE);
            String res = extras.getString("data");
            JSONObject booking = null;
            try {
                booking = new JSONObject(res);
                displayData(booking);
            } catch (JSONException e) {
                // A malformed record is only logged, leaving the views at their layout defaults.
                e.printStackTrace();
            }
        }
        else{
            callTracking();
        }

    }
    /**
     * Returns the stored user id, or 0 when none has been saved, and also caches it in myID.
     */
    int loadPrefs(){
        myID = sharedpreferences.getInt(prefId,0);
        return myID;
    }
    /**
     * The request body is {"id": <myID>}, sent as JSON text. The fields are assigned before
     * execute because onPreExecute and doInBackground read them.
     */
    void callTracking(){
        // INPUT
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", myID);

            INPUT = jsonObject;
            METHOD_NAME = "getMyStatus";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";


            new LongTask().execute("");
        } catch (Exception e) {
            System.out.println("ex: "+e);
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it before onPostExecute does.
     */
    void startProgressBar() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Flags stat1 to stat4 drive the second to fifth stage rows, one step ahead. For example,
     * stat3 == 1 gives imageView4 the green arrow and makes tvstat4 bold green; any other value
     * sets the black arrow and grey normal text. The first stage row is never changed here. Both
     * branches set all three properties, so a record shown after another fully replaces its look.
     * A missing or non-numeric key throws into the empty catch, and the fields after it keep their
     * old text.
     */
    void displayData(JSONObject booking){
        try {
            if (booking.getInt("stat1")==1) {
                imageView2.setImageResource(arrowImage);
                tvstat2.setTextColor(getResources().getColor(R.color.green_color));
                tvstat2.setTypeface(null, Typeface.BOLD);
            }else{
                imageView2.setImageResource(arrowBlack);
                tvstat2.setTextColor(getResources().getColor(R.color.grey));
                tvstat2.setTypeface(null, Typeface.NORMAL);
            }
            if (booking.getInt("stat2")==1) {
                imageView3.setImageResource(arrowImage);
                tvstat3.setTextColor(getResources().getColor(R.color.green_color));
                tvstat3.setTypeface(null, Typeface.BOLD);
            }else{
                imageView3.setImageResource(arrowBlack);
                tvstat3.setTextColor(getResources().getColor(R.color.grey));
                tvstat3.setTypeface(null, Typeface.NORMAL);
            }
            if (booking.getInt("stat3")==1) {
                imageView4.setImageResource(arrowImage);
                tvstat4.setTextColor(getResources().getColor(R.color.green_color));
                tvstat4.setTypeface(null, Typeface.BOLD);
            }else{
                imageView4.setImageResource(arrowBlack);
                tvstat4.setTextColor(getResources().getColor(R.color.grey));
                tvstat4.setTypeface(null, Typeface.NORMAL);
            }
            if (booking.getInt("stat4")==1) {
                imageView5.setImageResource(arrowImage);
                tvstat5.setTextColor(getResources().getColor(R.color.green_color));
                tvstat5.setTypeface(null, Typeface.BOLD);
            }else{
                imageView5.setImageResource(arrowBlack);
                tvstat5.setTextColor(getResources().getColor(R.color.grey));
                tvstat5.setTypeface(null, Typeface.NORMAL);
            }

            tvbid.setText(booking.getString("bid"));
            tvdelivery.setText(booking.getString("delivery"));
            // A cost above 1 is shown as the double's text, so 250 becomes "250.0"; 0 or exactly 1
            // shows the placeholder.
            if (booking.getDouble("cost")>1)
                tvcost.setText(""+booking.getDouble("cost"));
            else
                tvcost.setText("Not updated yet");
            tvbno.setText(booking.getString("bno"));
            // pick 0 shows "Yes"; any other number shows "No".
            if (booking.getInt("pick")==0) {
                tvpick.setText("Yes");
            }else {
                tvpick.setText("No");
            }

        }catch (Exception e){}
    }
    /**
     * Shows a long Snackbar with a red background on the activity's content view.
     */
    void showSnackBar(String msg) {
        Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                msg, Snackbar.LENGTH_LONG);
        View sbView = mySnackbar.getView();
        sbView.setBackgroundColor(Color.RED);
        mySnackbar.show();
    }
    /**
     * Runs the SOAP call off the UI thread. It returns nothing as its result and passes the reply
     * through the resp field instead.
     */
    private class LongTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
            // URL becomes Settings.ip followed by the service name and "?wsdl", for example the
            // base plus "HoacServiceOne?wsdl". The SOAP action is the service name itself.
            URL = Settings.ip + serviceName + "?wsdl";
            SOAP_ACTION = serviceName;
        }

        @Override
        protected String doInBackground(String... p) {
            // Builds a SOAP 1.1 request in NAMESPACE for METHOD_NAME with one string property,
            // named PARAMETER_NAME, holding the JSON text. It sends the request with
            // HttpTransportSE and reads the reply's "return" property as a string.
            String input = INPUT.toString();
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            PropertyInfo pi = new PropertyInfo();
            pi.setName(PARAMETER_NAME);
            pi.setValue(input);
            pi.setType(String.class);
            request.addProperty(pi);

            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                transport.call(SOAP_ACTION, envelope);
                SoapObject soapObject = (SoapObject) envelope.bodyIn;
                resp = soapObject.getPrimitivePropertyAsString("return");

            } catch (Exception e) {
                // On failure resp is cleared, so onPostExecute shows the network problem.
                resp = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
                try {
                    // The reply must be a JSON object with an "array" of booking records. If
                    // parsing fails, the catch shows the network problem and the spinner stays
                    // empty.
                    JSONObject object = new JSONObject(resp);
                    final JSONArray array = object.getJSONArray("array");
                    // With no active bookings, the user is told to check history and the screen
                    // closes.
                    if (array.length() == 0) {
                        Toast.makeText(getApplicationContext(), "No Active Bookings to track.View History to see old status", Toast.LENGTH_SHORT).show();
                        finish();
                    }else{

                        // Spinner entries are each booking's bno in array order, so a selected
                        // position indexes the same record in array; that is why the listener
                        // reads array.getJSONObject(position).
                        ArrayList<String> spinnerArray = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            spinnerArray.add(obj.getString("bno") + "");
                        }
                        ArrayAdapter<String> spinnerArrayAdapter =
                                new ArrayAdapter(TrackStatusActivity.this, R.layout.spinner_item, spinnerArray);
                        spinner.setAdapter(spinnerArrayAdapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    JSONObject booking = array.getJSONObject(position);
                                    displayData(booking);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }catch (Exception e){
                    showSnackBar("Network problem.Please try again later.");
                }
            // Runs after the try whatever happened, so the dialog opened in onPreExecute is always
            // closed.
            progressDialog.dismiss();
        }
    }
}
