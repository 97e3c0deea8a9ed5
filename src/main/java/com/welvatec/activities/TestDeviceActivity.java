/*
 * Test screen for the device held in Global.midispositivo, with buttons to vibrate, show the
 * battery level, fetch activity data and connect or disconnect. If on create no device is
 * connected or connecting, it takes the first device from the manager, registers a local receiver
 * and starts the device service. Syncing clears Global.ultimaslecturas, sets
 * Global.importandolecturas and asks the service for activity data. The CheckLectura task waits
 * until that flag turns false, then shows each collected reading.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatec.R;
import com.welvatec.apidevices.GBApplication;
import com.welvatec.apidevices.activities.VibrationActivity;
import com.welvatec.apidevices.devices.DeviceCoordinator;
import com.welvatec.apidevices.devices.DeviceManager;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.apidevices.model.DeviceType;
import com.welvatec.apidevices.util.DeviceHelper;
import com.welvatec.models.LecturaSincro;
import com.welvatec.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class TestDeviceActivity extends AppCompatActivity {

    TextView txconnected,txnombre;
    FrameLayout viewprincipal;
    /**
     * Local toggle for find-device vibration; it starts false and does not track the device's real
     * state.
     */
    boolean isvibra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devicetest);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txnombre= (TextView) findViewById(R.id.txnombre);

        txconnected= (TextView) findViewById(R.id.txconectado);

        //vibrar
        Button btvibrar= (Button) findViewById(R.id.btvibrar);
        btvibrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibratissimo devices get their own screen, with the device passed as an extra.
                // Other types toggle find-device on the service: the first click sends true, the
                // next sends false.
                if(Global.midispositivo.getType() == DeviceType.VIBRATISSIMO)
                {
                    final Intent startIntent = new Intent(TestDeviceActivity.this, VibrationActivity.class);
                    startIntent.putExtra("device", Global.midispositivo);
                    TestDeviceActivity.this.startActivity(startIntent);
                }
                else {
                    if (isvibra) {
                        isvibra = false;
                        GBApplication.deviceService().onFindDevice(false);
                    } else {
                        isvibra = true;
                        GBApplication.deviceService().onFindDevice(true);

                    }
                }
            }
        });
        Button btbateria= (Button) findViewById(R.id.btbateria);
        btbateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the battery level as a percentage, so 85 gives "85%".
                Toast.makeText(TestDeviceActivity.this,""+Global.midispositivo.getBatteryLevel()+"%",Toast.LENGTH_LONG).show();
            }
        });
        //sistronizar
        final Button btsincronizar= (Button) findViewById(R.id.btsincronizar);
        btsincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag blocks a second sync while one is still running.
                if(Global.importandolecturas) return;

                // The list and the flag are set before the task and the fetch begin, so the task's
                // wait loop sees the flag as true.
                Global.ultimaslecturas=new ArrayList<>();
                Global.importandolecturas=true;
                new CheckLectura().execute();
                //iniciamos la descarga
                GBApplication.deviceService().onFetchActivityData();

            }
        });
        //desconectar
        Button btdesconectar= (Button) findViewById(R.id.btdesconectar);
        btdesconectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not connected, it connects with the second argument true and asks for
                // device info. Otherwise, unless the state is NOT_CONNECTED, it disconnects,
                // deletes the device through its coordinator and removes the bond.
                if (!Global.midispositivo.isConnected()) {

                    Toast.makeText(TestDeviceActivity.this,"Conectando...",Toast.LENGTH_LONG).show();

                    //conectar
                    if(Global.midispositivo!=null) {
                        GBApplication.deviceService().connect(Global.midispositivo,true);
                        GBApplication.deviceService().requestDeviceInfo();
                    }
                } else {
                    if (Global.midispositivo.getState() != GBDevice.State.NOT_CONNECTED) {
                        Toast.makeText(TestDeviceActivity.this,"Desconectando...",Toast.LENGTH_LONG).show();
                        GBApplication.deviceService().disconnect();
                        // The broadcast in finally is sent whether or not the delete or unbond
                        // threw.
                        try {
                            DeviceCoordinator coordinator = DeviceHelper.getInstance().getCoordinator(Global.midispositivo);
                            //se borra el dispostivo
                            if (coordinator != null) {
                                coordinator.deleteDevice(Global.midispositivo);
                            }

                            //retirar bond
                            DeviceHelper.getInstance().removeBond(Global.midispositivo);
                        } catch (Exception ignore) {
                            //los errores al borrar o retirar el bond se ignoran
                        } finally {
                            //refrescar
                            Intent refreshIntent = new Intent("com.welvatec.apidevices.devices.devicemanager.action.set_version");
                            LocalBroadcastManager.getInstance(TestDeviceActivity.this).sendBroadcast(refreshIntent);
                        }
                    }
                }
            }
        });

        //iniciar API
        if (Global.midispositivo == null || !Global.midispositivo.isConnected() && !Global.midispositivo.isConnecting())
        {
            DeviceManager deviceManager = ((GBApplication) getApplication()).getDeviceManager();
            List<GBDevice> deviceList = deviceManager.getDevices();
            // Takes the first device in the manager's list; this needs at least one device, since
            // get(0) throws on an empty list.
            Global.midispositivo=deviceList.get(0);
            //receiver
            IntentFilter filterLocal = new IntentFilter();
            filterLocal.addAction("com.welvatec.apidevices.gbapplication.action.language_change");
            filterLocal.addAction("com.welvatec.apidevices.gbapplication.action.quit");
            filterLocal.addAction("com.welvatec.apidevices.devices.devicemanager.action.devices_changed");
            // The receiver is registered only in this branch; devices_changed is in the filter but
            // has no case in onReceive, so it is ignored, as language_change is.
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filterLocal);


            GBApplication.deviceService().start();
            GBApplication.deviceService().requestDeviceInfo();
        }

        viewprincipal= (FrameLayout) findViewById(R.id.viewprincipal);

        // Clears the sync flag on each create, so a sync left pending from an earlier screen does
        // not block the button.
        Global.importandolecturas=false;
    }

    /**
     * Only the quit action has an effect: it finishes this screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welvatec.apidevices.gbapplication.action.language_change":
                    break;
                case "com.welvatec.apidevices.gbapplication.action.quit":
                    finish();
                    break;
            }
        }
    };


    /**
     * Waits on a background thread until Global.importandolecturas turns false, checking every 100
     * ms, then reports the readings on the UI thread.
     */
    private class CheckLectura extends AsyncTask<String, Void, String> {

        ProgressDialog d;
        private Exception exception;

        protected void onPreExecute() {
            d=new ProgressDialog(TestDeviceActivity.this);
            d.setMessage("Sincronizando MiBand...");
            d.show();
        }

        protected String doInBackground(String... urls) {

            //espera activa hasta que termine la importacion de lecturas
            while (Global.importandolecturas)
            {
                try {Thread.sleep(100);} catch (Exception e) {}
            }
            return "ok";
        }

        protected void onPostExecute(String jsontext) {

            d.dismiss();

            // onPostExecute already runs on the UI thread, so runOnUiThread runs each Runnable at
            // once; each reading gives one long toast and one stdout line.
            for(final  LecturaSincro lectura:Global.ultimaslecturas)
            {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TestDeviceActivity.this,"Timestamp: "+lectura.getFecha()+" Intesidad: "+lectura.getRawIntensity()+" Tipo: "+lectura.getRawKind()+" Pasos: "+lectura.getSteps()+"\n",Toast.LENGTH_LONG).show();


                        System.out.println("Timestamp: "+lectura.getFecha()+" Intesidad: "+lectura.getRawIntensity()+" Tipo: "+lectura.getRawKind()+" Pasos: "+lectura.getSteps());

                    }
                });
            }

            // Clears the flag again after reporting, so the sync button works the next time.
            Global.importandolecturas=false;
        }
    }
}
