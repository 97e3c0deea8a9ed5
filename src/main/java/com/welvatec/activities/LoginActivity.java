/*
 * The login button starts a Login task with the typed e-mail and password. The task shows a
 * progress dialog and calls ApiServer.login off the main thread. In onPostExecute it either saves
 * the returned user and restarts at the splash screen in a fresh task, or shows Global.error in a
 * snackbar. The registration link opens RegisterActivity on top of this screen.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Usuario;
import com.welvatec.utils.Global;

/**
 * Sign-in form. The server checks e-mail and password; the user is stored and the splash screen
 * routes on to the pets. A link opens the registration form.
 */
public class LoginActivity extends AppCompatActivity {

    EditText txemail, txpass;
    Button btlogin;
    TextView txregistro;
    FrameLayout viewprincipal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        getSupportActionBar().setElevation(0);

        txemail = (EditText) findViewById(R.id.txemail);
        txpass = (EditText) findViewById(R.id.txpass);
        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);

        btlogin = (Button) findViewById(R.id.btlogin);
        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click makes a new task, because an AsyncTask instance can be executed only
                // once.
                new Login(txemail.getText().toString(), txpass.getText().toString()).execute();
            }
        });

        txregistro = (TextView) findViewById(R.id.txregistro);
        txregistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    private class Login extends AsyncTask<String, Void, String> {

        ProgressDialog d;
        String email, pass;
        Usuario usuario;

        public Login(String email, String pass) {
            this.email = email.replace(" ", "");
            this.pass = pass;
        }

        protected void onPreExecute() {
            d = new ProgressDialog(LoginActivity.this);
            d.setMessage("Iniciando sesión...");
            d.show();
        }

        protected String doInBackground(String... urls) {
            // On success ApiServer.login also sets Global.usuario. On failure it returns null with
            // the reason in Global.error.
            usuario = ApiServer.login(LoginActivity.this, email, pass);
            return "ok";
        }

        protected void onPostExecute(String jsontext) {
            d.dismiss();

            if (usuario != null) {
                // Saved before the splash screen starts, so that screen finds the user.
                usuario.save(LoginActivity.this);
                // The splash screen reads the stored user and opens AddPet or the pet list.
                Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back does
                // not return to this login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // The message comes from the failed ApiServer call.
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }
}
