/*
 * Shows one past service booking, received as a JSON string in the "obj" intent extra. onCreate
 * copies the booking's fields into the form views, the short-problems and cost labels and the
 * toolbar title, then passes its "service" text to BuildTable, which draws a header row plus one
 * table row per service line. The "VIEW STATUS" button asks ConnectionDetector whether the device
 * is online. If it is, it opens TrackStatusActivity with the same JSON and a history flag; if not,
 * it opens IssuesActivity.
 */
package client.com.hoacpack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewHistoryDetailsActivity extends AppCompatActivity {
    private Button bttrackservice;
    private EditText edBid, edName, edMobile, edEmail, edbmodel, edbname, eddate, edtime, edKm, edvehicleNo, edColor, ednxtdate;
    private TableLayout table_layout;
    private Toolbar mToolbar;
    private TextView tvAddress, tvsprb, tvcost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_history_details);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow only closes this screen, which returns to whichever activity
        // started it.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The caller must put the booking JSON as a String under "obj"; the same string is later
        // forwarded unchanged to the status screen.
        Bundle bundle = getIntent().getExtras();
        String text = (String) bundle.get("obj");

        table_layout = (TableLayout) findViewById(R.id.tableLayoutservices);


        tvAddress=(TextView)findViewById(R.id.ed_reg_address);
        edName = (EditText) findViewById(R.id.ed_reg_Name);
        edMobile = (EditText) findViewById(R.id.ed_reg_phone);
        edEmail = (EditText) findViewById(R.id.ed_reg_email);
        edbmodel = (EditText) findViewById(R.id.ed_reg_bmodel);
        edbname = (EditText) findViewById(R.id.ed_reg_bname);
        eddate = (EditText) findViewById(R.id.ed_reg_date);
        edtime = (EditText) findViewById(R.id.ed_reg_time);
        edKm = (EditText) findViewById(R.id.edKm);
        edvehicleNo = (EditText) findViewById(R.id.edvehicle);
        edColor = (EditText) findViewById(R.id.edcolor);
        ednxtdate=(EditText)findViewById(R.id.ed_reg_nxtdate);
        edBid = (EditText) findViewById(R.id.ed_reg_bid);
        tvcost=(TextView)findViewById(R.id.tv_reg_cost);
        tvsprb=(TextView)findViewById(R.id.tvShortproblems);

        // Each getString throws JSONException when its key is absent, so views filled before the
        // missing key keep their values, later ones stay as laid out, and the service table is not
        // built.
        try {
            JSONObject booking = new JSONObject(text);
            edBid.setText("" + booking.getString("bid"));
            edName.setText("" + booking.getString("name"));
            edMobile.setText("" + booking.getString("mob"));
            edEmail.setText("" + booking.getString("email"));
            edbmodel.setText("" + booking.getString("bmodel"));
            edbname.setText("" + booking.getString("bname"));
            eddate.setText("" + booking.getString("dt"));
            ednxtdate.setText(""+booking.getString("nextdt"));
            edtime.setText("" + booking.getString("time"));
            edKm.setText("" + booking.getString("km"));
            edvehicleNo.setText("" + booking.getString("bno"));
            edColor.setText("" + booking.getString("color"));

            tvAddress.setText(""+booking.getString("address"));

            // An empty "sprb" value shows a placeholder instead of a blank label.
            if(booking.getString("sprb").isEmpty())
                tvsprb.setText(" Not mentioned");
            else
                tvsprb.setText(""+booking.getString("sprb"));
            // Only a cost above 1 is shown as an amount, so 0 or 1 reads as "Not updated yet"
            // while 250 shows "Rs. 250.0".
            if(booking.getDouble("cost")>1)
                tvcost.setText("Rs. "+booking.getDouble("cost"));
            else
                tvcost.setText("Not updated yet");

            // Replaces the blank title set above with the booking's date string.
            getSupportActionBar().setTitle(""+booking.getString("dt"));
            BuildTable(booking.getString("service"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The button is wired after the try block, so it works even when parsing failed part-way.
        bttrackservice=(Button)findViewById(R.id.bttrackservice);
        bttrackservice.setText("VIEW STATUS");

        bttrackservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    no_internet();
                }else{
                    Intent trackIntent = new Intent(getApplicationContext(), TrackStatusActivity.class);
                    trackIntent.putExtra("history","y");
                    // Sends the original JSON text, not the values shown in the views.
                    trackIntent.putExtra("data",text);
                    startActivity(trackIntent);
                }
            }
        });

    }

    /**
     * Parses a yyyy-MM-dd string, adds 60 days through Calendar so month and year roll over as
     * needed, and returns the result as dd-MM-yyyy; unparseable input returns an empty string.
     */
    String nextServiceDate(String inputDate){

        Date date = null;
        String outputDate = "";

        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(inputDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE,60);
            outputDate = outputFormat.format(cal.getTime());

        } catch (ParseException e) {

        }
        return outputDate;
    }

    private void BuildTable(String sservices) {

        // An empty service string returns before removeAllViews, so whatever the table already
        // held stays on screen.
        if(sservices.equals(""))
            return;
        // One service per line, fields separated by '#': service#option1#option2#note
        String[] rows = sservices.split("\n");
        final int numRows = rows.length;

        // Clears earlier rows and keeps columns at their natural width instead of shrinking them
        // to fit.
        table_layout.removeAllViews();
        table_layout.setShrinkAllColumns(false);

        // One list is reused for every row and emptied after each row is added.
        ArrayList<String> rowData = new ArrayList<String>();

        // Index 0 is the header, so the loop runs once more than the number of lines;
        // "A#b#c#d\nE#f#g#" gives three rows: the header, then rows 1 and 2.
        for (int i = 0; i < numRows + 1; i++) {

            TableRow row = new TableRow(this);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);
            if (i == 0) {
                rowData.add("SR.No");
                rowData.add("Service");
                rowData.add("Option 1");
                rowData.add("Option 2");
                rowData.add("Note");
            } else {
                // Each service line needs at least four '#'-separated fields (service, option 1,
                // option 2, note), of which the note may be empty. Any fields after the fourth
                // are not shown.
                String[] cols = rows[i - 1].split("#", -1);
                // The serial number is the loop index, so data rows are numbered from 1.
                rowData.add("" + i);
                rowData.add("" + cols[0]);
                rowData.add("" + cols[1]);
                rowData.add("" + cols[2]);
                rowData.add("" + cols[3]);
            }

            for (int j = 0; j < rowData.size(); j++) {

                TextView text = new TextView(this);
                text.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));

                text.setPadding(5, 5, 5, 5);
                text.setText(rowData.get(j));

                if (j != 6) {
                    text.setGravity(Gravity.CENTER);
                }
                // Header cells and data cells use different background drawables.
                if (i == 0)
                    text.setBackgroundResource(R.drawable.cell_shape);
                else
                    text.setBackgroundResource(R.drawable.cell_shape_rows);
                row.addView(text);
            }

            rowData.clear();
            table_layout.addView(row);
        }

    }

    /**
     * Delegates the connectivity check to ConnectionDetector using the application context.
     */
    private boolean isNetworkAvailable() {
        ConnectionDetector con = new ConnectionDetector(getApplicationContext());
        return con.isConnectingToInternet();
    }

    /**
     * Opens IssuesActivity with message code 0; this screen is not finished, so going back returns
     * here.
     */
    void no_internet() {
        Intent i = new Intent(getApplicationContext(), IssuesActivity.class);
        i.putExtra("msg", 0);
        startActivity(i);
    }

}
