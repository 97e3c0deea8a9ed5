/*
 * Registers a new account from name, surname, email and password fields, gated by a legal-notice
 * checkbox. A click on the register button runs the Register task only when the box is checked.
 * The task calls the server off the UI thread. On success it saves the returned user and opens pet
 * creation in a fresh task; on failure it shows Global.error in a snackbar. Tapping the notice
 * text opens the legal page through ACTION_VIEW.
 */
package com.welvatec.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Usuario;
import com.welvatec.utils.Global;

public class RegisterActivity extends AppCompatActivity {

    EditText txname,txsurname,txemail,txpass;
    Button btregister;
    FrameLayout viewprincipal;
    CheckBox check;
    TextView txaviso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txname = (EditText) findViewById(R.id.txname);
        txsurname = (EditText) findViewById(R.id.txsurname);
        txemail = (EditText) findViewById(R.id.txemail);
        txpass = (EditText) findViewById(R.id.txpass);
        viewprincipal= (FrameLayout) findViewById(R.id.viewprincipal);

        btregister= (Button) findViewById(R.id.btregister);
        // check is assigned below this listener, but it is only read on click, after onCreate has
        // finished.
        btregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check.isChecked()==false)
                {
                    Snackbar.make(viewprincipal, "Debe aceptar el aviso legal y condiciones de uso", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                else {
                    // Field values are read at click time and passed to the task's constructor, so
                    // edits made while a request runs do not change it.
                    new Register(txname.getText().toString(), txsurname.getText().toString(), txemail.getText().toString(), txpass.getText().toString()).execute();
                }
            }
        });
        check= (CheckBox) findViewById(R.id.checkprivacidad);
        txaviso= (TextView) findViewById(R.id.txaviso);
        txaviso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/aviso-legal.html"));
                RegisterActivity.this.startActivity(browserIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res=true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                res=super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
    /**
     * Keeps the form values in its own fields and does not use the execute arguments; a null
     * usuario from registro counts as failure.
     */
    private class Register extends AsyncTask<String, Void, String> {

        ProgressDialog d;
        private Exception exception;
        String name,surname,email,pass;
        Usuario usuario;

        public Register(String name,String surname, String email,String pass)
        {
            this.name=name;
            this.surname=surname;
            this.email=email.replace(" ","");
            this.pass=pass;
        }
        protected void onPreExecute() {
            d=new ProgressDialog(RegisterActivity.this);
            d.setMessage("Registrandose...");
            d.show();
        }

        protected String doInBackground(String... urls) {

            usuario=ApiServer.registro(RegisterActivity.this,email,pass,name,surname);


            return "ok";
        }

        protected void onPostExecute(String jsontext) {
            d.dismiss();

            if(usuario!=null)
            {
                // The user is saved before AddPetActivity starts, and the start replaces the task
                // so back does not return to the form.
                usuario.save(RegisterActivity.this);
                Intent intent = new Intent(RegisterActivity.this, AddPetActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                RegisterActivity.this.startActivity(intent);


            }
            else
            {
                // Shows whatever message Global.error holds after the failed call.
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }
    }
}
