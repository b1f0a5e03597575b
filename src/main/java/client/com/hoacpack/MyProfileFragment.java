/*
 * Lets a signed-in user edit their stored profile (name, email, mobile, address) and change their
 * password, sending each change to a SOAP web service. Fields are loaded from the HoacPrefs shared
 * preferences and checked live by one TextWatcher that keeps a validity flag per field.
 * Confirmation dialogs gate each request. A changed mobile number first goes through an OTP round
 * trip: the server returns a SHA-256 hash of the code, and the typed code is hashed and compared
 * before the profile update is allowed. Each request method fills shared fields (INPUT,
 * METHOD_NAME, PARAMETER_NAME, serviceName) and then runs LongTask, whose result handler branches
 * on METHOD_NAME.
 */
package client.com.hoacpack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
 * Registers itself as the TextWatcher for six input fields, so one onTextChanged handles them all.
 */
public class MyProfileFragment extends Fragment implements TextWatcher {
    /**
     * Keys into the HoacPrefs preferences file: loadPrefs reads them, savePrefs writes them, and
     * clearPrefs wipes the whole file after a password change.
     */
    public static final String MyPREFERENCES = "HoacPrefs";
    public static final String prefName = "nameKey";
    public static final String prefPhone = "phoneKey";
    public static final String prefEmail = "emailKey";
    public static final String prefAddress = "addressKey";
    public static final String prefId = "idKey";
    public static final String prefUid = "uidKey";
    private SharedPreferences sharedpreferences;
    private EditText edName,edEmail,edMobile,edAddress,edoldPass,edNewPass,edConfirmPass;
    private Button btupdate,btupdatepass;
    /**
     * Request payload; doInBackground sends its toString(), which for the JSONObjects stored here
     * is JSON text.
     */
    private Object INPUT;
    /**
     * METHOD_NAME names the SOAP operation and also picks the onPostExecute branch, so it must not
     * change while a task runs. resp carries the raw reply from doInBackground to onPostExecute,
     * since doInBackground itself returns null.
     */
    private String METHOD_NAME,PARAMETER_NAME,resp;
    private String NAMESPACE = "http://hoacpack/";
    /**
     * Rebuilt in onPreExecute as Settings.ip plus serviceName plus "?wsdl"; SOAP_ACTION is
     * likewise overwritten with serviceName there.
     */
    private String URL = "";
    private String SOAP_ACTION = "HoacServiceOne";
    private ProgressDialog progressDialog;
    /**
     * oldMobileNo holds the last saved mobile number, which the update button compares against to
     * decide whether OTP verification is needed. userName and id_user come from preferences and
     * identify the user in requests.
     */
    private String userName = "",serviceName="",oldMobileNo="";
    private int id_user = 0;
    /**
     * Validity flags set by onTextChanged. Name, email and mobile start true so untouched loaded
     * values pass. passflag starts false, so a password change needs a matching confirmation typed
     * first.
     */
    private boolean mobileflag=true,emailflag=true,nameflag=true,passflag=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.fragment_myprofile, container, false);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // One ProgressDialog is reused by every request: it is shown in onPreExecute and dismissed
        // in onPostExecute.
        progressDialog = new ProgressDialog(getActivity());
        edName = (EditText)view.findViewById(R.id.ed_reg_Name);
        edEmail = (EditText)view.findViewById(R.id.ed_reg_email);
        edMobile = (EditText)view.findViewById(R.id.ed_reg_phone);
        edAddress = (EditText)view.findViewById(R.id.ed_reg_address);
        edoldPass = (EditText)view.findViewById(R.id.ed_reg_oldpass);
        edNewPass = (EditText)view.findViewById(R.id.ed_reg_newpass);
        edConfirmPass = (EditText)view.findViewById(R.id.ed_reg_confirmpass);
        edName.addTextChangedListener(this);
        edEmail.addTextChangedListener(this);
        edMobile.addTextChangedListener(this);
        edoldPass.addTextChangedListener(this);
        edNewPass.addTextChangedListener(this);
        edConfirmPass.addTextChangedListener(this);
        btupdate = (Button)view.findViewById(R.id.btupdate);
        btupdatepass = (Button)view.findViewById(R.id.btupdatePass);
        btupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, mobile and address are mandatory; email may be blank. Example: a mobile of
                // "   " trims to empty and shows the mandatory-fields toast before any flag is
                // checked.
                if(FieldNotEmpty(edName.getText().toString())&&FieldNotEmpty(edMobile.getText().toString())&&FieldNotEmpty(edAddress.getText().toString())){
                    if(!nameflag){
                        Toast.makeText(getActivity(),"Please enter valid name.",Toast.LENGTH_SHORT).show();
                    }else if(!emailflag){
                        Toast.makeText(getActivity(),"Please enter valid email address.",Toast.LENGTH_SHORT).show();
                    }else if(!mobileflag){
                        Toast.makeText(getActivity(),"Please enter valid mobile.",Toast.LENGTH_SHORT).show();
                    }else {
                        // An unchanged mobile number goes straight to the update confirmation. A
                        // new one must pass OTP verification first, which ends by calling
                        // showAlert(true) itself.
                        if(oldMobileNo.equals(edMobile.getText().toString().trim())){
                            showAlert(true);
                        }else{
                            showConfirmAlert();
                        }
                    }
                }else{
                    Toast.makeText(getActivity(),"Please enter mandatory fields.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        btupdatepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(false);
            }
        });
        // Runs after the watchers are attached and fills the fields with saved values, also
        // setting oldMobileNo, id_user and userName.
        loadPrefs();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the server to send an OTP to the mobile number currently typed; the reply is handled in
     * the otpForRegister branch of onPostExecute.
     */
    void generateOtpRegister(){
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("mob",edMobile.getText().toString().trim());
            INPUT = jsonObj;
            METHOD_NAME  = "otpForRegister";
            PARAMETER_NAME="obj";
            serviceName="HoacServiceOne";
            new MyProfileFragment.LongTask().execute("");
        }catch (Exception ex){
            System.out.println("ex: "+ex);
        }
    }

    /**
     * Only the yes button continues to the OTP request. setCancelable(false) means the back button
     * cannot close the dialog, so the user must answer.
     */
    private void showConfirmAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("OTP for verification will be sent to your mobile no. Confirm ?");
        builder.setPositiveButton("yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                generateOtpRegister();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setCancelable(false);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while a request runs; LongTask.onPostExecute
     * dismisses it.
     */
    void startProgressBar() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * One handler serves all watched fields. It finds the field being edited by checking which one
     * has focus, since s alone does not say which EditText changed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (edName.isFocused()) {
            if(!validateString(s.toString())){
                edName.setError("Name invalid");
                nameflag = false;
            }else{
                nameflag = true;
            }
        } else if (edEmail.isFocused()) {
            if(!validateEmail(s.toString())){
                edEmail.setError("Email invalid");
                emailflag = false;
            }else{
                emailflag = true;
            }
            // A blank email is allowed: this clears the error and resets the flag, overriding the
            // failed match above.
            if(s.toString().isEmpty()) {
                emailflag = true;
                edEmail.setError(null);
            }
        }else if(edMobile.isFocused()){
            // Only the length is checked, which must be exactly 10 characters. For example,
            // "98765" and "98765432101" both fail, while letters of the right length pass.
            if(s.toString().length()!=10){
                edMobile.setError("Mobile invalid");
                mobileflag = false;
            }else{
                mobileflag = true;
            }
        }else if(edConfirmPass.isFocused()){
            // Compares both password fields in full on each keystroke in the confirm field. For
            // example, with new "abc1", a confirm of "abc" fails, and typing "abc1" sets passflag.
            if(edConfirmPass.getText().toString().equals(edNewPass.getText().toString())){
                passflag = true;
            }else {
                edConfirmPass.setError("Password not matched.");
                passflag=false;
            }
        }else if(edNewPass.isFocused()){
            // Editing the new password cancels any earlier match, so the confirm field has to be
            // edited again to set passflag.
            passflag=false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns false for empty or whitespace-only text; for example, "  " trims to "" and fails.
     */
    boolean FieldNotEmpty(String str){
        return !str.trim().equals("")&&!str.isEmpty();
    }

    /**
     * profile true leads to callProfileUpdate and false to callPasswordUpdate; No just closes the
     * dialog.
     */
    private void showAlert(final boolean profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if(profile) {
            builder.setMessage("Are you sure, you wish to update profile ?");
        }else{
            builder.setMessage("Are you sure, you wish to update password ?");
        }
        builder.setPositiveButton("yes",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if(profile)
                    callProfileUpdate();
                else
                    callPasswordUpdate();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Sends all four editable fields untrimmed, plus id_user; onPostExecute reads the saved values
     * back from the reply.
     */
    void callProfileUpdate() {
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("id",id_user);
            jsonObj.put("name",edName.getText().toString());
            jsonObj.put("email",edEmail.getText().toString());
            jsonObj.put("mob",edMobile.getText().toString());
            jsonObj.put("address",edAddress.getText().toString());
            INPUT = jsonObj;
            METHOD_NAME  = "updateUserProfile";
            PARAMETER_NAME="obj";
            serviceName="HoacServiceOne";
            new MyProfileFragment.LongTask().execute("");
        }catch (Exception ex){
            System.out.println("ex: "+ex);
        }
    }
    /**
     * Re-checks the three password fields here because the dialog can be confirmed with any of
     * them blank. newpass is taken from the confirm field, which matched the new-password field
     * when passflag was last set.
     */
    void callPasswordUpdate(){
        if(FieldNotEmpty(edoldPass.getText().toString())&&FieldNotEmpty(edNewPass.getText().toString())&&FieldNotEmpty(edConfirmPass.getText().toString())){
            if(!passflag){
                Toast.makeText(getActivity(),"Please enter valid password.",Toast.LENGTH_SHORT).show();
            }else{
                JSONObject jsonObj=new JSONObject();
                try {
                    jsonObj.put("id",id_user);
                    jsonObj.put("uid",userName);
                    jsonObj.put("oldpass",edoldPass.getText().toString());
                    jsonObj.put("newpass",edConfirmPass.getText().toString());
                    jsonObj.put("window","profile");
                    INPUT = jsonObj;
                    METHOD_NAME  = "updateUserPass";
                    PARAMETER_NAME="obj";
                    serviceName="HoacServiceOne";
                    new MyProfileFragment.LongTask().execute("");
                }catch (Exception ex){
                    System.out.println("ex: "+ex);
                }
            }
        }else{
            Toast.makeText(getActivity(),"Please enter mandatory fields.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one SOAP call built from the shared request fields. onPreExecute shows progress and
     * forms the endpoint on the UI thread, doInBackground makes the blocking call, and
     * onPostExecute parses resp back on the UI thread.
     */
    private class LongTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
            URL = Settings.ip+serviceName+"?wsdl";
            SOAP_ACTION = serviceName;
        }

        @Override
        protected String doInBackground(String... params) {
            // INPUT is sent as a single string property named PARAMETER_NAME in a SOAP 1.1
            // envelope under NAMESPACE.
            String val = INPUT.toString();
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            PropertyInfo property =  new PropertyInfo();
            property.setName(PARAMETER_NAME);
            property.setValue(val);
            property.setType(String.class);
            request.addProperty(property);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject json_responce = (SoapObject) envelope.bodyIn;
                // The reply's "return" property is read as JSON text; any failure in the call or
                // in reading the reply sets resp to null instead.
                resp = json_responce.getPrimitivePropertyAsString("return");
            }
            catch (Exception e) {
                e.printStackTrace();
                resp = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Any exception while parsing resp or reading an expected key jumps to the catch
                // below, and the progress dialog is still dismissed afterward.
                JSONObject jobj = new JSONObject(resp);
                if(METHOD_NAME.equals( "updateUserProfile")) {
                    resp = jobj.getString("profile");
                    if(resp.contains("success")){
                        // Stores what the server returned rather than the typed text. It also
                        // updates oldMobileNo, so saving again with the same number skips OTP.
                        savePrefs(jobj.getInt("id"),jobj.getString("name"),jobj.getString("email"),jobj.getString("mob"),jobj.getString("address"));
                        oldMobileNo = jobj.getString("mob");
                        Toast.makeText(getActivity(),"Profile Updated",Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getActivity(),"Update failed",Toast.LENGTH_SHORT).show();
                }else if(METHOD_NAME.equals("updateUserPass")){
                    resp = jobj.getString("status_code");
                    if(resp.contains("success")){
                        Toast.makeText(getActivity(),"Password Updated.Please login again.",Toast.LENGTH_SHORT).show();
                        // Clears every key in the preferences file, logging the user out.
                        // finishAffinity closes this activity and those below it in its task
                        // before the login screen starts.
                        clearPrefs();
                        getActivity().finishAffinity();
                        Intent intentProfile = new Intent(getActivity(),LoginActivity.class);
                        startActivity(intentProfile);
                    }
                    else
                        Toast.makeText(getActivity(),"Update failed.Please check your old password.",Toast.LENGTH_SHORT).show();
                }else if(METHOD_NAME.equals("otpForRegister")){
                    // Only the hash of the sent code, otpsha, is read from the reply, and
                    // otpVerifyAlert compares against that hash.
                    if (jobj.getString("status_code").equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "" + jobj.getString("status_msg"), Toast.LENGTH_SHORT).show();
                        otpVerifyAlert(jobj.getString("otpsha"));
                    }else{
                        Toast.makeText(getActivity(), "" + jobj.getString("status_msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // A fragment that has left its screen has no one to tell
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Network problem.Please try again later.", Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Accepts one or more ASCII letters or spaces across the whole string. For example, "Ann Lee"
     * passes, while "Ann2" and "" fail.
     */
    boolean validateString(String nameStr){
        String nameRegex = "[a-zA-Z ]+";
        Pattern pattern =Pattern.compile(nameRegex);
        Matcher aMatcher = pattern.matcher(nameStr);
        if(aMatcher.matches())
            return true;
        else
            return  false;
    }
    boolean validateEmail(String emailStr){
        Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcher = pattern.matcher(emailStr);
        if(matcher.matches())
            return  true;
        else
            return  false;

    }
    /**
     * Missing keys yield empty strings and an id of 0.
     */
    void loadPrefs(){
        String name = sharedpreferences.getString(prefName,"");
        String phone = sharedpreferences.getString(prefPhone,"");
        String email = sharedpreferences.getString(prefEmail,"");
        String address = sharedpreferences.getString(prefAddress,"");
        id_user = sharedpreferences.getInt(prefId,0);
        userName = sharedpreferences.getString(prefUid,"");
        edName.setText(name);
        edEmail.setText(email);
        edMobile.setText(phone);
        edAddress.setText(address);
        oldMobileNo = phone;
    }
    /**
     * prefUid is rewritten from the userName field because it is not among the values passed in;
     * commit writes synchronously before returning.
     */
    void savePrefs(int id,String name,String email,String phone,String address) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(prefId, id);
        editor.putString(prefName, name);
        editor.putString(prefEmail,email);
        editor.putString(prefPhone,phone);
        editor.putString(prefAddress, address);
        editor.putString(prefUid, userName);
        editor.commit();
    }
    void clearPrefs() {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Shows an OTP entry dialog that stays open until the SHA-256 hex of the typed code matches
     * otpsha. A match closes the dialog and opens the profile-update confirmation.
     */
    void otpVerifyAlert(final String otpsha) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // Set an EditText view to get user input
        View v=getActivity().getLayoutInflater().inflate(R.layout.custom_otp_view,null);
        alert.setView(v);
        final EditText input = (EditText) v.findViewById(R.id.ed_otp);

        alert.setTitle("OTP VERIFICATION");
        alert.setMessage("Enter OTP sent to your mobile no");

        // The real click handling is installed on this button after show().
        alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.show();
        // getButton returns the button only once the dialog is shown. Replacing its click listener
        // stops the dialog's automatic dismiss, so a wrong code keeps the dialog open for another
        // try.
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so stray spaces around the code do not change the hash.
                String passSha =getPassSha(input.getEditableText().toString().trim());
                if(otpsha.equals(passSha)){
                    Toast.makeText(getActivity(), "OTP VERIFIED", Toast.LENGTH_LONG).show();
                    alertDialog.dismiss();
                    showAlert(true);
                }else{
                    Toast.makeText(getActivity(), "OTP NOT MATCHED.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Hashes text with SHA-256 and returns 64 lowercase hex characters, or "" if the algorithm is
     * unavailable. getBytes uses the platform default charset.
     */
    String getPassSha(String password) {
        String generatedPassword = "";
        try {
            // Create MessageDigest instance for SHA-256
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            //Add password bytes to digest
            md.update(password.getBytes());
            //Get the hash's bytes
            byte[] bytes = md.digest();
            //Convert it to hexadecimal format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to
                // leave a zero-padded pair. For example, byte 0x0a gives 10+256=266, which is
                // "10a" and becomes "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            //Get complete hashed password in hex format
            generatedPassword = sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
        }
        return generatedPassword;

    }


}
