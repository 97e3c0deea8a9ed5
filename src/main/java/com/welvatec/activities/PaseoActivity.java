/*
 * Tracks a walk already in progress for the selected pet and ends it. On creation it loads the
 * pet's stored activity record. When that record has a start date, it restores the walk's name and
 * start time, starts a one-second clock loop and a ten-second distance loop on one Handler, sets
 * the "paseolocation" preference and starts LocationService. Confirming the end dialog fixes the
 * end time, stops both loops, derives duration and pace from the record and hands everything to
 * SendPaseo. On success, SendPaseo moves the record into Global.ultpaseo, deletes it and opens
 * PaseoResumenActivity.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.api.ApiServer;
import com.welvatec.db.DBActividad;
import com.welvatec.models.Paseo;
import com.welvatec.services.LocationService;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class PaseoActivity extends AppCompatActivity {

    FrameLayout viewprincipal;
    ImageView impause;
    TextView lbcal, lbcal2, lbtiempo, lbkms;

    /**
     * One main-thread Handler carries both repeating runnables, so removeCallbacks on it stops
     * either loop.
     */
    Handler handler;
    Runnable timer, timerdistancia;

    /**
     * inicioactividad comes from the stored record in onCreate; finactividad is set only when the
     * end is confirmed, and both are cleared after a successful send.
     */
    Date inicioactividad, finactividad;
    String tipoactividad;

    AsyncTask async;

    boolean ispaseo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paseo);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Cleared on entry here, as PaseoInicialActivity and PaseoResumenActivity also do in their
        // onCreate.
        Global.databaselocked=false;


        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);
        impause = (ImageView) findViewById(R.id.impause);
        lbtiempo = (TextView) findViewById(R.id.lbtiempo);
        lbkms = (TextView) findViewById(R.id.lbkms);

        impause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finactividad();
            }
        });


        handler=new Handler();
        // Each run refreshes the elapsed-time label and reposts itself after 1000 ms, so a single
        // call starts a loop that lasts until removeCallbacks.
        timer=new Runnable() {
            @Override
            public void run() {
                updateTimer();
                handler.postDelayed(this,1000);
            }
        };

        // Same pattern every 10000 ms for the distance label, which rereads the database on each
        // tick.
        timerdistancia=new Runnable() {
            @Override
            public void run() {
                updateDistancia();
                handler.postDelayed(this,10000);
            }
        };

        DBActividad db=new DBActividad(this);
        // The record is looked up by the selected pet's code; PaseoInicialActivity creates it with
        // the current time as start when a walk begins.
        Paseo paseo=db.leer(Global.petselec.getCodigo());
        // Without a stored record or a start date nothing is started and the date and type fields
        // stay null.
        if (paseo!=null && paseo.getFechaini()!=null) {
            tipoactividad=paseo.getActividad();
            inicioactividad=paseo.getFechaini();
            // Calling run directly paints both labels at once and schedules the following ticks.
            timer.run();
            timerdistancia.run();

            SharedPreferences sharedPref = Utils.getPrefereces(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The flag is committed before the service starts; confirming the end writes it back
            // to false.
            editor.putBoolean("paseolocation",true);
            editor.commit();

            Intent intentservice = new Intent(PaseoActivity.this, LocationService.class);
            startService(intentservice);

        }
    }


    /**
     * Asks for confirmation, and only the SI button ends the walk; NO leaves the loops running and
     * the stored record untouched.
     */
    private void finactividad() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Calendar calendar = Calendar.getInstance();
                        // Taken before the record is read, so the pace below and SendPaseo use the
                        // same end instant.
                        finactividad=calendar.getTime();

                        SharedPreferences sharedPref = Utils.getPrefereces(PaseoActivity.this);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("paseolocation",false);
                        editor.commit();

                        // Both loops stop before sending so the labels no longer change while the
                        // task runs.
                        handler.removeCallbacks(timer);
                        handler.removeCallbacks(timerdistancia);


                        // datos de la base de datos
                        DBActividad db=new DBActividad(PaseoActivity.this);
                        Paseo paseo=db.leer(Global.petselec.getCodigo());
                        // Defaults sent when no record is found: empty coordinates and time, zero
                        // distance, empty pace.
                        String coordenadas="";
                        double distancia=0;
                        String tiempo="";
                        String ritmo="";
                        if (paseo!=null) {
                            if (paseo.getCoordenadas()!=null)
                                coordenadas=paseo.getCoordenadas().toString();
                            distancia=paseo.getDistancia();
                            // The elapsed-time text is built the same way updateTimer builds its
                            // label, from the start time in seconds.
                            tiempo=Utils.timetoTimestamp(paseo.getFechaini().getTime()/1000);
                            // A five-character result gets a leading "00:" so it has the same
                            // eight-character shape as the "00:00:00" default pace.
                            if (tiempo.length()==5)
                                tiempo="00:"+tiempo;
                            ritmo="00:00:00";
                            // Pace is seconds per kilometre: elapsed seconds divided by distance
                            // in km, e.g. 1800 s over 2500 m gives 1800 / 2.5 = 720 s. When the
                            // distance divided by 1000 is not above zero, no division happens and
                            // the pace stays "00:00:00".
                            if (paseo.getDistancia()/1000>0)
                                ritmo=Utils.timetoString( (finactividad.getTime()-paseo.getFechaini().getTime())/1000/(paseo.getDistancia()/1000));

                        }

                        // The task holds the values from the moment of confirmation; the activity
                        // fields are cleared only once the send succeeds.
                        new SendPaseo(tipoactividad, inicioactividad, finactividad,  coordenadas, distancia, tiempo, ritmo).execute();


                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder eliminadialog = new AlertDialog.Builder(this);
        // Both buttons share the listener above, which tells them apart by the which code.
        eliminadialog.setMessage("Va a detener la actividad " + tipoactividad + ". ¿Desea continuar?").setPositiveButton("SI", dialogClickListener)
                .setNegativeButton("NO", dialogClickListener).show();
    }



    /**
     * Posts the label update to the UI thread; inicioactividad must already be set, which happens
     * only when onCreate found a started record.
     */
    private void updateTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lbtiempo.setText(Utils.timetoTimestamp(inicioactividad.getTime()/1000));
            }
        });
    }



    private void updateDistancia() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows whatever distance the stored record holds, divided by 1000 with three
                // decimals, e.g. 2500 shows as 2.500.
                DBActividad db=new DBActividad(PaseoActivity.this);
                Paseo paseo=db.leer(Global.petselec.getCodigo());
                if (paseo!=null)
                    lbkms.setText(String.format("%.3f",paseo.getDistancia()/1000));
            }
        });
    }

    /**
     * Restarts both loops each time the activity returns to the foreground, after onPause removed
     * them.
     */
    protected void onResume() {
        super.onResume();
        timer.run();
        timerdistancia.run();
    }


    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(timer);
        handler.removeCallbacks(timerdistancia);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // atras cuando pulsa en el logo
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks here keeps the ticks from running after the activity is gone.
        handler.removeCallbacks(timer);
        handler.removeCallbacks(timerdistancia);
    }


    /**
     * Sends a finished walk off the UI thread behind a progress dialog the user cannot dismiss,
     * using the values passed to the constructor at confirmation time.
     */
    private class SendPaseo extends AsyncTask<String, Void, String> {
        private Exception exception;
        ProgressDialog progressDialog;
        String tipoact;
        Date inicioact;
        Date finact;
        String coordenadas;
        double distancia;
        String tiempo;
        String ritmo;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible to onPostExecute.
         */
        boolean res;

        public SendPaseo(String tipoactividad, Date inicioactividad, Date finactividad, String coordenadas, double distancia, String tiempo, String ritmo) {
            tipoact=tipoactividad;
            inicioact=inicioactividad;
            finact=finactividad;
            this.coordenadas=coordenadas;
            this.distancia=distancia;
            this.tiempo=tiempo;
            this.ritmo=ritmo;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(PaseoActivity.this);
            // Set progressdialog message
            progressDialog.setMessage("Grabando paseo ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... urls) {


            // Only the boolean outcome matters; the returned string is not used by onPostExecute.
            res=ApiServer.sendPaseo(PaseoActivity.this,Global.petselec,tipoact,inicioact,finact,coordenadas, distancia, tiempo, ritmo);

            return "ok";
        }

        protected void onPostExecute(String jsontext) {

            progressDialog.dismiss();
            if (res) {

                DBActividad db=new DBActividad(PaseoActivity.this);
                // The record is read before eliminar deletes it; Global.ultpaseo is what
                // PaseoResumenActivity displays.
                Global.ultpaseo=db.leer(Global.petselec.getCodigo());
                // The end date set on the read record is a new Date holding the confirmed end
                // instant.
                Global.ultpaseo.setFechafin(new Date (finactividad.getTime()));
                db.eliminar(Global.petselec.getCodigo());


                // mostrar el resumen del paseo
                Intent intent= new Intent(PaseoActivity.this, PaseoResumenActivity.class);
                startActivity(intent);
                inicioactividad=null;
                tipoactividad=null;
                finactividad=null;
                // Finishing after starting the summary keeps this ended walk out of the back
                // stack.
                finish();

            } else {
                // On failure the stored record stays and the screen stays open; the loops remain
                // stopped until a pause and resume restarts them.
                Snackbar.make(viewprincipal,Global.error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }

    }

}
