/*
 * Lists clinics from the server and lets the user assign the one in Global.clinicasel to the
 * selected pet. onCreate binds ClinicsListAdapter to lclinicas and starts getClinicas, which fills
 * that same list in place. The add button runs updateClinica, which sends Global.petselec and
 * Global.clinicasel to the server. On success the pet's clinic code is updated and
 * ClinicDetailActivity replaces this screen.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatec.R;
import com.welvatec.adapters.ClinicsListAdapter;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Clinica;
import com.welvatec.utils.Global;

import java.util.ArrayList;

public class ClinicsActivity extends AppCompatActivity {

    public ClinicsListAdapter listadapter;
    ListView lista;
    Button btaddvet;
    TextView txtitle;
    int selecteditem;
    FrameLayout viewprincipal;
    ArrayList<Clinica> lclinicas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.clinics);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lista = (ListView) findViewById(R.id.lista);
        txtitle = (TextView) findViewById(R.id.txtitle);
        // Created before the adapter so the adapter and getClinicas share one list instance; it is
        // only cleared and refilled, never reassigned.
        lclinicas = new ArrayList<>();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        listadapter = new ClinicsListAdapter(this, lclinicas);
        lista.setAdapter(listadapter);

        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);

        btaddvet = (Button) findViewById(R.id.btaddvet);
        btaddvet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Global.clinicasel is the only selection checked here; if it is not set a toast
                // is shown and nothing is sent.
                if(Global.clinicasel == null){
                    Toast.makeText(ClinicsActivity.this, "No ha seleccionado ninguna clinica", Toast.LENGTH_LONG).show();
                }else{
                    new updateClinica().execute();
                }
            }
        });

        // -1 is the starting value before any row is chosen; the getter and setter below let other
        // code read and change it.
        selecteditem=-1;

        new getClinicas().execute();
    }

    public int getSelecteditem() {
        return selecteditem;
    }

    public void setSelecteditem(int selecteditem) {
        this.selecteditem = selecteditem;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado = true;

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            resultado = super.onOptionsItemSelected(item);

        }

        return resultado;
    }

    protected void onResume() {
        super.onResume();

        // Redraws the rows from the current list whenever the screen resumes, including the first
        // time, when the list is still empty.
        listadapter.notifyDataSetChanged();
    }

    private class getClinicas extends AsyncTask<String, Void, String> {

        private Exception exception;
        ProgressDialog d;
        ArrayList<Clinica> l;

        public getClinicas() {

        }

        @Override
        protected void onPreExecute() {
            d = new ProgressDialog(ClinicsActivity.this);
            d.setMessage("Cargando clínicas...");
            d.show();
        }

        protected String doInBackground(String... urls) {

            // -1 is passed where ClinicDetailActivity passes the pet's clinic code. The result
            // stays in a field and is copied into the adapter's list only on the UI thread.
            l = ApiServer.getClinicas(ClinicsActivity.this, -1);

            return "ok";
        }

        protected void onPostExecute(String jsontext) {

            d.dismiss();

            // The adapter's list is changed here, on the UI thread. A null result leaves it empty.
            lclinicas.clear();
            if (l != null) {
                lclinicas.addAll(l);
            }

            listadapter.notifyDataSetChanged();

        }
    }

    private class updateClinica extends AsyncTask<String, Void, String> {

        private Exception exception;
        ProgressDialog d;
        int res;

        public updateClinica() {

        }

        @Override
        protected void onPreExecute() {
            d = new ProgressDialog(ClinicsActivity.this);
            d.setMessage("Actualizando clínica...");
            d.show();
        }

        protected String doInBackground(String... urls) {

            // A result above zero is taken as the pet's new clinic code; zero or less means
            // failure, with the message in Global.error.
            res = ApiServer.updateClinica(ClinicsActivity.this,Global.petselec,Global.clinicasel);

            return "ok";
        }

        protected void onPostExecute(String jsontext) {

            d.dismiss();

            if (res > 0) {

                // Storing the code on Global.petselec is what lets ClinicDetailActivity load this
                // clinic; finishing removes this list from the back stack, so back skips it.
                Global.petselec.setCodclinica(res);
                Intent intent = new Intent(ClinicsActivity.this, ClinicDetailActivity.class);
                ClinicsActivity.this.startActivity(intent);
                ClinicsActivity.this.finish();
            } else {
                Toast.makeText(ClinicsActivity.this, Global.error, Toast.LENGTH_LONG).show();
            }

        }
    }

}
