/*
 * Startup screen that asks a SOAP service, on every resume, whether the app is active and current,
 * then opens login or an issue screen. callappdetails sets shared fields (INPUT, METHOD_NAME,
 * PARAMETER_NAME, serviceName) that LongTask reads instead of its parameters, so they must be set
 * before execute. onPreExecute copies serviceName into SOAP_ACTION, doInBackground sends the
 * request and stores the raw reply in resp, and onPostExecute parses resp as JSON. The issue
 * screen gets 1 for a version mismatch and 2 for an inactive app or a failed call.
 */
package client.com.hoacpack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class InitializeHoac extends AppCompatActivity {

    private String NAMESPACE = "http://hoacpack/";
    /**
     * Shared with LongTask: URL is rebuilt from Settings.ip on each request, and resp carries the
     * reply from the background thread to onPostExecute.
     */
    private String URL = "", resp, METHOD_NAME, SOAP_ACTION = "HoacServiceOne", serviceName = "";
    private String PARAMETER_NAME;
    private Object INPUT;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize_hoac);
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this activity repeats the check.
        callappdetails();
    }

    void startProgressBar() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void callappdetails() {
        try {
            INPUT = "";
            METHOD_NAME = "getAppDetails";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            LongTask ltask = new LongTask();
            // The string argument is ignored; the task reads the fields set just above.
            ltask.execute("");
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }
    }

    void showSnackBar(String str) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), str, Snackbar.LENGTH_LONG);
        // A red background marks the message as an error; the content root serves as the anchor
        // view.
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.show();
    }

    private class LongTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work starts.
            SOAP_ACTION = serviceName;
        }

        @Override
        protected String doInBackground(String... params) {
            // The endpoint is Settings.ip followed by the service name and "?wsdl".
            URL = Settings.ip + serviceName + "?wsdl";
            // The input goes out as one string property whose name comes from PARAMETER_NAME.
            String inp = INPUT.toString();
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(PARAMETER_NAME);
            propertyInfo.setValue(inp);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                // Invoke web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                SoapObject response = (SoapObject) envelope.bodyIn;
                // The service result is read from the "return" property of the SOAP body.
                resp = response.getPrimitivePropertyAsString("return");
            } catch (Exception e) {
                // On any failure this activity closes and the issue screen opens with index 2.
                // resp stays null, so parsing in onPostExecute throws and lands in its catch.
                resp = null;
                finish();
                Intent intent = new Intent(getApplicationContext(), IssuesActivity.class);
                intent.putExtra("msg",2);
                startActivity(intent);
            }
            // The return value is unused; the reply reaches onPostExecute through resp.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObj = new JSONObject(resp);
                // Only getAppDetails replies are handled; other method names leave the screen as
                // it is.
                if (METHOD_NAME.equals("getAppDetails")) {
                    resp = jsonObj.getString("status_code");
                    // A case-insensitive substring test, so both "OK" and "ok" pass.
                    if (resp.toLowerCase().contains("ok")) {

                        // A value of 1 goes on to the version check; any other value opens the
                        // issue screen with index 2.
                        if (jsonObj.getInt("active") == 1) {
                            // After trimming, the version must equal Settings.app_version exactly;
                            // otherwise index 1 opens the update screen.
                            if (jsonObj.getString("version").trim().equals(Settings.app_version)) {
                                finish();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            } else {
                                finish();
                                Intent intent = new Intent(getApplicationContext(), IssuesActivity.class);
                                intent.putExtra("msg",1);
                                startActivity(intent);
                            }

                        } else {
                            finish();
                            Intent intent = new Intent(getApplicationContext(), IssuesActivity.class);
                            intent.putExtra("msg",2);
                            startActivity(intent);
                        }

                    } else {
                        showSnackBar("Network problem.Please try again later.");
                    }

                }
            } catch (Exception e) {
                // No reply, or one that is not JSON with these keys
                showSnackBar("Network problem.Please try again later.");
            }
        }
    }
}
