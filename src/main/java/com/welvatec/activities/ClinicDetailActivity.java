/*
 * Shows the clinic linked to the selected pet: its name, address and a map pin. onCreate attaches
 * the MapView to the lifecycle and starts getClinicas, which fetches the clinic by
 * Global.petselec's clinic code in the background. Only when that finishes does inicializarVista
 * fill the text views and request the map, so onMapReady runs after clinica is set or known to be
 * missing. The remaining lifecycle callbacks forward to the MapView, which needs them from its
 * host.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatec.R;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Clinica;
import com.welvatec.utils.Global;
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

import java.util.ArrayList;

public class ClinicDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    TextView txnombre, txdireccion, txtelefono;
    FrameLayout viewprincipal;
    /**
     * Never assigned, so the location request uses code 0; onRequestPermissionsResult does not
     * compare the code anyway.
     */
    int MY_PERMISSIONS_REQUEST_LOCATION;
    MapView mMapView;
    GoogleMap googleMap = null;
    Clinica clinica;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clinicadetail);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMapView = (MapView) findViewById(R.id.mapView);
        // MapView must receive onCreate from its host before getMapAsync, which is called later in
        // inicializarVista.
        mMapView.onCreate(savedInstanceState);

        Global.databaselocked = false;

        new getClinicas().execute();
    }

    public void inicializarVista(){
        // Requesting the map only now means onMapReady sees the clinic that was just loaded.
        mMapView.getMapAsync(this);
        mMapView.onResume();

        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);
        txnombre = (TextView) findViewById(R.id.txnombre);
        txdireccion = (TextView) findViewById(R.id.txdireccion);

        if(clinica!=null){
            txnombre.setText(clinica.getName());
            // Address and town are joined with a single space; with no clinic the text views keep
            // their layout defaults.
            txdireccion.setText(clinica.getAddress() + " " + clinica.getTown());
        }
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        googleMap = mMap;

        if (googleMap == null) {
            Toast.makeText(this, "No se puede inicializar el mapa", Toast.LENGTH_SHORT).show();
        }

        // Without coarse location permission, the map is left with no marker and no camera move
        // until the permission is granted.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            // setMyLocationEnabled needs the location permission, which is why it sits in the
            // granted branch.
            googleMap.setMyLocationEnabled(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // No clinic was found: nothing to pin or centre on.
            if (clinica == null) return;

            LatLngBounds.Builder b = new LatLngBounds.Builder();

            int pin = R.drawable.pinrojo;

            try{
                // LatLng clamps latitude to -90..90 and wraps longitude, so out-of-range values
                // still place a pin; any exception here is swallowed and leaves the map without a
                // marker.
                LatLng coordenadasini = new LatLng(clinica.getLat(), clinica.getLon());

                Marker markerini = googleMap.addMarker(new MarkerOptions()
                        .position(coordenadasini)
                        .title(clinica.getName())
                        .icon(BitmapDescriptorFactory.fromResource(pin)));

                b.include(markerini.getPosition());
            }catch (Exception e){
            }


            LatLngBounds bounds = b.build();

            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(clinica.getLat(), clinica.getLon()), 16);

            googleMap.animateCamera(center);
        }

    }

    /** A location permission granted after the map loaded draws the map as onMapReady would have. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined because a single permission is requested; a non-null
        // googleMap means the map had already loaded and was left blank.
        if (googleMap != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(googleMap);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                resultado = super.onOptionsItemSelected(item);
        }

        return resultado;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Loads the clinic off the UI thread, shows a progress dialog meanwhile, and hands over to
     * inicializarVista on completion.
     */
    private class getClinicas extends AsyncTask<String, Void, String> {

        private Exception exception;
        ProgressDialog d;

        public getClinicas() {

        }

        @Override
        protected void onPreExecute() {
            d = new ProgressDialog(ClinicDetailActivity.this);
            d.setMessage("Cargando clínica...");
            d.show();
        }

        protected String doInBackground(String... urls) {

            // Global.petselec must be set before this screen opens. Only the first clinic of the
            // returned list is used; a null or empty list leaves clinica null, which
            // inicializarVista and onMapReady both handle.
            ArrayList<Clinica> l = ApiServer.getClinicas(ClinicDetailActivity.this, Global.petselec.getCodclinica());

            if(l!=null && l.size()>0){
                clinica = l.get(0);
            }

            return "ok";
        }

        protected void onPostExecute(String jsontext) {

            d.dismiss();

            inicializarVista();

        }
    }
}
