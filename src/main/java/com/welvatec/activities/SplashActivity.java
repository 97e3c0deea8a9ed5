/*
 * Routes the app at start-up. On Android M and later it asks for coarse and fine location, starts
 * a background download of categories into Global.categorias and loads the stored user into
 * Global.usuario. With no user id it goes to login. Otherwise a second task fetches pets and opens
 * the pet list if there are any, or pet creation if there are none and there is internet. Each
 * target starts in a cleared task, so the splash screen leaves the back stack.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welvatec.R;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Categoria;
import com.welvatec.models.Pet;
import com.welvatec.models.Usuario;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    /**
     * Never assigned, so the permission request below uses its default value of 0.
     */
    int MY_PERMISSIONS_REQUEST_LOCATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().hide();

        //permisos
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // If either permission is missing, both are requested together.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }

        }

        //sincronizar lista categorias con server
        new getCategorias().execute();

        //sino hay usuario registrado en local mostrar login
        Global.usuario=new Usuario(this);
        // A null id means no user is stored locally.
        if(Global.usuario.getId()==null)
        {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else
        {
            new getPets().execute();

        }
    }

    /**
     * Runs apart from routing; Global.categorias is set only when the task finishes, which may be
     * after this screen is gone.
     */
    private class getCategorias extends AsyncTask<String, Void, String> {

        ProgressDialog d;
        private Exception exception;
        ArrayList<Categoria> l;


        protected void onPreExecute() {

        }

        protected String doInBackground(String... urls) {

            l=ApiServer.getCategorias(SplashActivity.this);

            return "ok";
        }

        protected void onPostExecute(String jsontext) {
            Global.categorias=l;
        }
    }

    private class getPets extends AsyncTask<String, Void, String> {

        ProgressDialog d;
        private Exception exception;
        ArrayList<Pet> l;


        protected void onPreExecute() {

        }

        protected String doInBackground(String... urls) {

            l=ApiServer.getPets(SplashActivity.this);

            return "ok";
        }

        protected void onPostExecute(String jsontext) {


            // An empty list with no internet starts nothing, so the splash screen stays on
            // display.
            if(l.size()==0)
            {
                if(Utils.checkInternet(SplashActivity.this)) {
                    Intent intent = new Intent(SplashActivity.this, AddPetActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SplashActivity.this.startActivity(intent);
                }
            }
            else
            {
                Intent intent = new Intent(SplashActivity.this, PetsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SplashActivity.this.startActivity(intent);
            }
        }
    }

}
