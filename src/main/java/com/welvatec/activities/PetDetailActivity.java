/*
 * Shows one pet's detail screen, taken from Global.petselec, with its linked wearable's status, a
 * server-side list of the pet's activities, and a timer for an activity the user records by hand.
 * State is shared through static Global fields: petselec, isvibra, importandolecturas,
 * ultimaslecturas and petsincro. onCreate wires the buttons and restores an unfinished activity
 * from DBActividad. A background thread then reconnects the device and registers mReceiver, so
 * that refreshPairedDevices reconciles the pet's device and redraws the buttons whenever devices
 * change. Sync raises importandolecturas and starts CheckLectura, which waits for the flag to drop
 * before it stores readings, uploads them and reloads the list.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatec.R;
import com.welvatec.adapters.ActividadListAdapter;
import com.welvatec.api.ApiServer;
import com.welvatec.apidevices.GBApplication;
import com.welvatec.apidevices.activities.VibrationActivity;
import com.welvatec.apidevices.devices.DeviceCoordinator;
import com.welvatec.apidevices.devices.DeviceManager;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.apidevices.model.DeviceType;
import com.welvatec.apidevices.util.DeviceHelper;
import com.welvatec.db.DBActividad;
import com.welvatec.db.DBDispositivos;
import com.welvatec.db.DBLecturas;
import com.welvatec.models.Actividad;
import com.welvatec.models.Paseo;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PetDetailActivity extends AppCompatActivity {

    /**
     * Holds only the task started by the refresh button, so onBackPressed can cancel it. The first
     * load in onCreate and the other tasks are not kept here.
     */
    AsyncTask async;

    TextView txmascota;
    TextView txdevice;
    TextView txbateria;
    /**
     * Shows the running activity's time. SendPaseo resets it to "0d 0m 0s" after a successful
     * upload.
     */
    TextView txtimer;

    /**
     * Enabled states are set in several places: the device-less branch of the onCreate thread, the
     * find toggle and refreshPairedDevices.
     */
    Button btbuscar;
    Button btdesconectar;
    Button btsincro;
    Button btenlazar;
    Button btrefrescar;
    Button btactividad;

    ListView lista;
    /**
     * One list instance backs the adapter. GetActivity and CheckLectura refill it in place, so the
     * adapter keeps a valid reference.
     */
    ArrayList<Actividad> lactividad;
    ActividadListAdapter listadapter;

    /**
     * Root view used as the anchor for every Snackbar on this screen.
     */
    FrameLayout viewprincipal;
    /**
     * Visible only when the pet has a device with an address, in which case the link button is
     * hidden.
     */
    LinearLayout viewenlazado;

    ProgressBar progressbar;

    /**
     * Start of the activity being recorded. It is null when none runs, and updateTimer reads it on
     * every tick.
     */
    Date inicioactividad;
    /**
     * Set only when the user confirms stopping, and then passed to SendPaseo.
     */
    Date finactividad;

    String tipoactividad;
    /**
     * True from the moment an activity starts, or is restored in onCreate, until SendPaseo
     * succeeds. It decides whether the activity button starts or stops.
     */
    boolean isactividad;

    Handler handler;
    /**
     * A self-reposting Runnable. Calling timer.run() draws once and schedules the next tick, and
     * handler.removeCallbacks(timer) drops every pending post of it.
     */
    Runnable timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.petdetail);

        //quita sombra barra
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Reset on every opening of this screen, and again when a sync starts.
        Global.databaselocked=false;

        //init lista
        lista = (ListView) findViewById(R.id.lista);
        lactividad = new ArrayList<>();
        // The adapter wraps lactividad itself, not a copy, which is why later refills only need
        // notifyDataSetChanged.
        listadapter = new ActividadListAdapter(this,lactividad);
        lista.setAdapter(listadapter);


        //init valores
        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);
        btbuscar = (Button) findViewById(R.id.btbuscar);
        btsincro = (Button) findViewById(R.id.btsincro);
        btdesconectar = (Button) findViewById(R.id.btdesconectar);
        btrefrescar = (Button) findViewById(R.id.btrefrescar);
        btactividad = (Button) findViewById(R.id.btactividad);
        txmascota = (TextView) findViewById(R.id.txmascota);
        // Global.petselec must already be set before this activity starts; it is dereferenced here
        // and throughout the class.
        txmascota.setText(Global.petselec.getNombre());
        txdevice = (TextView) findViewById(R.id.txdevice);
        txtimer = (TextView) findViewById(R.id.txtimer);
        txbateria = (TextView) findViewById(R.id.txbateria);
        btenlazar = (Button) findViewById(R.id.btenlazar);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // The spinner stays up until refreshPairedDevices decides which of its three UI states
        // applies.
        progressbar.setVisibility(View.VISIBLE);
        progressbar.setActivated(true);


        viewenlazado = (LinearLayout) findViewById(R.id.viewenlazado);

        btdesconectar.setEnabled(true);
        // Global.isvibra survives this activity, so a reopened screen shows "Parar" if the device
        // is still vibrating.
        if(Global.isvibra){ btbuscar.setText("Parar");}
        else{btbuscar.setText("Buscar");}



        /*
         * BOTON REFRESCAR LISTA
         */
        btrefrescar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in async so that the back button can cancel a refresh still in progress.
                async=new GetActivity().execute();
            }
        });


        /*
         * BOTON CARGAR DISPOSITIVO
         */
        btenlazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the pet to DevicesActivity through Global.petaenlazar rather than through
                // an intent extra.
                Global.petaenlazar=Global.petselec;
                Intent intent = new Intent(PetDetailActivity.this, DevicesActivity.class);
                startActivity(intent);
            }
        });



        /*
         * BOTON SINCRO
         */
        btsincro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blocks a second sync while one is running. The flag is raised before
                // CheckLectura starts, so that task's wait loop holds until it is cleared.
                if(!Global.importandolecturas) {
                    // Fresh buffer for this sync; CheckLectura later writes whatever it holds to
                    // DBLecturas.
                    Global.ultimaslecturas=new ArrayList<>();
                    Global.importandolecturas=true;
                    // Fixes the target pet for this sync, so readings are stored under the pet
                    // that started it even if petselec changes meanwhile.
                    Global.petsincro=Global.petselec;
                    Global.databaselocked=false;

                    // The waiting task and its dialog start before the fetch request is sent.
                    checklectura();

                    //sincroniza los datos en el miband directamente con la app
                    GBApplication.deviceService().onFetchActivityData();
                }

            }
        });





        /*
         * BOTON BUSCAR
         */
        btbuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /**
                 * Si es el disposito vibratissimo, lanza su nueva actividad
                 */
                if (Global.petselec.getDispositivo().getGbdevice().getType() == DeviceType.VIBRATISSIMO) {
                    Intent startIntent = new Intent(PetDetailActivity.this, VibrationActivity.class);
                    startIntent.putExtra("device", Global.midispositivo);
                    startActivity(startIntent);

                    return;
                }

                //miband 1
                if (Global.isvibra) { //esta vibrando, para la vibracion
                    Global.isvibra = false;
                    btbuscar.setText("Buscar");
                    btdesconectar.setEnabled(true);
                    btsincro.setEnabled(true);
                    GBApplication.deviceService().onFindDevice(false);

                } else { //lanza la vibración
                    Global.isvibra = true;
                    btbuscar.setText("Parar");
                    btdesconectar.setEnabled(false);
                    btsincro.setEnabled(false);
                    GBApplication.deviceService().onFindDevice(true);
                }

            }
        });



        /*
         * BOTON DESCONECTAR
         */
        btdesconectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the device is NOT_CONNECTED.
                if(Global.petselec.getDispositivo().getGbdevice().getState()!= GBDevice.State.NOT_CONNECTED){
                    Toast.makeText(PetDetailActivity.this, "Desconectando...", Toast.LENGTH_LONG).show();


                    try {

                        // The coordinator can be null, in which case deleteDevice is skipped but
                        // unbonding and cache clearing still run.
                        DeviceCoordinator c =DeviceHelper.getInstance().getCoordinator(Global.petselec.getDispositivo().getGbdevice());
                        if(c!=null) {
                            c.deleteDevice(Global.petselec.getDispositivo().getGbdevice());
                        }
                        DeviceHelper.getInstance().removeBond(Global.petselec.getDispositivo().getGbdevice());

                        DeviceHelper.getInstance().clearCacheBluetooh(Global.petselec.getDispositivo().getGbdevice());

                        //elimina de la base de datos local
                        DBDispositivos dbdisp=new DBDispositivos(PetDetailActivity.this);
                        // The local row is keyed by device address, so it has to be read before
                        // setDispositivo(null) below clears the device.
                        dbdisp.eliminar(Global.petselec.getDispositivo().getDeviceAdress());

                        // With no device, the next refreshPairedDevices takes its no-device
                        // branch: link button shown, other controls disabled.
                        Global.petselec.setDispositivo(null);

                    }catch(Exception e){

                    } finally{
                        //le decimos que nos actualize
                        Intent refreshIntent = new Intent("com.welvatec.apidevices.devices.devicemanager.action.set_version");
                        LocalBroadcastManager.getInstance(PetDetailActivity.this).sendBroadcast(refreshIntent);
                    }

                }
            }
        });




        /*
         * BOTON GENERAR ACTIVIDAD
         */
        btactividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actividad();
            }
        });




        //handler para el chronómetro
        handler = new Handler();
        // Each tick redraws and then reposts itself after 1000 ms. onPause and the confirmed stop
        // break the chain with removeCallbacks.
        timer=new Runnable() {
            @Override
            public void run() {
                updateTimer();
                handler.postDelayed(this, 1000);
            }
        };


        //**********************************************
        //* COMPROBAMOS SI EXISTE UNA ACTIVIDAD EN CURSO
        //**************************************************
        DBActividad db=new DBActividad(this);
        // A saved Paseo with a start date means an activity was still running when the screen last
        // closed. Its name and start are restored, and the timer resumes from the saved start.
        Paseo p=db.leer(Global.petselec.getCodigo());
        if(p!=null && p.getFechaini()!=null) {
            tipoactividad=p.getActividad();
            inicioactividad = p.getFechaini();
            btactividad.setText("PARAR " + tipoactividad);

            isactividad = true;
            timer.run();
        }




        //lanza la conexion en un thread
        new Thread(new Runnable() {
            @Override
            public void run() {


                // Without a device, only the three device buttons are disabled, on the UI thread.
                // No receiver is registered and deviceManager stays unset.
                if(Global.petselec.getDispositivo()== null || Global.petselec.getDispositivo().getGbdevice()==null){
                    PetDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btdesconectar.setEnabled(false);
                            btbuscar.setEnabled(false);
                            btsincro.setEnabled(false);
                        }
                    });
                }else {
                    // Disconnects first, so the connect issued inside refreshPairedDevices starts
                    // from a known state.
                    GBApplication.deviceService().disconnect();


                    // deviceManager is assigned only on this branch. refreshPairedDevices reads
                    // it, both directly below and via mReceiver, which is registered in the same
                    // branch.
                    deviceManager = ((GBApplication) PetDetailActivity.this.getApplication()).getDeviceManager();
                    IntentFilter filterLocal = new IntentFilter();
                    filterLocal.addAction("com.welvatec.apidevices.devices.devicemanager.action.devices_changed");
                    LocalBroadcastManager.getInstance(PetDetailActivity.this).registerReceiver(mReceiver, filterLocal);


                    refreshPairedDevices();

                    // Service start and the device-info request come after the pet's device has
                    // been matched and a connect requested.
                    GBApplication.deviceService().start();
                    GBApplication.deviceService().requestDeviceInfo();
                }

            }
        }).start();


        // First load of the list. It is not stored in async, so the back button cannot cancel it.
        new GetActivity().execute();
    }

    private void actividad() {

        // Stop path: after confirmation, the end time is taken and the timer stopped before
        // uploading. State is cleared only when SendPaseo succeeds; on failure isactividad stays
        // true, so pressing the button again offers to stop and resend.
        if(isactividad){//viene del boton parar?
            //miramos si esta chindo o no
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //********************************
                            //   GRABA LA ACTIVIDAD EN CLOUD
                            //********************************

                            //asigna fecha actual
                            Calendar calendar = Calendar.getInstance();
                            finactividad = calendar.getTime();
                            handler.removeCallbacks(timer);

                            //envia al servidor
                            new SendPaseo(tipoactividad, inicioactividad, finactividad).execute();

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            AlertDialog.Builder eliminadialog = new AlertDialog.Builder(this);
            eliminadialog.setMessage("Va a detener la actividad "+tipoactividad+". ¿Desea continuar?").setPositiveButton("SI", dialogClickListener)
                    .setNegativeButton("NO", dialogClickListener).show();

        }else{//si no viene del boton parar abrimos el dialogo

            //pedimos al usuario el nombre del tipo
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("NUEVA ACTIVIDAD");
            alertDialog.setMessage("Introduce el nombre de la actividad");

            final EditText input = new EditText(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMarginEnd(15);
            input.setLayoutParams(lp);
            alertDialog.setView(input);

            alertDialog.setPositiveButton("INICIAR",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The text is taken as typed; an empty name is accepted.
                            String acti=input.getText().toString();

                            isactividad=true;


                            //grabamos + calculamos
                            Calendar calendar = Calendar.getInstance();
                            Date hoy=calendar.getTime();
                            DBActividad db=new DBActividad(PetDetailActivity.this);
                            // Persists the start, with an empty string and 0, so onCreate can
                            // restore the running activity after the screen is recreated.
                            db.crear(Global.petselec,hoy,acti,"",0d);

                            tipoactividad=acti;
                            inicioactividad=hoy;
                            btactividad.setText("PARAR "+tipoactividad);

                            // Starts the one-second tick chain.
                            timer.run();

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

    }






    /**
     * Passes the start time in seconds, so 1,500,000,000,000 ms becomes 1,500,000,000. Ticks come
     * from a Handler created on the main thread, so runOnUiThread runs the update at once.
     */
    private void updateTimer(){

        //pinta tiempo en la app
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtimer.setText(Utils.timetoTimestamp(inicioactividad.getTime()/1000));
            }
        });
    }



    private void leerActividad(){
    }









    //*******************************
    //   CONECCION AL DISPOSITIVO
    //*******************************
    private DeviceManager deviceManager;
    /**
     * Re-runs refreshPairedDevices each time the device manager announces a change to the device
     * list.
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
        }
    };


    /**
     * Matches manager devices to the pet's device by case-insensitive address. A match replaces
     * the pet's GBDevice with the manager's current instance, and a connect is requested if that
     * device is NOT_CONNECTED. When the pet has no device, the outer test passes for every device
     * but both inner tests fail, so nothing happens. The UI is then redrawn on the UI thread.
     */
    private void refreshPairedDevices(){

        List<GBDevice> deviceList = deviceManager.getDevices();



        if (!deviceList.isEmpty()) {

            for (GBDevice device : deviceList) {
                if(Global.petselec.getDispositivo()==null || Global.petselec.getDispositivo().getDeviceAdress().equalsIgnoreCase(device.getAddress())){
                    if(Global.petselec.getDispositivo()!=null && Global.petselec.getDispositivo().getDeviceAdress().equalsIgnoreCase(device.getAddress())){
                        Global.petselec.getDispositivo().setGbdevice(device);
                    }

                    // The state is compared by its name string, so only the exact value
                    // NOT_CONNECTED triggers a connect.
                    if(Global.petselec.getDispositivo()!=null && Global.petselec.getDispositivo().getGbdevice().getState().toString().equals("NOT_CONNECTED")){
                        GBApplication.deviceService().connect(Global.petselec.getDispositivo().getGbdevice(), false);
                    }

                }
            }


        }

        //refresca tablas
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Keeps the find label consistent with the shared vibration flag after each
                // refresh.
                if (Global.isvibra) {
                    btbuscar.setText("Parar");
                }else{
                    btbuscar.setText("Buscar");
                }

                // Three UI states: no device, linked but not INITIALIZED, or INITIALIZED. Only the
                // last enables sync and find and shows the battery.
                if (Global.petselec.getDispositivo()!=null && Global.petselec.getDispositivo().getDeviceAdress()!=null) {


                    //pinta vista enlazado

                    viewenlazado.setVisibility(View.VISIBLE);
                    btenlazar.setVisibility(View.GONE);
                    // Reads as "name - address STATE", so the state shown updates on every device
                    // change.
                    txdevice.setText(Global.petselec.getDispositivo().getGbdevice().getName()+" - "+Global.petselec.getDispositivo().getGbdevice().getAddress()+" "+Global.petselec.getDispositivo().getGbdevice().getState().toString());
                    if(!Global.petselec.getDispositivo().getGbdevice().getState().toString().equals("INITIALIZED")) {
                        progressbar.setVisibility(View.VISIBLE);
                        progressbar.setActivated(true);
                        txbateria.setVisibility(View.GONE);
                        btsincro.setEnabled(false);
                        btbuscar.setEnabled(false);
                        btdesconectar.setEnabled(true);
                    }else{
                        progressbar.setVisibility(View.GONE);
                        progressbar.setActivated(false);
                        btsincro.setEnabled(true);
                        btbuscar.setEnabled(true);
                        txbateria.setVisibility(View.VISIBLE);
                        // For a battery level of 80 this shows "Bateria: 80 %".
                        txbateria.setText("Bateria: "+Global.petselec.getDispositivo().getGbdevice().getBatteryLevel()+" %");
                        btdesconectar.setEnabled(true);
                    }


                }else{
                    //no hay disposito enlazado
                    // Only linking is left: disconnect, find and sync need a device.
                    viewenlazado.setVisibility(View.GONE);
                    btenlazar.setVisibility(View.VISIBLE);
                    btdesconectar.setEnabled(false);
                    btbuscar.setEnabled(false);
                    btsincro.setEnabled(false);
                    progressbar.setVisibility(View.GONE);
                    progressbar.setActivated(false);
                    txbateria.setVisibility(View.GONE);
                }

            }
        });
    }

    //***************************************
    //   FIN CONECCION AL DISPOSITIVO
    //***************************************



    @Override
    protected void onResume() {
        super.onResume();

        // Resumes ticking only while an activity is running. onPause stops it, so the timer runs
        // only while the screen is visible.
        if(isactividad) {
            timer.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(timer);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Handles the up arrow enabled in onCreate by closing the screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }




    /*********************************************************
     *                  TAREAS ASINCRONAS
     *********************************************************/

    //listado de actividades
    private class GetActivity extends AsyncTask<String, Void, String> {
        /**
         * Loads the pet's activities from the server in the background. The shared list is
         * refilled and the adapter notified on the UI thread.
         */
        ProgressDialog d;
        private Exception exception;
        boolean res;
        ArrayList<Actividad> l;

        protected void onPreExecute() {
            d = new ProgressDialog(PetDetailActivity.this);
            d.setMessage("Recuperando actividad del servidor...");
            d.setCancelable(false);
            d.show();
        }

        protected String doInBackground(String... urls) {
            // Cancellation is checked only before the request. A cancelled task gets onCancelled
            // instead of onPostExecute, so the list is then left untouched.
            if(!isCancelled()) {
                l = ApiServer.getActividad(PetDetailActivity.this, Global.petselec);

                if (isCancelled()) {

                }

            }
            return "ok";
        }



        protected void onPostExecute(String jsontext) {
            // The dialog is not cancelable, so the user waits for the request to finish.
            d.dismiss();
            lactividad.clear();
            lactividad.addAll(l);
            listadapter.notifyDataSetChanged();
        }
    }


    //envio paseo/actividad
    //envio actividad al servidor
    private class SendPaseo extends AsyncTask<String, Void, String> {
        ProgressDialog d;
        private Exception exception;
        boolean res;
        String tipoact;
        Date inicioact;
        Date finact;

        /**
         * Captures name, start and end when the stop is confirmed. The task then uses only these
         * copies of the references.
         */
        public SendPaseo(String tipoactividad, Date inicioactividad, Date finactividad){
            tipoact=tipoactividad;
            inicioact=inicioactividad;
            finact=finactividad;
        }

        @Override
        protected void onPreExecute() {
            d = new ProgressDialog(PetDetailActivity.this);
            d.setMessage("Enviando actividad grabada...");
            d.setCancelable(false);
            d.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Sends the pet, name and the two dates with "[]", 0.0 and two empty strings as the
            // remaining arguments. The boolean result drives onPostExecute.
            res=ApiServer.sendPaseo(PetDetailActivity.this,Global.petselec,tipoact, inicioact, finact, "[]",0.0, "", "");
            return "ok";
        }

        protected void onPostExecute(String jsontext) {
            d.dismiss();

            // On success the running state is cleared, so the activity button starts a new
            // recording again.
            if(res){
                //limpia las variables y pone el boton a GRABAR ACTIVIDAD
                inicioactividad=null;
                tipoactividad=null;
                finactividad=null;
                isactividad=false;
                // Deletes the saved record, so the next onCreate does not restore the finished
                // activity.
                new DBActividad(PetDetailActivity.this).eliminar(Global.petselec.getCodigo());
                txtimer.setText("0d 0m 0s");
                btactividad.setText("GRABAR ACTIVIDAD");
                Snackbar.make(viewprincipal, "Se ha enviado la grabación correctamente", Snackbar.LENGTH_LONG).setAction("Action", null).show();

            }else{
                // On failure, shows the text held in Global.error.
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

        }
    }



    //envio actividad al servidor
    private class SendActivity extends AsyncTask<String, Void, String> {
        ProgressDialog d;
        private Exception exception;
        boolean res;

        protected void onPreExecute() {
            d = new ProgressDialog(PetDetailActivity.this);
            d.setMessage("Sincronizando con servidor...");
            d.setCancelable(false);
            d.show();
        }

        protected String doInBackground(String... urls) {

            // Uploads through ApiServer.sendActivity. On success the list is reloaded by chaining
            // a GetActivity from onPostExecute.
            res=ApiServer.sendActivity(PetDetailActivity.this);
            return "ok";
        }

        protected void onPostExecute(String jsontext) {
            d.dismiss();

            if(res){
                Snackbar.make(viewprincipal, "Se han sincronizado los datos correctamente", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                new GetActivity().execute();

            }else{
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

        }
    }












    //***********************
    //***********************
    //    CHECK LECTURA
    //***********************
    //***********************

    public void checklectura(){

        // Runs on the thread pool rather than AsyncTask's default serial executor, so its long
        // wait does not hold back tasks such as GetActivity.
        new CheckLectura().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The String progress type carries the step text that onProgressUpdate puts into the dialog.
     */
    private class CheckLectura extends AsyncTask<String, String, String> {
        ProgressDialog d;
        private Exception exception;
        boolean res;

        protected void onPreExecute() {
            d = new ProgressDialog(PetDetailActivity.this);
            d.setMessage("Sincronizando MiBand...");
            d.setCancelable(false);
            d.show();
        }

        protected String doInBackground(String... urls) {

                //espera que termine de cargar el escuchador de los datos para recoger ultimas lecturas
                while(Global.importandolecturas) {
                    try{Thread.sleep(100);}catch(Exception e) {}
                }

                //********************************
                //    GRABA LAS LECTURAS LOCALMENTE
                //********************************
                DBLecturas db=new DBLecturas(PetDetailActivity.this);
                try{Thread.sleep(100);}catch(Exception e) {}
                // Saves the collected readings under petsincro, the pet fixed when the sync
                // started.
                db.crear(Global.ultimaslecturas, Global.petsincro);

                try{Thread.sleep(100);}catch(Exception e) {}
                // publishProgress hands the message to onProgressUpdate on the UI thread, which
                // updates the dialog.
                publishProgress("Sincronizando con servidor...");
                try{Thread.sleep(100);}catch(Exception e) {}

                //envia al servidor
                res=ApiServer.sendActivity(PetDetailActivity.this);

                try{Thread.sleep(100);}catch(Exception e) {}
                publishProgress("Recuperando actividad del servidor...");
                try{Thread.sleep(100);}catch(Exception e) {}
                //recupera paseos y lecturas del servidor para la mascota que se esta editando
                lactividad.clear();
                lactividad.addAll(ApiServer.getActividad(PetDetailActivity.this,Global.petselec));

                try{Thread.sleep(100);}catch(Exception e) {}
                return "ok";

        }

        @Override
        protected void onProgressUpdate(String... s) {
            d.setMessage(s[0]);
        }

        protected void onPostExecute(String jsontext) {
            // Lowered first, so the sync button can start a new round.
            Global.importandolecturas=false;
            if(res){
                Snackbar.make(viewprincipal, "Se han sincronizado los datos correctamente", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }else{
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

            d.dismiss();

            listadapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Cancels only the refresh task held in async. cancel(true) also interrupts its worker
        // thread if the task is running.
        if(async!=null && !async.isCancelled()){
            async.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device-change receiver goes first, so the disconnect below does not reconnect.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Stops the tick chain so no callbacks outlive the screen.
        handler.removeCallbacks(timer);
        // Clears the shared vibration flag and stops the vibration, so the next screen does not
        // open showing "Parar".
        if (Global.isvibra) {
            Global.isvibra = false;
            btbuscar.setText("Buscar");
            btdesconectar.setEnabled(true);
            btsincro.setEnabled(true);
            GBApplication.deviceService().onFindDevice(false);
        }
        GBApplication.deviceService().disconnect();
    }


}
