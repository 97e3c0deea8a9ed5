/*
 * Reuses the add-pet form for editing. onCreate lets the parent build the form, then relabels its
 * button and fills the fields from Global.petselec. The overridden guardar runs UpdatePet in the
 * background instead of creating a pet. UpdatePet calls ApiServer.updatePet. On success it merges
 * the answer into Global.petselec and closes the screen; on failure it shows Global.error.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import com.welvatec.api.ApiServer;
import com.welvatec.models.Pet;
import com.welvatec.utils.Global;

import java.text.SimpleDateFormat;

/**
 * AddPetActivity's form filled with Global.petselec; saving changes name, birth date, gender and
 * breed on the server and then in Global.petselec.
 */
public class EditPetActivity extends AddPetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(Global.petselec.getNombre());
        btadd.setText("GUARDAR");

        Pet pet = Global.petselec;
        txname.setText(pet.getNombre());
        // The date is formatted and each space becomes " de ". In a Spanish locale, 5 March 2015
        // gives "5 marzo 2015" and then "5 de marzo de 2015". ApiServer.dia undoes this before
        // sending.
        txfecha.setText(new SimpleDateFormat("d MMMM yyyy").format(pet.getFecha()).replace(" ", " de "));
        // The stored gender value is used directly as the spinner position.
        spinnergender.setSelection(pet.getGenero());
        // Race spinner positions sit one ahead of Global.categorias indexes. With no categories
        // loaded, no breed is selected.
        for (int i = 0; Global.categorias != null && i < Global.categorias.size(); i++) {
            if (Global.categorias.get(i).getCodigo() == pet.getCodraza()) spinnerrace.setSelection(i + 1);
        }
    }

    @Override
    protected void guardar(String name, String fecha, int genero, int raza, String image) {
        new UpdatePet(name, fecha, genero, raza).execute();
    }

    private class UpdatePet extends AsyncTask<String, Void, String> {

        String name, fecha;
        int genero, raza;
        Pet pet;
        ProgressDialog d;

        public UpdatePet(String name, String fecha, int genero, int raza) {
            this.name = name;
            this.fecha = fecha;
            this.genero = genero;
            this.raza = raza;
        }

        @Override
        protected void onPreExecute() {
            d = new ProgressDialog(EditPetActivity.this);
            d.setMessage("Guardando mascota...");
            d.show();
        }

        protected String doInBackground(String... urls) {
            // updatePet returns null on failure and leaves the reason in Global.error. The task's
            // result string is fixed, so onPostExecute decides by the pet field.
            pet = ApiServer.updatePet(EditPetActivity.this, Global.petselec, name, fecha, genero, raza);
            return "ok";
        }

        protected void onPostExecute(String jsontext) {
            // The dialog is dismissed first, before either outcome.
            d.dismiss();

            if (pet != null) {
                // The selected pet keeps its code, linked band and last sync.
                Global.petselec.updateLocalPet(pet);
                finish();
            } else {
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }
    }
}
