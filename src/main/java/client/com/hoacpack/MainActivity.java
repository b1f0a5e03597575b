/*
 * The main screen after sign-in: a Toolbar whose menu shows Home, Service features, History (of
 * the signed-in user), Enquiry and My profile in one container, and opens live tracking.
 */
package client.com.hoacpack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // When the activity is recreated, the FragmentManager restores the fragment that was
        // shown. Adding Home again here would replace it.
        if (savedInstanceState == null) {
            show(new HomeFragment(), "Home");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            show(new HomeFragment(), item.getTitle());
        } else if (id == R.id.menu_service_features) {
            show(new ServiceFeaturesFragment(), item.getTitle());
        } else if (id == R.id.menu_history) {
            // History gets the stored user id, or 0 when none has been saved.
            int myID = getSharedPreferences(MyProfileFragment.MyPREFERENCES, Context.MODE_PRIVATE)
                    .getInt(MyProfileFragment.prefId, 0);
            show(new HistoryFragment(myID), item.getTitle());
        } else if (id == R.id.menu_enquiry) {
            show(new EnquiryFragment(), item.getTitle());
        } else if (id == R.id.menu_profile) {
            show(new MyProfileFragment(), item.getTitle());
        } else if (id == R.id.menu_track) {
            Intent intent = new Intent(getApplicationContext(), TrackStatusActivity.class);
            // Opening tracking from the menu passes "n", unlike the "y" that history details send.
            intent.putExtra("history", "n");
            startActivity(intent);
        } else {
            // Items not handled here go to the framework. Returning true marks the selection as
            // consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sets the toolbar title, then replaces whatever fragment is in main_container, so the
     * container holds one fragment at a time.
     */
    void show(Fragment fragment, CharSequence title) {
        getSupportActionBar().setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
