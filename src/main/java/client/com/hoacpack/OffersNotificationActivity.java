/*
 * Shows an offer message passed in the launching intent's "msg_offer" extra, under a toolbar used
 * as the action bar with a fixed title; the toolbar's navigation arrow closes the screen.
 */
package client.com.hoacpack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class OffersNotificationActivity extends AppCompatActivity {
    private TextView tv_offer_msg;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_notification);
        tv_offer_msg = (TextView)findViewById(R.id.tv_offer_msg);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The launching intent must carry extras for getExtras() to be usable here; a missing
        // "msg_offer" key gives null, which the TextView shows as empty text.
        String msg_offer = getIntent().getExtras().getString("msg_offer");
        tv_offer_msg.setText(msg_offer);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("SUNRISE MOTOR GARAGE");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
