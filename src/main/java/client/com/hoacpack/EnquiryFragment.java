/*
 * Enquiry form fragment with name, email, mobile and query fields. As the user types,
 * onTextChanged validates whichever field has focus and stores the outcome in a flag per field.
 * callEnquiry requires name, mobile and query, checks the flags, joins all four fields into one
 * text under the key "qry", and starts LongTask to call the sendEnquiry SOAP operation. The
 * request fields must be set before the task runs, and the reply comes back in resp, where
 * onPostExecute turns it into a toast.
 */
package client.com.hoacpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EnquiryFragment extends Fragment implements TextWatcher {

    private Button btenquiry;
    private EditText edName,edEmail,edMobile,edqry;

    /**
     * INPUT, METHOD_NAME and PARAMETER_NAME hold the pending request and are read by
     * LongTask.doInBackground.
     */
    private Object INPUT,SERVER_OUTPUT;
    private String METHOD_NAME,PARAMETER_NAME;
    private String NAMESPACE = "http://hoacpack/";
    private String URL = "";
    private String SOAP_ACTION = "HoacServiceOne";
    private String serviceName="";

    private ProgressDialog progressDialog;
    private String resp;

    /**
     * The flags start true so untouched fields pass. Each flag changes only while its field has
     * focus, so it reflects that field's last edit.
     */
    private boolean qryflag=true,mobileflag=true,emailflag=true,nameflag=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enquiry,container,false);

        progressDialog = new ProgressDialog(getActivity());

        btenquiry=(Button)view.findViewById(R.id.bt_enquiry);
        edName=(EditText)view.findViewById(R.id.ed_reg_Name);
        edEmail=(EditText)view.findViewById(R.id.ed_reg_email);
        edMobile=(EditText)view.findViewById(R.id.ed_reg_phone);
        edqry=(EditText)view.findViewById(R.id.ed_reg_enquiry);

        btenquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEnquiry();
            }
        });

        // One watcher serves all four fields; onTextChanged tells them apart by focus.
        edName.addTextChangedListener(this);
        edEmail.addTextChangedListener(this);
        edMobile.addTextChangedListener(this);
        edqry.addTextChangedListener(this);

        return view;

    }

    void callEnquiry()
    {
        // Name, mobile and query are required, and a missing one shows the same toast whichever it
        // is.
        if(FieldNotEmpty(edName.getText().toString()))
        {
            if(FieldNotEmpty(edMobile.getText().toString()))
            {
                if(FieldNotEmpty(edqry.getText().toString()))
                {
                    if(nameflag)
                    {
                        // Email is optional. Clearing the field makes onTextChanged set emailflag
                        // false, because an empty string fails validateEmail, so it is reset here.
                        if(edEmail.getText().toString().trim().isEmpty())
                        {
                            emailflag=true;
                        }
                        if(emailflag)
                        {
                            if(mobileflag)
                            {
                                JSONObject jsonObject=new JSONObject();
                                try
                                {
                                    // For name "Sam", blank email, phone "9876543210" and query
                                    // "Hi", the value is "Name: Sam\nEmail: \nPhone:
                                    // 9876543210\nQuery: Hi".
                                    jsonObject.put("qry","Name: "+edName.getText().toString()+"\nEmail: " +
                                            ""+edEmail.getText().toString() +"\nPhone: "+edMobile.getText().toString()+"\n" +
                                            "Query: "+edqry.getText().toString());

                                    INPUT=jsonObject;
                                    METHOD_NAME="sendEnquiry";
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
                            else
                                Toast.makeText(getActivity(),"Please enter valid mobile.",Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(getActivity(),"Please enter valid email address.",Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(getActivity(),"Please enter valid name.",Toast.LENGTH_SHORT).show();


                }
                else
                    Toast.makeText(getActivity(),"Please enter mandatory fields.",Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getActivity(),"Please enter mandatory fields.",Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(getActivity(),"Please enter mandatory fields.",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    boolean validateString(String string)
    {
        // The whole string must be letters and spaces. "Ann Lee" passes, while "Ann2" and "" fail.
        Pattern pattern=Pattern.compile("[a-zA-Z ]+");
        Matcher matcher=pattern.matcher(string);
        if(matcher.matches())
            return true;
        else
            return false;
    }

    boolean validateEmail(String s)
    {
        Pattern pattern=Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcher=pattern.matcher(s);
        if(matcher.matches())
            return true;
        else
            return false;
    }

    boolean FieldNotEmpty(String string)
    {
        // Empty or whitespace-only input returns false.
        if(string.trim().equals("")||string.isEmpty())
            return false;
        else
            return true;
    }

    void startProgressBar()
    {
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        // charSequence is the full text of the edited field, and focus decides which flag it
        // updates. Text changed while none of these three fields has focus is not validated, and
        // the query field is never validated here.
        if(edName.isFocused())
        {
            if(!validateString(charSequence.toString())) {
                edName.setError("Name invalid");
                nameflag=false;
            }
            else
                nameflag=true;
        }
        else if(edEmail.isFocused())
        {
            if(!validateEmail(charSequence.toString())) {
                edEmail.setError("Email invalid");
                emailflag=false;
            }
            else
                emailflag=true;
        }
        else if(edMobile.isFocused())
        {
            // Only the length is checked, so any text of exactly 10 characters passes and "12345"
            // fails.
            if(charSequence.toString().length()!=10) {
                edMobile.setError("Mobile invalid");
                mobileflag=false;
            }
            else
                mobileflag=true;
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private class LongTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
            // With serviceName "HoacServiceOne", URL becomes Settings.ip + "HoacServiceOne?wsdl",
            // and the action equals the service name.
            URL = Settings.ip + serviceName+"?wsdl";
            SOAP_ACTION=serviceName;
        }

        @Override
        protected String doInBackground(String... params) {

            // The JSON text goes as a single string parameter named PARAMETER_NAME in a SOAP 1.1
            // envelope for METHOD_NAME under NAMESPACE.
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
                resp= response.getPrimitivePropertyAsString("return");
            }
            catch (Exception e) {
                e.printStackTrace();
                // No reply: the send is reported as failed, not with an older reply.
                resp = null;
            }
            // The reply reaches onPostExecute through resp, not through this return value.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try
            {
                // Only sendEnquiry replies produce a toast; any other METHOD_NAME just dismisses
                // the dialog.
                if(METHOD_NAME.equals("sendEnquiry"))
                {
                    // Any reply that contains "OK" anywhere counts as success; no reply is a
                    // failure.
                    if(resp != null && resp.contains("OK"))
                        Toast.makeText(getActivity(),"Enquiry submitted succesfully.We will reply you soon.Thank you !!",Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(),"Enquiry submission failed.Please try again later.",Toast.LENGTH_SHORT).show();

                }

            }
            catch (Exception e)
            {

            }
            // Because the catch above is empty, the dialog is dismissed even if showing the toast
            // throws.
            progressDialog.dismiss();
        }
    }
}
