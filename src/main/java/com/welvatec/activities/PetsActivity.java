/*
 * Shows the signed-in user's pets in a list and ties each pet's linked device to the live device
 * objects of the device API. On create it fills the version label, asks for coarse location, binds
 * lpets to the adapter and matches devices against the still-empty list. It then starts a
 * background load that merges server pets into lpets by codigo, reads each pet's stored device
 * from the local database, publishes the list as Global.lpets and matches devices again. The menu
 * opens pet creation or logs out, and leaving the screen disconnects and quits the device service.
 */
package com.welvatec.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.adapters.PetsListAdapter;
import com.welvatec.api.ApiServer;
import com.welvatec.apidevices.GBApplication;
import com.welvatec.apidevices.devices.DeviceManager;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.db.DBDispositivos;
import com.welvatec.models.Pet;
import com.welvatec.models.Usuario;
import com.welvatec.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class PetsActivity extends AppCompatActivity {

    ListView lista;
    PetsListAdapter listadapter;
    /**
     * Backing list of the adapter, changed in place so the adapter sees merges; the same instance
     * is later published as Global.lpets.
     */
    ArrayList<Pet> lpets;
    TextView lbversion;
    FrameLayout viewprincipal;
    private DeviceManager deviceManager;
    private List<GBDevice> deviceList;

    /**
     * Request code 1 with RESULT_OK matches paired devices to pets again; every other request goes
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refreshPairedDevices();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pets);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lista = (ListView) findViewById(R.id.lista);
        lbversion = (TextView) findViewById(R.id.lbversion);

        // Any failure reading package info is swallowed and leaves the label as laid out.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            String version = info.versionName;
            int build = info.versionCode;
            // For example, versionName 1.2 and versionCode 7 show "Version: 1.2" and "Build: 7" on
            // two lines.
            lbversion.setText("Version: "+version+"\nBuild: "+build);
        } catch (Exception e) {

        }

        lpets = new ArrayList<Pet>();

        //comprobar permisos localizacion
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; the result of this request is not handled in this class.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    0);
        }

        listadapter = new PetsListAdapter(this, lpets);
        lista.setAdapter(listadapter);

        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);

        //coprobar dispositivos api
        deviceManager = ((GBApplication) getApplication()).getDeviceManager();
        // refreshPairedDevices does not read this field; it asks the manager for the list again.
        deviceList = deviceManager.getDevices();
        // lpets is still empty here, so this call only notifies the adapter; the real matching
        // happens after getPets finishes.
        refreshPairedDevices();

        new getPets().execute();
    }

    /**
     * For each device known to the manager, attaches it to every pet whose linked device address
     * equals the device address ignoring case, so "aa:bb" matches "AA:BB". Pets without a device
     * are skipped. If several pets share one address, each of them gets the device.
     */
    public void refreshPairedDevices()
    {
        List<GBDevice> deviceList = deviceManager.getDevices();
        if (!deviceList.isEmpty()) {
            for (GBDevice device : deviceList) {
                //antes de actualizar hay que estar seguro de que estan atadas a una mascota
                for(Pet pet:lpets)
                {
                    if(pet.getDispositivo()!=null && pet.getDispositivo().getDeviceAdress().equalsIgnoreCase(device.getAddress())) {

                        pet.getDispositivo().setGbdevice(device);
                    }
                }
            }
        }
        // Runs even when there are no devices, so the list still redraws.
        listadapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True marks the item as handled for the cases below.
        boolean res=true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_mascota:
            {
                Intent intent = new Intent(this, AddPetActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.action_logout: {
                // Logout saves an empty Usuario over the stored one, then restarts at the splash
                // screen in a cleared task, so back cannot return to this list.
                Global.usuario=new Usuario();
                Global.usuario.save(this);
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            break;
            default:
                res=super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, for example from AddPetActivity, but lpets itself is not reloaded
        // here.
        listadapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        // Both teardown paths disconnect and quit the shared device service, so after a back press
        // both pairs of calls can run.
        GBApplication.deviceService().disconnect();
        GBApplication.deviceService().quit();
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        GBApplication.deviceService().disconnect();
        GBApplication.deviceService().quit();
        super.onBackPressed();
    }



    /**
     * Fetches the server pet list on a background thread while a progress dialog is shown; the
     * returned string is ignored and the result is passed through the field l.
     */
    private class getPets extends AsyncTask<String, Void, String> {

        ProgressDialog d;
        private Exception exception;
        ArrayList<Pet> l;

        protected void onPreExecute() {
            d=new ProgressDialog(PetsActivity.this);
            d.setMessage("Cargando mascotas...");
            d.show();
        }

        protected String doInBackground(String... urls) {

            l=ApiServer.getPets(PetsActivity.this);

            return "ok";
        }

        protected void onPostExecute(String jsontext) {
            d.dismiss();

            // Pets are merged by codigo on the UI thread, since lpets backs the list. A server pet
            // whose codigo matches a local one updates that local object, so its linked device is
            // kept. Any other server pet is appended.
            for(Pet pet:l)
            {
                //unir nueva con local
                boolean existe=false;
                for(Pet petlocal:lpets)
                {
                    if(pet.getCodigo()==petlocal.getCodigo())
                    {
                        petlocal.updateLocalPet(pet);
                        existe=true;
                        break;
                    }
                }

                if(existe==false)
                {
                    lpets.add(pet);
                }
            }

            //actualizar dispositivo
            for(Pet pet:lpets)
            {
                // A new DBDispositivos per pet reads the stored device for that pet's codigo into
                // the pet, which gives refreshPairedDevices addresses to match.
                DBDispositivos db=new DBDispositivos(PetsActivity.this);
                db.leer(pet.getCodigo(),pet);
            }

            // Publishes the same list instance, so later changes to lpets are visible through
            // Global.lpets.
            Global.lpets=lpets;
            listadapter.notifyDataSetChanged();

            //refrescar el estado de los dispositivos
            refreshPairedDevices();
        }
    }

}
