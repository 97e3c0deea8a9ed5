/*
 * Shows a summary of the walk PaseoActivity just saved, read entirely from Global.ultpaseo, which
 * must hold start and end dates before this screen opens. onCreate fills in the name, date range,
 * kilometres, duration and pace per kilometre. Once location permission is there, onMapReady draws
 * a green start pin, a red end pin and a red line through the stored coordinates, then fits the
 * camera around them. The coordinates are a JSON array of objects whose "coordenada" array holds
 * latitude then longitude.
 */
package com.welvatec.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatec.R;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;

import org.json.JSONArray;

public class PaseoResumenActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * MapView needs the activity's lifecycle calls forwarded, which the overrides below do.
     */
    MapView mMapView;
    GoogleMap googleMap = null;
    FrameLayout viewprincipal;
    TextView txnombre, txfecha, txkms, txminkm, txtiempo, txcalmas,txcalhum;

    /**
     * Never assigned, so the request code is 0; onRequestPermissionsResult does not check it.
     */
    int MY_PERMISSIONS_REQUEST_LOCATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paseoresumen);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Global.databaselocked=false;

        //// MAPA

        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        mMapView.onResume();

        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);
        txnombre = (TextView) findViewById(R.id.txnombre);
        // Global.ultpaseo is set by PaseoActivity's SendPaseo right before this screen is started.
        txnombre.setText(Global.ultpaseo.getActividad());


        SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        txfecha = (TextView) findViewById(R.id.txfecha);
        // Start and end are both formatted as day-month-year hour:minute and joined by " - ".
        txfecha.setText(formater.format(Global.ultpaseo.getFechaini()) + " - " + formater.format(Global.ultpaseo.getFechafin()));

        txkms = (TextView) findViewById(R.id.txkms);

        // Kilometres with two decimals, e.g. a distance of 4230 shows as 4.23.
        txkms.setText(String.format("%.2f",Global.ultpaseo.getDistancia()/1000));

        txtiempo = (TextView) findViewById(R.id.txtiempo);
        // Duration is the difference between the stored end and start dates, in whole seconds,
        // formatted by Utils.timetoString.
        txtiempo.setText(Utils.timetoString((Global.ultpaseo.getFechafin().getTime()-Global.ultpaseo.getFechaini().getTime())/1000));


        txminkm = (TextView) findViewById(R.id.txminkm);

        String minkm = "00:00";
        // Pace is seconds per kilometre, e.g. 3600 s over 4000 m gives 3600 / 4 = 900 s, formatted
        // and cut to its first five characters. When the distance divided by 1000 is not above
        // zero, the pace stays "00:00".
        if(Global.ultpaseo.getDistancia()/1000>0)
            minkm = Utils.timetoString( (Global.ultpaseo.getFechafin().getTime()-Global.ultpaseo.getFechaini().getTime())/1000/(Global.ultpaseo.getDistancia()/1000)).substring(0,5);

            txminkm.setText(minkm);


        txcalmas = (TextView) findViewById(R.id.txcalmas);
        txcalhum = (TextView) findViewById(R.id.txcalhum);

    }






    ////////////////////
    // CARGA DEL MAPA ///
    ///////////////////

    public void onMapReady(GoogleMap mMap) {

        googleMap = mMap;

        if (googleMap == null) {
            Toast.makeText(this, "No se puede inicializar el mapa", Toast.LENGTH_SHORT).show();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        } else {

            googleMap.setMyLocationEnabled(true); // this creates the MyLocation button
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // Every drawn point is added here so the camera can later frame the whole route.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            int pin = R.drawable.pinverde;
            int pin2 = R.drawable.pinrojo;

            // dibujamos los puntos de inicio y fin
            try {
                // The start pin uses the first entry and the end pin the last. Any JSON error or
                // missing coordinates ends the pin step silently, and the route below is still
                // attempted.
                JSONArray coordini = Global.ultpaseo.getCoordenadas().getJSONObject(0).getJSONArray("coordenada");
                JSONArray coordfin = Global.ultpaseo.getCoordenadas().getJSONObject(Global.ultpaseo.getCoordenadas().length() - 1).getJSONArray("coordenada");

                // Index 0 of each "coordenada" array is read as latitude and index 1 as longitude.
                LatLng coordenadasini = new LatLng(coordini.getDouble(0), coordini.getDouble(1));
                Marker markerini = googleMap.addMarker(new MarkerOptions().position(coordenadasini)
                        .title("Inicio del paseo")
                        .icon(BitmapDescriptorFactory.fromResource(pin))
                );
                boundsBuilder.include(markerini.getPosition());


                LatLng coordenadasfin = new LatLng(coordfin.getDouble(0), coordfin.getDouble(1));
                Marker markerfin = googleMap.addMarker(new MarkerOptions().position(coordenadasfin)
                        .title("Fin del paseo")
                        .icon(BitmapDescriptorFactory.fromResource(pin2))
                );
                boundsBuilder.include(markerfin.getPosition());
            } catch (Exception e) {}

            // dibujamos el camino
            if (Global.ultpaseo.getCoordenadas()!=null && Global.ultpaseo.getCoordenadas().length()>0) {
                JSONArray coord = null;
                JSONArray coord2 = null;
                // Draws one two-point segment per neighbouring pair, so n points give n - 1
                // segments; a single point draws none and leaves the bounds to the pins.
                for (int i = 0; i < Global.ultpaseo.getCoordenadas().length() - 1; i++) {
                    // A bad entry skips just that segment and the loop carries on with the next
                    // pair.
                    try {
                        coord = Global.ultpaseo.getCoordenadas().getJSONObject(i).getJSONArray("coordenada");
                        coord2 = Global.ultpaseo.getCoordenadas().getJSONObject(i + 1).getJSONArray("coordenada");
                        // Only the first point of each pair is added here; the last point enters
                        // the bounds through the end pin.
                        boundsBuilder.include(new LatLng (coord.getDouble(0),coord.getDouble(1)));

                        googleMap.addPolyline(new PolylineOptions().add(
                                new LatLng(coord.getDouble(0), coord.getDouble(1)),
                                new LatLng(coord2.getDouble(0), coord2.getDouble(1)))
                                .width(12).color(Color.RED));
                    } catch(Exception ex) {}

                }


                // para que se vea todo el trazo
                LatLngBounds bounds = boundsBuilder.build();
                // Fits the bounds into a 900 by 900 pixel area with 5 pixels of padding, animating
                // from the current view.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 900, 900, 5);
                googleMap.animateCamera(cu);
            }

        }

    }


    /** A location permission granted after the map loaded draws the map as onMapReady would have. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, so only a granted first entry
        // redraws the map.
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
