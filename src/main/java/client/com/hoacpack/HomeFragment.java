/*
 * Builds the home screen: a map centred on one marked point, a branch spinner that picks the
 * address shown, a call button, and a booking button. The MapView is created in onCreateView and
 * then driven by hand, with each fragment lifecycle callback forwarded to it. The map itself is
 * set up later, in an async callback, once it is ready. listAddress is filled by initializeAddress
 * before the spinner's listener is attached, because that listener reads it by the selected
 * position. Booking checks connectivity first and opens the issue screen with index 0 when there
 * is none.
 */
package client.com.hoacpack;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    Spinner spinnerbranch;
    TextView textViewAddress;
    Button btbook;
    ImageView btcall;


    MapView mMapView;
    private GoogleMap googleMap;
    ArrayList<String> listContacts, listAddress;
    /**
     * call() runs only when hasPermissions reports every entry here granted; otherwise these are
     * requested with request code 1 and the tap does nothing more.
     */
    String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewPage = inflater.inflate(R.layout.fragment_home, container, false);

        mMapView = (MapView) viewPage.findViewById(R.id.mapView);
        // MapView needs its own onCreate with the saved state before any other use.
        mMapView.onCreate(savedInstanceState);

        spinnerbranch = (Spinner) viewPage.findViewById(R.id.spbranch);
        textViewAddress = (TextView) viewPage.findViewById(R.id.tv_home_address);
        btbook = (Button) viewPage.findViewById(R.id.bt_home_book);
        btcall = (ImageView) viewPage.findViewById(R.id.bt_call);

        btcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a tap without permissions only the request dialog appears, so placing the
                // call takes another tap after granting.
                if (!hasPermissions(getActivity(), PERMISSIONS)) {
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
                } else {
                    call();
                }
            }
        });


        // Resumes the map right away so it renders while the view is still being built; onResume
        // forwards it again later.
        mMapView.onResume();

        try {
            // A failure here is only printed, so the rest of the view is still built.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback runs later on the main thread, so googleMap stays null until the map is
        // ready.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // For dropping a marker at a point on the Map
                LatLng garageLocation = new LatLng(18.600206, 73.822527);
                MarkerOptions markerOptions = new MarkerOptions().position(garageLocation).title("HOAC");
                googleMap.addMarker(markerOptions);

                // Zoom level 15 centres on the marker; with scroll gestures off the view stays on
                // it, while the map toolbar stays available.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(garageLocation, 15));
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                // showInfoWindow needs the Marker handle that addMarker returns, so the title is
                // shown open without a tap.
                Marker m = googleMap.addMarker(markerOptions);
                m.showInfoWindow();
                googleMap.getUiSettings().setMapToolbarEnabled(true);
            }
        });

        // Spinner entries; a selected position is also used as an index into listAddress.
        ArrayList<String> list = new ArrayList<>();
        list.add("Elm Park");

        initializeAddress();
        spinnerbranch.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list));

        spinnerbranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight to listAddress index i, so position 0 shows the first
                // address.
                textViewAddress.setText(listAddress.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on each tap, not once at view creation.
                if (!isNetworkAvailable()) {
                    no_internet();
                } else {
                    Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                    startActivity(intent);
                }

            }
        });

        return viewPage;
    }

    /**
     * Rebuilt on each view creation; the order matters because entries are read by spinner
     * position.
     */
    void initializeAddress() {
        listAddress = new ArrayList<>();
        listAddress.add("12 Sample Road, Elm Park, Springfield - 000001");
        listAddress.add("Example Building , Sample Colony, Near Main Junction,\nOpp. Sample Estate, Elm Park , Springfield - 000 002");
        listAddress.add("Shop No- 1, Sample Corner,\n" +
                "Opp. Sample Garden ,\n" +
                "Northside, Springfield - 000 003");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView does not follow the fragment lifecycle by itself, so resume, pause, destroy and
        // low-memory events are each passed on here.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    private void call() {

        // ACTION_CALL dials straight away with no confirmation screen, which is why CALL_PHONE is
        // checked first. Any exception from startActivity is caught and reported as a short toast.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        try {
            callIntent.setData(Uri.parse("tel:" + "5550100000"));
            startActivity(callIntent);
        } catch (Exception e) {
            System.out.println("error: " + e);
            Toast.makeText(getActivity(), "Error calling", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Below API 23 permissions are granted at install, so the method returns true there, and also
     * when context or permissions is null. Otherwise it returns false at the first permission not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isNetworkAvailable() {
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        return cd.isConnectingToInternet();
    }

    void no_internet() {
        // Extra value 0 selects the no-internet image and text in IssuesActivity.
        Intent intent = new Intent(getActivity(), IssuesActivity.class);
        intent.putExtra("msg", 0);
        startActivity(intent);
    }
}
