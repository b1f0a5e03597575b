/*
 * Shows a service checklist and returns the user's choices to the calling activity as one text
 * result. Fixed oil-change and foot-rest checkboxes show or hide their own query fields. A
 * ListView adapter draws one row per service item and writes each row's checkbox and text state
 * into parallel arrays indexed by position. Those arrays hold the state, not the row views,
 * because rows are recycled while scrolling. Pressing check walks the fixed boxes and the arrays
 * to build newline-separated lines of #-separated fields; cancel finishes with RESULT_CANCELED and
 * no data.
 */
package client.com.hoacpack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class ServicesActivity extends Activity {
    // DECLARATION
    private ListView listView;
    private Button check;
    private EditText edOilQry;
    private EditText edFootrestQry;
    private CheckBox cbPlus;
    private CheckBox cbPon;
    private CheckBox cbOther;
    private CheckBox cbfootFR;
    private CheckBox cbfootFL;
    private CheckBox cbfootRR;
    private Context context;
    /**
     * Indexed like arrText. Each slot holds that row's query text, kept current by the row's
     * TextWatcher and read when check is pressed.
     */
    private String[] arrTemp;   // EDITTEXT CONTENTS FOR EACH ITEM
    /**
     * Updated by the row listener whenever the first box changes, so it holds the live state that
     * the result is built from.
     */
    private boolean[] ck1val;   // INITIAL VALUES OF CHECKBOX1
    /**
     * Same as ck1val, for each row's second checkbox.
     */
    private boolean[] ck2val;   // INITIAL VALUES OF CHECKBOX2
    /**
     * Holds View.GONE or View.VISIBLE per row: VISIBLE while either checkbox of that row is on. It
     * is reapplied every time the row is bound.
     */
    private int[] edVisibility; // INITIAL VISIBILITY OF EDITTEXTS
    private Button btcancel;

    // CHECKBOX1 LABELS
    private String[] ck1Text = {"RI", "RI", "RI", "RI", "RI", "RI",
            "Repair", "Repair", "Repair", "Repair", "Repair", "Repair",
            "Repair", "Repair", "Repair", "RH","Repair", "FR", "FR"};


    // CHECKBOX2 LABELS
    private String[] ck2Text = {"FR", "FR", "FR", "FR", "FR", "FR",
            "Change", "Change", "Change", "Change", "Change", "Change",
            "Change", "Change", "Change", "LH","Change", "RR", "RR"};

    /**
     * Row titles. ck1Text and ck2Text above run parallel to this array and must have the same
     * length (19 entries each), because every per-row array is sized from arrText and indexed by
     * the same position.
     */
    private String[] arrText = {"Brake shoe / Disc", "Front Brake Cable",
            "Clutch Cable", "Acc Cable", "SM Cable", "Chock Cable", "PT Cock",
            "HL Bulb", "TL Bulb", "Battery", "Chain Spocket",
            "Timing Chain", "Clutch Plate", "Spark Plug",
            "Fork Alignment", "Front Shocker Refilling", "Average", "Whible", "Wheel Bearing"};

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_services);

        context = this;
        check = (Button) findViewById(R.id.check);
        edOilQry = (EditText) findViewById(R.id.edoilqry);
        edFootrestQry = (EditText) findViewById(R.id.edfootrest);
        cbPlus = (CheckBox) findViewById(R.id.cbplus);
        cbPon = (CheckBox) findViewById(R.id.cbpon);
        cbOther = (CheckBox) findViewById(R.id.cbother);
        cbfootFR = (CheckBox) findViewById(R.id.cbfootrestFR);
        cbfootFL = (CheckBox) findViewById(R.id.cbfootrestFL);
        cbfootRR = (CheckBox) findViewById(R.id.cbfootrestRR);
        btcancel = (Button)findViewById(R.id.btcancel);

        // Cancel returns RESULT_CANCELED with an empty Intent, so the caller gets no result extra.
        btcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
            }
        });

        // All per-row state arrays are sized from arrText, so one position indexes every array.
        arrTemp = new String[arrText.length];
        ck1val = new boolean[arrText.length];
        ck2val = new boolean[arrText.length];
        edVisibility = new int[arrText.length];

        // The explicit fill matters for two arrays: arrTemp would otherwise hold null, and
        // edVisibility would default to 0, which is View.VISIBLE, so every row's query field would
        // start shown.
        for (int t = 0; t < arrText.length; t++) {
            ck1val[t] = false;
            ck2val[t] = false;
            arrTemp[t] = "";
            edVisibility[t] = View.GONE;
        }
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // col1 collects the whole result. col2 is the query of the section being built and
                // falls back to "-" when its EditText is empty.
                String col1 = "";
                String col2 = "-";
                // Oil Change Query
                if (cbPlus.isChecked() || cbPon.isChecked() || cbOther.isChecked()) {
                    String s = "";
                    if (cbPlus.isChecked()) {
                        s = cbPlus.getText().toString();
                    } else if (cbPon.isChecked()) {
                        s = cbPon.getText().toString();
                    } else if (cbOther.isChecked()) {
                        s = cbOther.getText().toString();
                    }
                    col1 = "Oil change#" + s + "#-#";
                    if (!edOilQry.getText().toString().isEmpty()) {
                        col2 = edOilQry.getText().toString();
                    }
                    col1 = col1 + col2 + "\n";
                }
                // FootRest Query
                col2 = "-";
                // col2 was reset to "-" just above because the oil section may have left the oil
                // query in it. Every checked foot-rest label is kept, joined by commas. FR and RR
                // each append a trailing comma, so FR alone gives "<FR label>," and all three give
                // "<FR>,<RR>,<FL>".
                if (cbfootFR.isChecked() || cbfootRR.isChecked() || cbfootFL.isChecked()) {

                    String s = "";
                    if (cbfootFR.isChecked()) {
                        s = cbfootFR.getText().toString() + ",";
                    }
                    if (cbfootRR.isChecked()) {
                        s = s + cbfootRR.getText().toString() + ",";
                    }
                    if (cbfootFL.isChecked()) {
                        s = s + cbfootFL.getText().toString();
                    }
                    col1 = col1 + "Foot Rest#" + s + "#-#";
                    if (!edFootrestQry.getText().toString().isEmpty()) {
                        col2 = edFootrestQry.getText().toString();
                    }
                    col1 = col1 + col2 + "\n";
                }
                // GENERAL QUERIES
                for (int t = 0; t < arrTemp.length; t++) {
                    if (ck1val[t]) {
                        if (ck2val[t]) {
                            col1 = col1 + arrText[t] + "#" + ck1Text[t];
                        } else {
                            col1 = col1 + arrText[t] + "#" + ck1Text[t] + "#-";
                        }
                    }
                    // When both boxes are on, the first block already wrote the title, so only "#"
                    // and the second label are appended here.
                    if (ck2val[t]) {
                        if (ck1val[t]) {
                            col1 = col1 + "#" + ck2Text[t];
                        } else {
                            col1 = col1 + arrText[t] + "#" + ck2Text[t] + "#-";
                        }
                    }
                    if (ck1val[t] || ck2val[t]) {  // IF ATLEAST ANY CHECKBOX IS CHECKED
                        // An empty or blank query is written back into arrTemp as "-", so the
                        // state array changes as well as the output.
                        if (arrTemp[t].trim().equals("")) {
                            arrTemp[t] = "-"; // DEFAULT ENTRY NO QRY
                        }
                        col1 = col1 + "#" + arrTemp[t] + "\n";
                    }
                }
                // The result travels in the "result" extra. If nothing was checked it is an empty
                // string, but it is still sent with RESULT_OK.
                Intent i = new Intent();
                i.putExtra("result", col1);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        // The three oil boxes share checkOilBox, so the oil query field follows whether any of
        // them is on, whichever one changed.
        cbPlus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                checkOilBox();
            }
        });
        cbPon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                checkOilBox();
            }
        });
        cbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                checkOilBox();
            }
        });
        // Same pattern for the three foot-rest boxes and their query field.
        cbfootFR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                checkFoot();
            }
        });
        cbfootFL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                checkFoot();
            }
        });
        cbfootRR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                checkFoot();
            }
        });

        MyListAdapter adapter = new MyListAdapter();
        listView = (ListView) findViewById(R.id.listViewMain);
        // Assign adapter to ListView
        listView.setAdapter(adapter);
        // Returning false leaves the touch unconsumed, so the ListView still scrolls itself after
        // its parent has been told not to intercept.
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Shows the oil query field while at least one oil box is checked, and removes it from the
     * layout (GONE) when none is.
     */
    void checkOilBox() {
        if (cbPlus.isChecked() || cbPon.isChecked() || cbOther.isChecked()) {
            edOilQry.setVisibility(View.VISIBLE);
        } else {
            edOilQry.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as checkOilBox, applied to the foot-rest boxes and their query field.
     */
    void checkFoot() {
        if (cbfootFL.isChecked() || cbfootFR.isChecked() || cbfootRR.isChecked()) {
            edFootrestQry.setVisibility(View.VISIBLE);
        } else {
            edFootrestQry.setVisibility(View.GONE);
        }
    }

    // LIST ADAPTER FOR SERVICE ITEMS
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero when arrText is null or empty, otherwise one row per title.
            return (arrText == null || arrText.length == 0) ? 0
                    : arrText.length;
        }

        @Override
        public Object getItem(int position) {
            return arrText[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the ViewHolder stored in its tag. A new row is inflated, and
            // its child views are looked up once and cached in a fresh holder.
            View v = convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                v = inflater.inflate(R.layout.simplerow, null);
                holder.textView1 = (TextView) v.findViewById(R.id.rowTextView);
                holder.editText1 = (EditText) v.findViewById(R.id.edproblems);
                holder.checkBox1 = (CheckBox) v.findViewById(R.id.CheckBox01);
                holder.checkBox2 = (CheckBox) v.findViewById(R.id.CheckBox02);
                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            // holder.position is updated before any setText or setChecked call. A recycled row
            // still carries the listeners and watchers from its earlier binding, and these fire
            // during the calls below. Because they read holder.position, they write the new row's
            // own stored value back into its own slot rather than into the row the view showed
            // before.
            holder.position = position;
            holder.textView1.setText(arrText[holder.position]);
            holder.editText1.setText(arrTemp[holder.position]);
            holder.checkBox1.setText(ck1Text[holder.position]);
            holder.checkBox2.setText(ck2Text[holder.position]);
            holder.checkBox1.setChecked(ck1val[holder.position]);
            holder.checkBox2.setChecked(ck2val[holder.position]);
            holder.editText1.setVisibility(edVisibility[holder.position]);

            // Listeners read holder.position when they fire rather than capturing the position
            // argument, so they follow whichever row the view currently shows. Each box updates
            // its own flag, then applies the shared rule: the query field shows if either flag is
            // on.
            holder.checkBox1
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            ck1val[holder.position] = isChecked;
                            if (ck1val[holder.position] == false
                                    && ck2val[holder.position] == false) {
                                edVisibility[holder.position] = View.GONE;
                            } else {
                                edVisibility[holder.position] = View.VISIBLE;
                            }
                            holder.editText1
                                    .setVisibility(edVisibility[holder.position]);
                        }
                    });
            holder.checkBox2
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            ck2val[holder.position] = isChecked;
                            if (ck1val[holder.position] == false
                                    && ck2val[holder.position] == false) {
                                edVisibility[holder.position] = View.GONE;
                            } else {
                                edVisibility[holder.position] = View.VISIBLE;
                            }
                            holder.editText1
                                    .setVisibility(edVisibility[holder.position]);
                        }
                    });
            // The final text after every edit is copied into arrTemp at the current position,
            // which is where the check button reads it; one watcher per row view, added when it
            // is made.
            if (convertView == null) holder.editText1.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    arrTemp[holder.position] = s.toString();
                }
            });

            return v;
        }

        // GENERAL VIEWHOLDER CLASS
        private class ViewHolder {
            TextView textView1;
            EditText editText1;
            CheckBox checkBox1;
            CheckBox checkBox2;
            /**
             * Index in arrText of the row this view is currently bound to; every row listener
             * reads it.
             */
            int position;
        }

    }
}
