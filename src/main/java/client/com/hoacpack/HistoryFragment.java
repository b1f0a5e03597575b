/*
 * Shows the service history for the user given by myID as a list of dates. onCreateView starts a
 * getMyHistory SOAP call through LongTask. The task parses the reply into the shared array and
 * builds a list of each entry's dt. Tapping row i sends entry i of that same array as JSON to
 * ViewHistoryDetailsActivity, or opens the no-internet screen when offline. Rows and array indices
 * match because the list is filled in array order.
 */
package client.com.hoacpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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

public class HistoryFragment extends Fragment {

    private ListView listView;
    /**
     * Entries of the last parsed reply. Written on the background thread, then read by
     * onPostExecute and the click handler; null until a reply parses and after a failed fetch.
     */
    JSONArray array;

    ProgressDialog progressDialog;

    /**
     * Sent as "id"; stays 0 when the fragment is made through the no-argument constructor. The
     * system recreates the fragment through that constructor, so onCreate reads it back from the
     * arguments.
     */
    int myID=0;
    private Object INPUT, SERVER_OUTPUT;
    private String METHOD_NAME, PARAMETER_NAME;
    private String NAMESPACE = "http://hoacpack/";
    private String URL = "";
    private String SOAP_ACTION = "HoacServiceOne";
    private String serviceName="";
    private String resp;


    public HistoryFragment() {
    }

    public HistoryFragment(int myID){
        this.myID=myID;
        Bundle args = new Bundle();
        args.putInt("myID", myID);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            myID = getArguments().getInt("myID");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_history, container, false);
        listView = (ListView) V.findViewById(R.id.list_history);
        progressDialog=new ProgressDialog(getActivity());

        // Runs each time the view is created, so coming back to this fragment fetches the history
        // again.
        callHistory();

        /**
         * On click show details of selected service history to the user.
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (!isNetworkAvailable()){
                    no_internet();
                }else {

                    /**
                     * show history details to the user
                     */
                    Intent intent = new Intent(getActivity(),ViewHistoryDetailsActivity.class);
                    try {
                        // Passes the full JSON entry at index i, not just its date.
                        intent.putExtra("obj",array.get(i).toString());
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        return V;
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    void callHistory() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", myID);

            INPUT = obj;
            METHOD_NAME = "getMyHistory";
            PARAMETER_NAME = "obj";
            serviceName = "HoacServiceOne";
            new LongTask().execute("");

        } catch (Exception ex) {
            System.out.println("ex: " + ex);
        }
    }

    private class LongTask extends AsyncTask<String, Void, String> {
        ArrayList<String> arrayList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
            // A fresh list for each task, so rows from an earlier fetch don't pile up.
            arrayList=new ArrayList<>();
            // Endpoint is Settings.ip, then the service name, then "?wsdl".
            URL = Settings.ip + serviceName + "?wsdl";
            SOAP_ACTION = serviceName;
        }

        @Override
        protected String doInBackground(String... strings) {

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
                resp = response.getPrimitivePropertyAsString("return");

                /**
                 * collect the date of each history entry for the list
                 */

                JSONObject obj=new JSONObject(resp);
                // The reply must be an object holding "array"; if that key is missing, this throws
                // and the catch clears array.
                array=obj.getJSONArray("array");
                if (array.length()!=0){
                    for (int i=0;i<array.length();i++){

                        JSONObject jsonObject=array.getJSONObject(i);

                        // Each entry must have "dt"; an entry without it stops the loop and the
                        // catch clears array.
                        arrayList.add(""+jsonObject.getString("dt"));

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                array = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Without a parsed reply array is null and the catch shows the network problem;
                // an empty array shows the toast.
                if (array.length()!=0){
                    listView.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,arrayList));
                }else {
                    Toast.makeText(getActivity(),"No history to show",Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex) {
                // A fragment that has left its screen has no one to tell
                if (getActivity() != null)
                    Toast.makeText(getActivity(),"Network problem.Please try again later.",Toast.LENGTH_SHORT).show();
            }
            // Outside the try, so the dialog always closes.
            progressDialog.dismiss();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    void startProgressBar() {
        progressDialog.setMessage("Please wait...");
        // Not cancelable; the user waits until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    private boolean isNetworkAvailable() {
        // Checked on every tap, so the result reflects the current connection.
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        return cd.isConnectingToInternet();
    }

    void no_internet(){
        Intent intent = new Intent(getActivity(), IssuesActivity.class);
        // Opens IssuesActivity with msg set to 0.
        intent.putExtra("msg",0);
        startActivity(intent);
    }

}
