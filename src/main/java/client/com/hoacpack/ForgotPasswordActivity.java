/*
 * Drives a three-step password reset against a SOAP web service: send an OTP for a username,
 * verify that OTP, then submit a new password. Each call method validates its fields, writes the
 * JSON payload and SOAP method name into shared fields, and starts a LongTask. The task builds the
 * endpoint, posts the payload off the main thread and keeps the raw reply in resp. onPostExecute
 * then branches on METHOD_NAME to move the screen on: a sent OTP relabels the button to VERIFY and
 * shows the OTP field, a verified OTP swaps card1 for card2, and a changed password closes the
 * activity. Because the request state is shared, one request should run at a time.
 */
package client.com.hoacpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ForgotPasswordActivity extends AppCompatActivity implements TextWatcher{
    private ProgressDialog progressDialog;
    private EditText edUsername, edOtp,edNewPass,edConfirmPass;
    private Button btverifyotp,btupdatepass;
    private CardView cardView1,cardView2;
    /**
     * True only while the confirm field equals the new-password field, as tracked by
     * onTextChanged; callUpdatePass refuses to send while it is false.
     */
    private boolean passflag=false;

    /**
     * Request state written by each call method just before a LongTask starts and read by that
     * task; METHOD_NAME also selects how onPostExecute handles the reply.
     */
    private Object INPUT;
    private String METHOD_NAME, PARAMETER_NAME;
    private String NAMESPACE = "http://hoacpack/";
    /**
     * Rebuilt in LongTask.onPreExecute from Settings.ip and serviceName, so its starting value is
     * never used for a request.
     */
    private String URL = "";
    private String SOAP_ACTION = "HoacServiceOne";
    private String serviceName="";
    /**
     * Raw reply of the last call, written in doInBackground and then overwritten with the status
     * code in onPostExecute.
     */
    private String resp;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        edUsername = (EditText) findViewById(R.id.ed_forgot_user);
        edOtp = (EditText) findViewById(R.id.ed_forgot_otp);
        edNewPass=(EditText)findViewById(R.id.ed_forgot_newpass);
        edConfirmPass=(EditText)findViewById(R.id.ed_forgot_confirmpass);
        btupdatepass=(Button)findViewById(R.id.btupdatePass);
        cardView2=(CardView)findViewById(R.id.card2);
        cardView1=(CardView)findViewById(R.id.card1);
        btverifyotp = (Button) findViewById(R.id.bt_verify_otp);

        progressDialog = new ProgressDialog(this);

        btupdatepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUpdatePass();
            }
        });

        btverifyotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's label holds the current step. Once sendOtp succeeds it reads VERIFY
                // and clicks verify the OTP. Before that, a non-empty username leads to a
                // confirmation dialog that sends the OTP.
                if(btverifyotp.getText().toString().equalsIgnoreCase("VERIFY")){
                    callVerifyOtp();
                }
                else {
                    String s = edUsername.getText().toString();
                    if (s.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Please enter valid username", Toast.LENGTH_SHORT).show();
                    } else {
                        showConfirmAlert();
                    }
                }

            }
        });
        // Both password fields share this watcher, so an edit in either one reruns the match
        // check.
        edNewPass.addTextChangedListener(this);
        edConfirmPass.addTextChangedListener(this);

    }

    void startProgressBar() {
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user must wait until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the focused field decides. While typing in confirm, the flag follows the
        // comparison: with new "abc" and confirm "ab" it sets an error and false, then "abc" sets
        // true. Any edit to the new password clears the flag, so confirm must be changed again to
        // match.
        if (edConfirmPass.isFocused()){
            if (!(edConfirmPass.getText().toString().equals(edNewPass.getText().toString()))){
                edConfirmPass.setError("Password not matched.");
                passflag=false;
            }else {
                passflag=true;
            }

        }else if (edNewPass.isFocused()){
            passflag=false;
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    void showSnackBar(String s) {
        // Attached to the activity's root content view so it shows whichever card is visible.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), s, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.RED);
        snackbar.show();
    }

    boolean FieldNotEmpty(String s) {
        // Rejects empty and whitespace-only input: "  " trims to "" and returns false, while " a "
        // returns true.
        if (s.trim().equals("") || s.isEmpty())
            return false;
        return true;
    }



    void callSendOtp() {

        // The username is sent as typed, without trimming, unlike in callVerifyOtp and
        // callUpdatePass.
        if (!FieldNotEmpty(edUsername.getText().toString())) {
            Toast.makeText(this, "Invalid Username", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", edUsername.getText().toString());

            // All four fields must be set before execute, since the task reads them later in
            // onPreExecute and doInBackground.
            INPUT = obj;
            METHOD_NAME = "sendOtp";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            new LongTask().execute("");
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }

    }

    void callVerifyOtp() {

        if (!FieldNotEmpty(edUsername.getText().toString())) {
            Toast.makeText(this, "Invalid Username", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!FieldNotEmpty(edOtp.getText().toString())) {
            Toast.makeText(this, "Invalid Otp", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            // Both values are trimmed, so stray spaces from the keyboard don't reach the server.
            obj.put("uid", edUsername.getText().toString().trim());
            obj.put("otp", edOtp.getText().toString().trim());

            INPUT = obj;
            METHOD_NAME = "verifyOtp";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            new LongTask().execute("");
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }

    }

    void callUpdatePass() {

        if (!FieldNotEmpty(edNewPass.getText().toString())) {
            Toast.makeText(this, "Invalid new password", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!FieldNotEmpty(edConfirmPass.getText().toString())) {
            Toast.makeText(this, "Invalid confirm password", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked after the emptiness tests, so an empty field gets its own message before the
        // mismatch message.
        if(!passflag){
            Toast.makeText(this, "Invalid password", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            // Username and OTP are read from the fields filled in the earlier steps, which keep
            // their text after card1 is hidden; "window" tags the request as coming from this
            // reset flow.
            obj.put("uid", edUsername.getText().toString().trim());
            obj.put("otp", edOtp.getText().toString().trim());
            obj.put("newpass", edNewPass.getText().toString().trim());
            obj.put("window", "forgotpassword");

            INPUT = obj;
            METHOD_NAME = "updateUserPass";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            new LongTask().execute("");
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }

    }

    private class LongTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
            // Endpoint is the WSDL address of the chosen service: Settings.ip followed by the
            // service name and "?wsdl".
            URL = Settings.ip + serviceName + "?wsdl";
            SOAP_ACTION = serviceName;


        }

        @Override
        protected String doInBackground(String... strings) {

            // The JSON payload goes as one string parameter named PARAMETER_NAME in a SOAP 1.1
            // request for METHOD_NAME.
            String Input = INPUT.toString();
            /* Web method name reference */
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            /* SoapSerializationEnvelope takes the version argument */
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName(PARAMETER_NAME);
            pi1.setValue(Input);
            pi1.setType(String.class);
            /* Web Service Parameter information */
            Request.addProperty(pi1);

            envelope.setOutputSoapObject(Request);

            /* Assign it to HttpTransportSE */
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {

                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;
                // The service returns its JSON as the primitive property "return"; if the call
                // fails, resp is cleared and onPostExecute shows the network problem.
                resp = response.getPrimitivePropertyAsString("return");

            } catch (Exception e) {
                resp = null;
            }

            // The result travels through the resp field, so onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing so the dialog closes even when the reply can't be read.
            progressDialog.dismiss();

            // No reply, a parse error or a missing key leaves the screen as it was and shows the
            // network problem.
            try {

                // Every reply should be a JSON object with status_code and status_msg. A
                // status_code containing "success" moves the flow on; any other value only shows
                // status_msg.
                JSONObject obj = new JSONObject(resp);
                if (METHOD_NAME.equals("sendOtp")) {
                    resp = obj.getString("status_code");
                    if (resp.contains("success")) {

                        btverifyotp.setText("VERIFY");
                        // The OTP field appears only after the server reports the OTP as sent.
                        edOtp.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), obj.getString("status_msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("status_msg"), Toast.LENGTH_SHORT).show();
                    }

                } else if (METHOD_NAME.equals("verifyOtp")) {
                    resp = obj.getString("status_code");
                    if (resp.contains("success")) {

                        cardView2.setVisibility(View.VISIBLE);
                        cardView1.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), obj.getString("status_msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("status_msg"), Toast.LENGTH_SHORT).show();
                    }

                } else if (METHOD_NAME.equals("updateUserPass")) {
                    resp = obj.getString("status_code");
                    if (resp.contains("success")) {


                        Toast.makeText(getApplicationContext(), obj.getString("status_msg"), Toast.LENGTH_SHORT).show();
                        // Success closes the reset screen.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("status_msg"), Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception ex) {
                showSnackBar("Network problem.Please try again later.");
            }

        }

    }


    private void showConfirmAlert()
    {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("OTP for verification will be sent to your registered mobile no. Confirm ?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                // Yes closes the dialog and then sends the OTP; No only closes it.
                callSendOtp();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        // With this set, back presses and outside taps don't close the dialog, so the user must
        // pick yes or no.
        alert.setCancelable(false);
    }

}
