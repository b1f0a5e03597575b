/*
 * Shows the signed-in user's current booking. The user id comes from the launching intent's
 * extras. On every resume with a nonzero id, getcurrentBooking stores a JSON request in the
 * activity's request fields and starts LongTask, which reads those fields to send a SOAP call to
 * getCurrentBookingId. The reply is parsed as JSON and fills the text views on success; any other
 * status closes the screen with a toast.
 */
package client.com.hoacpack;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BookingConfirmedActivity extends AppCompatActivity {

    /**
     * Zero means no user id; onResume skips loading while it stays 0.
     */
    private int id_user=0;

    private Toolbar mToolbar;
    private TextView textViewBid,textViewBno,textViewPickup,textViewAppointmentdt,textViewAppointmentTime,textViewName;
    /**
     * INPUT, METHOD_NAME and PARAMETER_NAME describe the pending request; getcurrentBooking must
     * set them before LongTask runs, because doInBackground reads them.
     */
    private Object INPUT;
    private String METHOD_NAME;
    private String PARAMETER_NAME;
    private String NAMESPACE = "http://hoacpack/";
    /**
     * URL and SOAP_ACTION are rebuilt from serviceName in onPreExecute, so their initial values
     * are replaced before every call.
     */
    private String URL = "";
    private String SOAP_ACTION = "HoacServiceOne";
    private String serviceName="";

    ProgressDialog progressDialog;
    /**
     * Raw reply text written by doInBackground and read by onPostExecute; it is null after a
     * failed call.
     */
    private String resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirmed);

        progressDialog = new ProgressDialog(this);

        // Bundle.getInt returns 0 when the "id" key is absent, which leaves loading switched off.
        id_user=getIntent().getExtras().getInt("id");

        textViewBid=(TextView)findViewById(R.id.tv_track_bid);
        textViewBno=(TextView)findViewById(R.id.tv_track_bno);
        textViewPickup=(TextView)findViewById(R.id.tv_track_pick);
        textViewAppointmentdt=(TextView)findViewById(R.id.tv_track_appdt);
        textViewAppointmentTime=(TextView)findViewById(R.id.tv_track_apptime);
        textViewName=(TextView)findViewById(R.id.tv_track_name);


        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Booking Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow closes this activity instead of navigating to a declared parent.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the booking each time the screen comes
        // back to the front.
        if(id_user!=0)
            getcurrentBooking();
    }

    void getcurrentBooking()
    {
        // For user 42 the payload is {"id":42}, later sent as its string form.
        JSONObject jsonObject=new JSONObject();
        try
        {
            jsonObject.put("id",id_user);

            INPUT=jsonObject;
            METHOD_NAME="getCurrentBookingId";
            PARAMETER_NAME="obj";
            serviceName="HoacServiceOne";

            // The argument passed to execute is ignored by doInBackground.
            new LongTask().execute("");
        }
        catch (Exception e)
        {
            System.out.println("ex: "+e);
        }
    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss it during the call; onPostExecute
     * dismisses it.
     */
    void startProgressBar()
    {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void showSnackBar(String message) {

        final Snackbar snackbar =Snackbar.make(findViewById(android.R.id.content),message, Snackbar.LENGTH_LONG);
        // The red background marks the snackbar as an error message.
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.show();
    }

    private class LongTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
            // With serviceName "HoacServiceOne", URL becomes Settings.ip + "HoacServiceOne?wsdl",
            // and the SOAP action equals the service name.
            URL = Settings.ip + serviceName+"?wsdl";
            SOAP_ACTION=serviceName;
        }

        @Override
        protected String doInBackground(String... params) {

            // The JSON text goes as a single string parameter named PARAMETER_NAME inside a SOAP
            // 1.1 envelope for operation METHOD_NAME under NAMESPACE.
            String input=INPUT.toString();
            SoapObject soapObject=new SoapObject(NAMESPACE,METHOD_NAME);
            SoapSerializationEnvelope env=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            PropertyInfo propertyInfo=new PropertyInfo();
            propertyInfo.setName(PARAMETER_NAME);
            propertyInfo.setValue(input);
            propertyInfo.setType(String.class);
            soapObject.addProperty(propertyInfo);
            env.setOutputSoapObject(soapObject);
            HttpTransportSE httpTransportSE=new HttpTransportSE(URL);
            try
            {
                httpTransportSE.call(SOAP_ACTION, env);
                SoapObject response = (SoapObject) env.bodyIn;
                // The "return" property of the reply body carries the service's JSON text.
                resp= response.getPrimitivePropertyAsString("return");
            }
            catch (Exception e)
            {
                // A failed call leaves no reply, so onPostExecute shows the network problem.
                resp = null;
            }
            // The reply reaches onPostExecute through the resp field, not through this return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try
            {

                // A null reply, a non-JSON reply or a missing key throws inside this try and ends
                // in the snackbar branch.
                JSONObject jsonObject=new JSONObject(resp);
                if(jsonObject.getString("status_code").equals("success")) {
                    textViewBid.setText(""+jsonObject.getInt("bid"));
                    textViewBno.setText(""+jsonObject.getString("bno"));

                    // A pick value of 0 shows "Yes"; any other value shows "No".
                    if(jsonObject.getInt("pick")==0)
                        textViewPickup.setText("Yes");
                    else
                        textViewPickup.setText("No");

                    textViewAppointmentdt.setText(""+jsonObject.getString("dt"));
                    textViewAppointmentTime.setText(""+jsonObject.getString("time"));

                    textViewName.setText(""+jsonObject.getString("name"));
                }
                else
                {
                    // Any status_code other than "success" is treated as having no active booking,
                    // so the screen closes after the toast.
                    Toast.makeText(getApplicationContext(),"No Active Bookings to track.View History to see your bookings",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            catch (Exception e)
            {
                showSnackBar("Network problem.Please try again later.");
            }

            // This runs after both the success and the exception paths, so the dialog never stays
            // open.
            progressDialog.dismiss();
        }
    }
}
