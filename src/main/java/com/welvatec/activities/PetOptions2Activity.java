/*
 * Shows one category of pet behaviour options as a list and reports a chosen option to the server.
 * onCreate reads a title and a numeric code from the launching intent, picks the matching option
 * list from Utils, binds it to the list view through PetOptionListAdapter and wires the vet tile.
 * sendComportamiento stamps the option with the current date and time and hands it to a background
 * task. That task calls ApiServer.sendBehaviour for the globally selected pet, blocks the screen
 * with a non-cancelable dialog, and then shows the result in a snackbar.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvatec.R;
import com.welvatec.adapters.PetOptionListAdapter;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Comportamiento;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PetOptions2Activity extends AppCompatActivity {
    /**
     * Options for the category chosen in onCreate; never null after onCreate, and empty for an
     * unknown code.
     */
    ArrayList<Comportamiento> lcomportamiento;

    PetOptionListAdapter listadapter;
    ListView lista;

    FrameLayout viewprincipal;
    FrameLayout viewvet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petoptionsdetail);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);
        viewvet = (FrameLayout) findViewById(R.id.viewvet);

        lista = (ListView) findViewById(R.id.lista);

        Intent intent = getIntent();
        getSupportActionBar().setTitle(intent.getStringExtra("des"));
        // Defaults to 0 when the extra is missing, which falls through to the empty-list branch
        // below.
        int codigo = intent.getIntExtra("codigo", 0);

        // Codes 1 to 5 map to mood, feeding, hydration, urine and stool values, in the same order
        // PetOptionsActivity.verOpciones sends them; any other value, such as the default 0, shows
        // an empty list.
        if (codigo == 1)
            lcomportamiento = Utils.getValuesAnimo();
        else if (codigo == 2)
            lcomportamiento = Utils.getValuesAlimentacion();
        else if (codigo == 3)
            lcomportamiento = Utils.getValuesHidrata();
        else if (codigo == 4)
            lcomportamiento = Utils.getValuesOrina();
        else if (codigo == 5)
            lcomportamiento = Utils.getValuesHeces();
        else
            lcomportamiento = new ArrayList<Comportamiento>();



        listadapter = new PetOptionListAdapter(this, lcomportamiento);
        lista.setAdapter(listadapter);
        inicializarAcciones();
    }

    public void inicializarAcciones()
    {
        viewvet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A positive clinic code means the selected pet already has a clinic, so that
                // clinic's detail screen opens; otherwise the clinic list opens.
                if (Global.petselec.getCodclinica() > 0)
                {
                    Intent intent = new Intent(PetOptions2Activity.this, ClinicDetailActivity.class);
                    PetOptions2Activity.this.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(PetOptions2Activity.this, ClinicsActivity.class);
                    PetOptions2Activity.this.startActivity(intent);
                }

            }
        });
    }

    /**
     * Public entry point taking one option; it sends the option's category and code with the
     * current date and time, and each call starts its own task.
     */
    public void sendComportamiento(Comportamiento comportamiento)
    {
        Calendar calendar = Calendar.getInstance();
        Date hoy = calendar.getTime();

        new SendComportamiento(comportamiento.getCategoria(), comportamiento.getCodigo(), hoy).execute();
    }

    /**
     * Runs the send off the UI thread. The outcome travels in the res field rather than in the
     * returned string, which onPostExecute ignores.
     */
    private class SendComportamiento extends AsyncTask<String, Void, String> {
        private Exception exception;
        ProgressDialog d;
        boolean res;
        int categoria;
        int codigo;
        Date fecha;

        public SendComportamiento(int categoria, int codigo, Date fecha)
        {
            this.categoria = categoria;
            this.codigo = codigo;
            this.fecha = fecha;
        }

        @Override
        protected void onPreExecute()
        {
            d = new ProgressDialog(PetOptions2Activity.this);
            d.setMessage("Enviando estado ...");
            // Non-cancelable, so the dialog stays until onPostExecute dismisses it.
            d.setCancelable(false);
            d.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            res = ApiServer.sendBehaviour(PetOptions2Activity.this, Global.petselec, categoria, codigo, fecha);
            return "ok";
        }

        @Override
        protected void onPostExecute(String jsontext) {
            d.dismiss();
            // On failure the snackbar shows Global.error, so its text is whatever last set that
            // global.
            if (res)
            {
                Snackbar.make(viewprincipal, "Se ha enviado el estado correctamente", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            else
            {
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        // The Up button just closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }

        return res;
    }


}
