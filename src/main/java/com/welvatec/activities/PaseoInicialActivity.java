/*
 * Starting screen for a walk: shows a map centred on the device's last known location, plus two
 * buttons. The walk button asks for a name, prefilled with the current date and time, then stores
 * a new activity record for the selected pet with the current time as its start. It then hands
 * over to PaseoActivity, which reads that record back. The vet button opens the pet's clinic or
 * the clinic list. The MapView gets the activity's lifecycle calls forwarded, and the map setup
 * runs again once location permission is granted.
 */
package com.welvatec.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvatec.R;
import com.welvatec.db.DBActividad;
import com.welvatec.utils.Global;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PaseoInicialActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * MapView needs the activity's lifecycle calls forwarded, which onCreate, onResume, onPause,
     * onDestroy and onLowMemory below do.
     */
    MapView mMapView;
    GoogleMap googleMap = null;

    FrameLayout viewprincipal;
    Button btpaseo, btvet;

    /**
     * Never assigned, so the request code is 0; onRequestPermissionsResult does not look at it.
     */
    int MY_PERMISSIONS_REQUEST_LOCATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paseoinicial);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Global.databaselocked=false;

        //// MAPA

        mMapView = (MapView) findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before the map is requested;
        // onMapReady is called back later.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        // Resumed right away as well as in the activity's own onResume.
        mMapView.onResume();

        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);
        btpaseo = (Button) findViewById(R.id.btpaseo);


        btpaseo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaseoInicialActivity.this);
                alertDialog.setTitle("NUEVO PASEO");
                alertDialog.setMessage("Introduce el nombre del paseo");

                // The EditText is built in code and becomes the dialog's body.
                final EditText input = new EditText(PaseoInicialActivity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMarginEnd(15);
                // The default name is "Paseo " followed by the current day/month/year and
                // hour:minute; the user can edit it before starting.
                SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                input.setText("Paseo " + formater.format(Calendar.getInstance().getTime()));

                input.setLayoutParams(lp);
                alertDialog.setView(input);
                alertDialog.setPositiveButton("INICIAR",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                String acti = input.getText().toString();
                                Calendar calendar = Calendar.getInstance();
                                Date hoy = calendar.getTime();

                                DBActividad db = new DBActividad(PaseoInicialActivity.this);
                                    // The record carries the pet, start time and name;
                                    // PaseoActivity reads it back by the pet's code and needs its
                                    // start date to start its timers.
                                    db.crear(Global.petselec, hoy, acti, "", 0);

                                Intent intent = new Intent(PaseoInicialActivity.this, PaseoActivity.class);
                                    startActivity(intent);
                                    // Finishing here puts PaseoActivity in this screen's place in
                                    // the back stack.
                                    finish();
                            }
                        });

                alertDialog.setNegativeButton("CANCELAR",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alertDialog.show();

            }
        });

        btvet = (Button) findViewById(R.id.btvet);

        btvet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive clinic code opens that clinic's detail; zero or a negative code opens
                // the clinic list instead.
                if (Global.petselec.getCodclinica()>0) {
                    Intent intent = new Intent(PaseoInicialActivity.this, ClinicDetailActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PaseoInicialActivity.this, ClinicsActivity.class);
                    startActivity(intent);
                }

            }
        });


            }



    ////////////////////
    // CARGA DEL MAPA ///
    ///////////////////

    public void onMapReady(GoogleMap mMap) {

        // Kept in a field so onRequestPermissionsResult can run this method again with the same
        // map.
        googleMap = mMap;

        if (googleMap == null) {
            Toast.makeText(this, "No se puede inicializar el mapa", Toast.LENGTH_SHORT).show();
        }

        // Ponemos el mapa en la posicion donde estamos
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without coarse location on Android 6 or later the map is left without location or
            // camera move until the permission callback repeats this method; earlier versions take
            // the permission from the manifest.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        } else {

            googleMap.setMyLocationEnabled(true); // this creates the MyLocation button

            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // The last known fix arrives asynchronously; registering with this activity ties the
            // success listener to its lifecycle.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location mylocation) {
                            // Got last known location. In some rare situations this can be null.
                            if (mylocation != null) {
                                // Zoom 16 centres closely on the fix; with no fix the camera does
                                // not move.
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(mylocation.getLatitude(), mylocation.getLongitude()), 16));

                            }

                        }
                    });

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

    }


    /** A location permission granted after the map loaded draws the map as onMapReady would have. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, so only a granted first entry
        // triggers the redraw.
        if (googleMap != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(googleMap);
        }
    }

    ///////////////
    // FIN  DEL MAPA ///
    //////////////


    public boolean onOptionsItemSelected(MenuItem item) { // atras cuando pulsa en el logo
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate simply closes this screen.
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each forward is skipped if the MapView was never found.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }




}
