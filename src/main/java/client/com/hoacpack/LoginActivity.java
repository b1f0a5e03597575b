/*
 * Sign-in screen. A user already saved in HoacPrefs skips the form. Otherwise the username and
 * password go to the loginUser SOAP method through LongTask; a success saves the user under the
 * keys of MyProfileFragment, which BookDetailsActivity reads too. Either way the user then reaches the
 * main screen, or TrackStatusActivity when a notification passed a "history" extra.
 */
package client.com.hoacpack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

/**
 * Two jobs share this activity's state: a returning user is forwarded by onCreate, and a new
 * sign-in runs callLogin, then LongTask, then savePrefs and openNext.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Opened in onCreate before anything else, because both the signed-in check there and
     * savePrefs after a successful login read or write this store.
     */
    private SharedPreferences sharedpreferences;

    private EditText edUsername, edPass;
    private ProgressDialog progressDialog;

    /**
     * callLogin sets INPUT, METHOD_NAME, PARAMETER_NAME and serviceName before it starts LongTask,
     * which reads these fields rather than its own arguments. resp is written by doInBackground
     * and read by onPostExecute, so the request and the reply both pass through fields of the
     * activity.
     */
    private Object INPUT;
    private String METHOD_NAME, PARAMETER_NAME, resp;
    private String NAMESPACE = "http://hoacpack/";
    /**
     * These two values are rebuilt in onPreExecute from serviceName, so their starting values are
     * replaced before any request is sent.
     */
    private String URL = "";
    private String SOAP_ACTION = "HoacServiceOne";
    private String serviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences(MyProfileFragment.MyPREFERENCES, Context.MODE_PRIVATE);
        // A stored id other than 0 counts as signed in, because 0 is the default getInt returns
        // when no id was ever saved. This path returns before setContentView, so none of the
        // form's views or the progress dialog are created.
        if (sharedpreferences.getInt(MyProfileFragment.prefId, 0) != 0) {
            openNext();
            return;
        }
        setContentView(R.layout.activity_login);
        progressDialog = new ProgressDialog(this);
        edUsername = (EditText) findViewById(R.id.ed_login_user);
        edPass = (EditText) findViewById(R.id.ed_login_pass);

        ((Button) findViewById(R.id.bt_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callLogin();
            }
        });
        ((Button) findViewById(R.id.bt_login_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });
        ((Button) findViewById(R.id.bt_login_forgot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
            }
        });
    }

    void callLogin() {
        // The username is trimmed but the password is not, so spaces count inside a password. A
        // username of only spaces becomes empty and is refused below.
        String user = edUsername.getText().toString().trim();
        String pass = edPass.getText().toString();
        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter mandatory fields.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The JSON kept in INPUT is read again in onPostExecute, which takes the uid from it to
        // store with the profile.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", user);
            json.put("pass", pass);
            INPUT = json;
            METHOD_NAME = "loginUser";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            // The "" argument is never read, since doInBackground builds its request from the
            // fields.
            new LongTask().execute("");
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }
    }

    /**
     * A notification's "history" extra goes on to TrackStatusActivity; otherwise the main screen.
     */
    void openNext() {
        String history = getIntent().getStringExtra("history");
        Intent intent;
        if (history != null) {
            intent = new Intent(getApplicationContext(), TrackStatusActivity.class);
            intent.putExtra("history", history);
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Every getInt and getString here throws if its key is absent from the reply, and that happens
     * before commit, so a partial profile is never saved. For example, a reply with "id":7 stores
     * 7 under prefId, and the next onCreate then skips the form.
     */
    void savePrefs(JSONObject user, String uid) throws Exception {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(MyProfileFragment.prefId, user.getInt("id"));
        editor.putString(MyProfileFragment.prefName, user.getString("name"));
        editor.putString(MyProfileFragment.prefEmail, user.getString("email"));
        editor.putString(MyProfileFragment.prefPhone, user.getString("mob"));
        editor.putString(MyProfileFragment.prefAddress, user.getString("address"));
        editor.putString(MyProfileFragment.prefUid, uid);
        // commit writes synchronously, so the profile is stored before openNext starts a screen
        // that reads it.
        editor.commit();
    }

    private class LongTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // For serviceName "HoacServiceOne", the endpoint becomes Settings.ip followed by
            // "HoacServiceOne?wsdl", and the SOAP action is that same service name.
            URL = Settings.ip + serviceName + "?wsdl";
            SOAP_ACTION = serviceName;
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(PARAMETER_NAME);
            // The whole JSON object travels as one string property, named by PARAMETER_NAME ("obj"
            // for login).
            propertyInfo.setValue(INPUT.toString());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            envelope.setOutputSoapObject(request);
            try {
                new HttpTransportSE(URL).call(SOAP_ACTION, envelope);
                // The reply is the string property "return" of the response body. Any failure in
                // the call or the cast leaves resp null.
                resp = ((SoapObject) envelope.bodyIn).getPrimitivePropertyAsString("return");
            } catch (Exception e) {
                e.printStackTrace();
                resp = null;
            }
            // The result goes through the resp field, not through this return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // A null or non-JSON resp throws here, which reaches the catch below.
                JSONObject json = new JSONObject(resp);
                // Any status_code other than "success" shows the server's own status_msg and
                // leaves the user on the form.
                if (json.getString("status_code").equals("success")) {
                    savePrefs(json, ((JSONObject) INPUT).getString("uid"));
                    openNext();
                } else {
                    Toast.makeText(getApplicationContext(), json.getString("status_msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A network failure, a malformed reply and a reply missing profile keys all end in
                // this same message.
                Toast.makeText(getApplicationContext(), "Network problem.Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
