/*
 * Pet menu screen that routes each option tile to its own screen and, as soon as it opens, tries
 * to sync readings from the pet's wearable device. onCreate calls sincronizar, which on a worker
 * thread registers for device-list changes and calls refreshPairedDevices. That method, and each
 * later broadcast, attaches the matching device and connects it. Once the device reports
 * INITIALIZED, it starts the data fetch and the CheckLectura task, which stores and uploads the
 * readings. Global flags and the local sincroexecuted flag stop repeated syncs; a one-minute
 * watchdog ends the search, and Up and back navigation are refused while an import runs.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.api.ApiServer;
import com.welvatec.apidevices.GBApplication;
import com.welvatec.apidevices.devices.DeviceManager;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.db.DBActividad;
import com.welvatec.db.DBLecturas;
import com.welvatec.models.Paseo;
import com.welvatec.utils.Global;

import java.util.List;

public class PetOptionsActivity extends AppCompatActivity {
    FrameLayout viewpaseo;
    FrameLayout viewanimo;
    FrameLayout viewalimentacion;
    FrameLayout viewhidrata;
    FrameLayout vieworina;
    FrameLayout viewheces;
    FrameLayout viewvet;
    FrameLayout viewprincipal;

    TextView txpaseo;
    TextView txanimo;
    TextView txalimentacion;
    TextView txhidrata;
    TextView txorina;
    TextView txheces;
    TextView txvet;
    LinearLayout viewprogress;
    TextView txprogress;

    Handler handler;
    int intentos;
    /**
     * Set once a sync has started or the one-minute watchdog has fired; while it is true,
     * refreshPairedDevices does nothing.
     */
    boolean sincroexecuted;
    Runnable timer;

    /**
     * Assigned in sincronizar before the receiver is registered and before the first refresh, so
     * refreshPairedDevices always finds it set when reached from this activity.
     */
    private DeviceManager deviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petoptions);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Global.petselec.getNombre());

        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);
        viewpaseo = (FrameLayout) findViewById(R.id.viewpaseo);
        viewanimo = (FrameLayout) findViewById(R.id.viewanimo);
        viewalimentacion = (FrameLayout) findViewById(R.id.viewalimentacion);
        viewhidrata = (FrameLayout) findViewById(R.id.viewhidrata);
        vieworina = (FrameLayout) findViewById(R.id.vieworina);
        viewheces = (FrameLayout) findViewById(R.id.viewheces);
        viewvet = (FrameLayout) findViewById(R.id.viewvet);

        txpaseo = (TextView) findViewById(R.id.txpaseo);
        txanimo = (TextView) findViewById(R.id.txanimo);
        txalimentacion = (TextView) findViewById(R.id.txalimentacion);
        txhidrata = (TextView) findViewById(R.id.txhidrata);
        txorina = (TextView) findViewById(R.id.txorina);
        txheces = (TextView) findViewById(R.id.txheces);
        txvet = (TextView) findViewById(R.id.txvet);

        viewprogress = (LinearLayout) findViewById(R.id.viewprogress);
        viewprogress.setVisibility(View.GONE);
        txprogress = (TextView) findViewById(R.id.txprogress);


        // Cleared so that a cancel left by an earlier visit, set in onBackPressed or onDestroy,
        // does not block the sync started below.
        Global.cancelimport = false;

        inicializaAcciones();
        sincronizar();

        // Watchdog: after 60 000 ms, if no sync has started, hide the progress row and report that
        // the device was not found. Because this Handler was created on the main thread,
        // runOnUiThread runs its body at once, so the check happens before sincroexecuted is set
        // true, and the flag then stops further refresh attempts.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!sincroexecuted) {
                            viewprogress.setVisibility(View.GONE);
                            txprogress.setText("");

                            Snackbar.make(viewprincipal, "No se ha encontrado el dispositivo", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }


                    }
                });
                sincroexecuted = true;
            }
        }, 1000 * 60);
    }

    private void inicializaAcciones()
    {
        viewpaseo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DBActividad db = new DBActividad(PetOptionsActivity.this);
                // Reads the stored walk for this pet. With no record or no start date the walk
                // setup screen opens; otherwise the running-walk screen opens.
                Paseo paseo = db.leer(Global.petselec.getCodigo());

                if (paseo == null || paseo.getFechaini() == null) {
                    Intent intent = new Intent(PetOptionsActivity.this, PaseoInicialActivity.class);
                    PetOptionsActivity.this.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(PetOptionsActivity.this, PaseoActivity.class);
                    PetOptionsActivity.this.startActivity(intent);
                }
            }
        });
        // The mood, feeding, hydration, urine and stool tiles pass codes 1 to 5, which
        // PetOptions2Activity maps to its option lists; the string becomes that screen's title.
        viewanimo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               verOpciones(1, "Estado de ánimo");
            }
        });
        viewalimentacion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                verOpciones(2, "Alimentación");
            }
        });
        viewhidrata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                verOpciones(3, "Hidratación");
            }
        });
        vieworina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                verOpciones(4, "Orina");
            }
        });
        viewheces.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                verOpciones(5, "Heces");
            }
        });
        viewvet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A positive clinic code opens that clinic's detail; zero or less opens the clinic
                // list.
                if (Global.petselec.getCodclinica() > 0)
                {
                    Intent intent = new Intent(PetOptionsActivity.this, ClinicDetailActivity.class);
                    PetOptionsActivity.this.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(PetOptionsActivity.this, ClinicsActivity.class);
                    PetOptionsActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * The extra keys "codigo" and "des" must match those that PetOptions2Activity reads.
     */
    private void verOpciones(int codigo, String des)
    {
        Intent intent = new Intent(PetOptionsActivity.this, PetOptions2Activity.class);
        intent.putExtra("codigo", codigo);
        intent.putExtra("des", des);
        PetOptionsActivity.this.startActivity(intent);
    }

    /**
     * Registered in sincronizar for the device manager's devices_changed action, so each change in
     * the device list reruns refreshPairedDevices and can move the sync forward.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshPairedDevices();
                }
            }).run();

        };




    };

    /**
     * Shows the progress row at once, then does the device work on a new thread. With a device and
     * its GBDevice attached, it disconnects the service, fetches deviceManager, registers the
     * receiver, runs a first refresh, and then starts the service and requests device info.
     * deviceManager must be set before either refresh path can run. Without a device, it hides the
     * progress row and reports this on the UI thread.
     */
    private void sincronizar()
    {
        viewprogress.setVisibility(View.VISIBLE);
        txprogress.setText("Sincronizando...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Global.petselec.getDispositivo() != null && Global.petselec.getDispositivo().getGbdevice() != null)
                {
                    GBApplication.deviceService().disconnect();
                    deviceManager = ((GBApplication)PetOptionsActivity.this.getApplication()).getDeviceManager();
                    IntentFilter filterLocal = new IntentFilter();
                    filterLocal.addAction("com.welvatec.apidevices.devices.devicemanager.action.devices_changed");
                    LocalBroadcastManager.getInstance(PetOptionsActivity.this).registerReceiver(mReceiver, filterLocal);

                    //Discover new devices
                    refreshPairedDevices();

                    //start updater-thread
                    GBApplication.deviceService().start();
                    GBApplication.deviceService().requestDeviceInfo();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewprogress.setVisibility(View.GONE);
                            txprogress.setText("");
                            Snackbar.make(viewprincipal, "Tu mascota no tiene ningún dispositivo asignado", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Called from the sync worker thread and from the receiver, so every view change is posted
     * through runOnUiThread.
     */
    private void refreshPairedDevices() {

//Primero buscar dispositivo, y cuando lo encuentre ir a por los datos.
        System.out.println("Sincroexecuted: " + sincroexecuted);
        System.out.println("Importando lecturas: " + Global.importandolecturas);
        System.out.println("Grabando lecturas: " + Global.grabandolecturas);
        // Does nothing once a sync has run or the watchdog has fired, while readings are being
        // imported or saved, or after the user has left the screen (cancelimport).
        if (!sincroexecuted && !Global.importandolecturas && !Global.grabandolecturas && !Global.cancelimport) {
            List<GBDevice> deviceList = deviceManager.getDevices();
            if(!deviceList.isEmpty()) {
                for (GBDevice dev : deviceList) {
                    // Only a listed device whose address matches the pet's assigned address,
                    // ignoring case, is attached and connected.
                    if (Global.petselec.getDispositivo() == null || Global.petselec.getDispositivo().getDeviceAdress().equalsIgnoreCase(dev.getAddress()))
                    {

                        if (Global.petselec.getDispositivo() != null && Global.petselec.getDispositivo().getDeviceAdress().equalsIgnoreCase(dev.getAddress())) {
                            Global.petselec.getDispositivo().setGbdevice(dev);
                        }

                        // States are compared by their string names; a device in NOT_CONNECTED is
                        // asked to connect.
                        if (Global.petselec.getDispositivo() != null && Global.petselec.getDispositivo().getGbdevice().getState().toString().equals("NOT_CONNECTED")) {
                            GBApplication.deviceService().connect(Global.petselec.getDispositivo().getGbdevice(), false);
                        }
                    }
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Without an assigned device or address, the progress row is hidden and the
                    // user is told that no device is assigned.
                    if (Global.petselec.getDispositivo() != null && Global.petselec.getDispositivo().getDeviceAdress() != null)
                    {
                        // Any state short of INITIALIZED keeps the searching message, and the next
                        // devices_changed broadcast tries again.
                        if (!Global.petselec.getDispositivo().getGbdevice().getState().toString().equals("INITIALIZED")) {
                            viewprogress.setVisibility(View.VISIBLE);
                            txprogress.setText("Buscando dispositivo...");

                            System.out.println("Estado: " + Global.petselec.getDispositivo().getGbdevice().getState().toString());

                        } else {
                            // Marking the sync as started first keeps the watchdog and later
                            // broadcasts from starting another one.
                            sincroexecuted = true;
                            if (!Global.importandolecturas) {
                                // The flag is set before CheckLectura starts, so that task waits
                                // until the flag is cleared. petsincro records which pet the
                                // incoming readings belong to.
                                Global.importandolecturas = true;
                                Global.petsincro = Global.petselec;
                                Global.databaselocked = false;
                                viewprogress.setVisibility(View.VISIBLE);
                                txprogress.setText("Sincronizando mascota...");
                                checklectura();
                                GBApplication.deviceService().onFetchActivityData();
                            }
                        }

                    } else {
                        System.out.println("Estado: Sin dispositivo asignado refreshpaisrdevices");
                        viewprogress.setVisibility(View.GONE);
                        Snackbar.make(viewprincipal, "Tu mascota no tiene un dispositivo asignado", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    }
                }
            });

        }

    }

    public void checklectura()
    {
        // Uses the thread-pool executor so that its waiting loop does not hold up other AsyncTasks
        // queued on the default serial executor.
        new CheckLectura().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class CheckLectura extends AsyncTask<String, String, String> {
        private Exception exception;
        ProgressDialog d;
        boolean res;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... urls)
        {
            // Polls every 100 ms until Global.importandolecturas reads false. Nothing in this
            // activity clears the flag before this loop ends, so the wait depends on code outside
            // the activity.
            while (Global.importandolecturas)
            {//Espera a que termine la importación de lecturas
                try {Thread.sleep(100);} catch (Exception ex) {}
            }

            try {Thread.sleep(100);} catch (Exception ex) {}
            // Posts the status text to the UI thread because this method runs on a background
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Sincronizando datos con el servidor...");
                    txprogress.setText("Sincronizando datos con el servidor...");
                }
            });

            try {Thread.sleep(100);} catch (Exception ex) {}
            // Saves the readings held in Global.ultimaslecturas under the pet recorded in
            // Global.petsincro, then uploads them. res carries the server result to onPostExecute.
            new DBLecturas(PetOptionsActivity.this).crear(Global.ultimaslecturas, Global.petsincro);
            res = ApiServer.sendActivity(PetOptionsActivity.this);
            try {Thread.sleep(100);} catch (Exception ex) {}

            return "ok";
        }

        @Override
        protected void onPostExecute(String jsontext)
        {
            // Clears the import flag, which also re-enables Up and back navigation.
            Global.importandolecturas = false;
            viewprogress.setVisibility(View.GONE);
            if (res)
            {
                Snackbar.make(viewprincipal, "Datos sincronizados", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            else
            {
                // On failure the snackbar shows Global.error, whatever last set it.
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean res = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up is refused while readings are importing, the same rule that onBackPressed
            // applies.
            if (Global.importandolecturas)
            {
                Snackbar.make(viewprincipal, "Se estan sincronizando los datos. Espere un momento.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            else {
                finish();
            }
        } else if (id == R.id.action_edit_mascota) {
            Intent intent = new Intent(PetOptionsActivity.this, EditPetActivity.class);
            PetOptionsActivity.this.startActivity(intent);
        } else {
            // The test item opens the detail screen and still falls through to the superclass,
            // whose return value becomes the result.
            if (id == R.id.action_test_mascota) {
                Intent intent = new Intent(PetOptionsActivity.this, PetDetailActivity.class);
                PetOptionsActivity.this.startActivity(intent);
            }
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    public void onBackPressed()
    {
        // Leaving is refused while an import runs, so the import can finish before the screen
        // closes.
        if (Global.importandolecturas)
        {
            Snackbar.make(viewprincipal, "Se estan sincronizando los datos. Espere un momento.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        else
        {
            // Setting cancelimport stops refreshPairedDevices from starting a sync after the user
            // leaves.
            Global.cancelimport = true;
            super.onBackPressed();
        }
    }

    protected void onDestroy()
    {
        // The device-change receiver and the one-minute watchdog go with the screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        handler.removeCallbacksAndMessages(null);

        // Flags are reset only when no import is running; a running import keeps its global state.
        if (Global.importandolecturas)
        {
            Snackbar.make(viewprincipal, "Se estan sincronizando los datos. Espere un momento.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            super.onDestroy();
        }
        else
        {
            // Marks the sync as cancelled and resets the local and import flags before the
            // activity goes away.
            Global.cancelimport = true;
            sincroexecuted = false;
            Global.importandolecturas = false;

            super.onDestroy();
        }
    }

}
