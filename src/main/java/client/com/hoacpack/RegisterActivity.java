/*
 * Collects registration details, checks each field as the user types, and registers the account
 * through a SOAP web service in three rounds: a username availability check, an OTP request to the
 * mobile number, and the registration call itself. Every round goes through LongTask, which reads
 * the shared fields INPUT, METHOD_NAME, PARAMETER_NAME and serviceName; callers set all four just
 * before execute, and onPostExecute picks its handling by METHOD_NAME. Registration starts only
 * after the submit checks pass, the terms are accepted, the OTP prompt is confirmed, and the
 * SHA-256 hex of the typed OTP equals the hash the server returned.
 */
package client.com.hoacpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as the TextWatcher for all seven input fields; onTextChanged tells them apart by which one
 * has focus, not by the CharSequence it receives.
 */
public class RegisterActivity extends AppCompatActivity implements TextWatcher{

    String NAMESPACE = "http://hoacpack/";
    /**
     * Stays empty until LongTask.onPreExecute builds it from Settings.ip, serviceName and "?wsdl".
     */
    String URL = "";
    String METHOD_NAME, PARAMETER_NAME;
    /**
     * Overwritten with serviceName in onPreExecute, so at call time it always equals the service
     * name.
     */
    String SOAP_ACTION = "HoacServiceOne";
    String serviceName = "";
    /**
     * INPUT holds the JSONObject for the next LongTask and is turned into text in doInBackground.
     */
    Object SERVER_OUTPUT,INPUT;
    /**
     * Written by doInBackground and read by onPostExecute; it is null when the SOAP call or the
     * response cast threw.
     */
    String resp;
    private EditText edName, edUsername, edPass, edConfirm, edEmail, edMobile, edAddress;
    private Button btsubmit,btavailability;
    ProgressDialog progressDialog;
    private Toolbar mToolbar;
    /**
     * Each flag records whether its field passed its latest check. userAvailableFlag is set true
     * only by a server reply and is cleared on any edit of the username.
     */
    private boolean nameflag,userAvailableFlag, emailflag,mobileflag,passflag,uidflag, addressflag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        progressDialog = new ProgressDialog(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Registration");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // userAvailableFlag is not listed here but starts false as an unassigned boolean field.
        addressflag= mobileflag=emailflag=uidflag=passflag=nameflag=false;

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        edName = (EditText) findViewById(R.id.ed_reg_Name);
        edPass = (EditText) findViewById(R.id.ed_reg_pass);
        edConfirm = (EditText) findViewById(R.id.ed_reg_confirm);
        edUsername = (EditText) findViewById(R.id.ed_reg_user);
        edEmail = (EditText) findViewById(R.id.ed_reg_email);
        edMobile = (EditText) findViewById(R.id.ed_reg_phone);
        edAddress = (EditText) findViewById(R.id.ed_reg_address);

        edName.addTextChangedListener(this);
        edPass.addTextChangedListener(this);
        edConfirm.addTextChangedListener(this);
        edUsername.addTextChangedListener(this);
        edEmail.addTextChangedListener(this);
        edMobile.addTextChangedListener(this);
        edAddress.addTextChangedListener(this);

        btsubmit = (Button) findViewById(R.id.btsubmit);
        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection, IssuesActivity is opened instead and nothing is validated.
                if (!isNetworkAvailable()) {
                    no_internet();
                } else {

                    // Email is not part of this check, so it may be left blank; the other six
                    // fields must contain more than whitespace.
                    if (!FieldNotEmpty(edName.getText().toString()) || !FieldNotEmpty(edMobile.getText().toString())
                            || !FieldNotEmpty(edUsername.getText().toString()) || !FieldNotEmpty(edPass.getText().toString())
                            || !FieldNotEmpty(edConfirm.getText().toString()) || !FieldNotEmpty(edAddress.getText().toString())) {

                        Toast.makeText(getApplicationContext(), "Please enter mandatory fields.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The checks run in a fixed order and each returns after its toast, so
                        // only the first failing check is reported.
                        if (!nameflag) {
                            Toast.makeText(getApplicationContext(), "Please enter valid name.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!userAvailableFlag) {
                            Toast.makeText(getApplicationContext(), "Please check username availability.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!passflag) {
                            Toast.makeText(getApplicationContext(), "Please confirm password.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A blank email counts as valid. This is needed because emailflag changes
                        // only while the email field has focus, so a field never touched would
                        // otherwise block submission.
                        if(edEmail.getText().toString().trim().isEmpty())
                        {
                            emailflag = true;
                        }

                        if (!emailflag) {
                            Toast.makeText(getApplicationContext(), "Please enter valid email address.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(!mobileflag) {
                            Toast.makeText(getApplicationContext(), "Please enter valid mobile.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The registration call is not made here; it follows only after Agree,
                        // then yes, then a matching OTP.
                        showAlert();


                    }
                }
            }
        });

        btavailability = (Button) findViewById(R.id.btavailability);
        btavailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNetworkAvailable()){
                    no_internet();
                }
                else {
                    // The result arrives later in onPostExecute, which sets or clears
                    // userAvailableFlag.
                    callAvailability();
                }
            }
        });
    }

    /**
     * Terms dialog. Disagree has an empty listener, so the dialog simply closes and nothing else
     * happens.
     */
    private void showAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.terms_conditions_register, null);
        builder.setView(dialog_view);
        builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // This dialog is closed before the OTP confirmation opens, so only one dialog is
                // on screen.
                dialogInterface.cancel();
                showConfirmAlert();
            }
        });

        builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showConfirmAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("OTP for verification will be sent to your mobile no. Confirm ?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                generateOtpRegister();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Once set, the back key and outside touches no longer close the dialog, so the user must
        // answer yes or No.
        alertDialog.setCancelable(false);
    }

    /**
     * Shown by every LongTask in onPreExecute and dismissed at the end of onPostExecute, whatever
     * the outcome.
     */
    void startProgressBar() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Returns false for empty or whitespace-only text; for example, "  " trims to "" and gives
     * false.
     */
    boolean FieldNotEmpty(String str) {
        if (str.trim().equals("") || str.isEmpty()) {
            return false;
        }
        return true;
    }

    void callAvailability() {
        // The availability request is skipped for a blank username, so a blank name can never set
        // userAvailableFlag.
        if (!FieldNotEmpty(edUsername.getText().toString())) {

            Toast.makeText(this, "Please enter valid username.",Toast.LENGTH_SHORT).show();
            edUsername.setError("Invalid username.");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            // The username is sent exactly as typed, untrimmed, which is also how callRegister
            // sends it.
            json.put("uid", edUsername.getText().toString());
            INPUT = json;
            METHOD_NAME = "checkUserAvailability";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            // The "" argument is ignored; doInBackground takes everything it needs from the shared
            // fields.
            new LongTask().execute("");
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }
    }

    /**
     * Sends the trimmed mobile number. The reply is parsed in onPostExecute as JSON with
     * status_code, status_msg and otpsha.
     */
    void generateOtpRegister(){
        JSONObject json = new JSONObject();
        try {
            json.put("mob", edMobile.getText().toString().trim());
            INPUT = json;
            METHOD_NAME = "otpForRegister";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            new LongTask().execute("");
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }
    }

    /**
     * Sends all six fields as typed; email may be an empty string because blank email passes the
     * submit checks.
     */
    void callRegister() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", edName.getText().toString());
            json.put("uid", edUsername.getText().toString());
            json.put("pass", edPass.getText().toString());
            json.put("email", edEmail.getText().toString());
            json.put("mob", edMobile.getText().toString());
            json.put("address", edAddress.getText().toString());
            INPUT = json;
            METHOD_NAME = "registerUser";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            new LongTask().execute("");
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }
    }

    /**
     * True only if the whole string is letters and spaces, with at least one character: "Ravi K"
     * matches, while "R2" and "" do not.
     */
    boolean validateString(String checkString)
    {
        Matcher m;
        Pattern p = Pattern.compile("[a-zA-Z ]+");
        m = p.matcher(checkString);
        if(m.matches())
        {
            return true;
        }
        return false;
    }

    boolean validateEmail(String checkEmail){
        Matcher m;
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        m = p.matcher(checkEmail);
        if(m.matches())
        {
            return true;
        }
        return false;
    }

    private class LongTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            startProgressBar();
            // Built on the UI thread before doInBackground runs, from whatever serviceName the
            // caller set.
            URL = Settings.ip + serviceName + "?wsdl";
            SOAP_ACTION = serviceName;

        }

        @Override
        protected String doInBackground(String... strings) {
            // The whole JSON object is sent as a single string parameter named PARAMETER_NAME
            // inside a SOAP 1.1 request.
            String input = INPUT.toString();
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            PropertyInfo pi = new PropertyInfo();
            pi.setName(PARAMETER_NAME);
            pi.setValue(input);
            pi.setType(String.class);
            Request.addProperty(pi);
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE androidSoapHTTPTransport = new HttpTransportSE(URL);

            try {
                // Any exception here, including a network failure or a body that is not a
                // SoapObject, leaves resp null.
                androidSoapHTTPTransport.call(SOAP_ACTION, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.bodyIn;
                resp = result.getPrimitivePropertyAsString("return");
            } catch (Exception e) {
                resp = null;
            }
            // The result is handed over through the resp field, so onPostExecute's argument is
            // always null.
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null resp makes contains or the JSONObject constructor throw; the catch below
            // turns that into the network snackbar.
            try {
                if (METHOD_NAME.equals("registerUser")) {
                    // This is a substring test: any reply containing "Added" counts as success.
                    if (resp.contains("Added")) {
                        Toast.makeText(getApplicationContext(), "Registered successfully", Toast.LENGTH_SHORT).show();
                        // On success the screen closes and returns to the previous activity.
                        finish();
                    }
                    else
                        Toast.makeText(getApplicationContext(), "Failed.Please try again later.", Toast.LENGTH_SHORT).show();
                }
                else if (METHOD_NAME.equals("checkUserAvailability")) {
                    if (resp.contains("Available")) {
                        userAvailableFlag = true;
                        Toast.makeText(getApplicationContext(), "Username available.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        edUsername.setError("Username not available");
                        userAvailableFlag =false;
                        Toast.makeText(getApplicationContext(), "Username not available.", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(METHOD_NAME.equals("otpForRegister")){
                    JSONObject jsonObject = new JSONObject(resp);
                    // The status comparison ignores case, so "SUCCESS" and "success" are treated
                    // alike.
                    if(jsonObject.getString("status_code").equalsIgnoreCase("success"))
                    {
                        Toast.makeText(getApplicationContext(),""+jsonObject.getString("status_msg"),Toast.LENGTH_SHORT).show();
                        // The server's hash is passed to the dialog, which compares it with the
                        // hash of the typed OTP.
                        otpVerifyAlert(jsonObject.getString("otpsha"));
                    }
                    else {
                        Toast.makeText(getApplicationContext(),""+jsonObject.getString("status_msg"),Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                showSnackBar("Network problem.Please try again later.");
            }

            // Runs after every branch and after the catch, so the progress dialog is never left
            // showing.
            progressDialog.dismiss();
        }
    }

    /**
     * OTP prompt. It cannot be cancelled, and it closes only when the typed OTP hashes to otpsha.
     */
    void otpVerifyAlert(final String otpsha){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.custom_otp_view, null);
        builder.setView(dialog_view);
        final EditText input = (EditText) dialog_view.findViewById(R.id.ed_otp);
        builder.setTitle("OTP VERIFICATION");
        builder.setMessage("Enter OTP sent to your mobile no");
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Replaced below so the dialog stays open on a wrong OTP
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        // getButton returns the button only after show(), which is why this follows
        // alertDialog.show().
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OTP is trimmed and then hashed. The comparison is case-sensitive, so otpsha
                // must be lowercase hex to match.
                String passSha = getPassSha(input.getEditableText().toString().trim());
                if(otpsha.equals(passSha))
                {
                    Toast.makeText(getApplicationContext(),"OTP VERIFIED",Toast.LENGTH_LONG).show();
                    alertDialog.dismiss();
                    // Starts a new LongTask with METHOD_NAME set to registerUser, whose reply
                    // decides whether the screen finishes.
                    callRegister();
                }
                else
                    Toast.makeText(getApplicationContext(),"OTP NOT MATCHED.",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the SHA-256 digest as 64 lowercase hex characters, or "" if SHA-256 is unavailable.
     * Adding 0x100 keeps leading zeros: byte 0x0a gives 266, hex "10a", and substring(1) gives
     * "0a"; byte 0xff gives 511, hex "1ff", then "ff".
     */
    String getPassSha(String str){
        String sha_pass = "";
        try {

            MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));

            sha_pass = hexString.toString();
        } catch (NoSuchAlgorithmException nsae) {

        }

        return sha_pass;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Changes to a field that has no focus, such as a programmatic setText, update no flag.
        if(edName.isFocused())
        {
            if(!validateString(s.toString()))
            {
                edName.setError("Name invalid");
                nameflag = false;
            }
            else {
                nameflag = true;
            }
        }
        else if(edUsername.isFocused()){
            // Any edit to the username means the name must be checked for availability again.
            userAvailableFlag = false;
        }
        else if(edPass.isFocused()) {
            // A changed password has to be confirmed again
            passflag = false;
        }
        else if(edConfirm.isFocused()) {
            // Compared with the current password; editing the password afterwards clears passflag,
            // so the confirmation must be retyped.
            if(!s.toString().equals(edPass.getText().toString())){
                edConfirm.setError("Password not matched");
                passflag = false;
            }
            else {
                passflag = true;
            }
        }
        else if(edEmail.isFocused())
        {
            if(!validateEmail(s.toString()))
            {
                edEmail.setError("Email invalid");
                emailflag = false;
            }
            else {
                emailflag = true;
            }
            // Runs after the email pattern check, so blank email overrides the invalid result,
            // becomes valid, and loses its error icon.
            if(s.toString().isEmpty()){
                emailflag =true;
                edEmail.setError(null);
            }
        }
        else if(edMobile.isFocused()){
            // Only the length is checked: exactly 10 characters passes, while "98765" or 11
            // characters fail.
            if(s.toString().length()!=10) {
                edMobile.setError("Mobile invalid");
                mobileflag = false;
            }
            else
                mobileflag = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    void showSnackBar(String text){
        // The snackbar attaches to the activity's content root and is drawn with a red background.
        Snackbar snack = Snackbar.make(this.findViewById(android.R.id.content),text,Snackbar.LENGTH_LONG);
        snack.getView().setBackgroundColor(Color.RED);
        snack.show();
    }

    private boolean isNetworkAvailable() {
        ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
        return cd.isConnectingToInternet();
    }

    void no_internet(){
        Intent ii = new Intent(getApplicationContext(),IssuesActivity.class);
        // The extra "msg" is set to 0 for IssuesActivity to read.
        ii.putExtra("msg",0);
        startActivity(ii);
    }
}
