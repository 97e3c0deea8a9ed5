/*
 * Collects a new pet's name, birth date, gender, breed and optional photo, checks them, and sends
 * them to the server off the UI thread. onCreate wires the views, asks for storage and camera
 * permission on API 23 and later, and fills the breed spinner from Global.categorias with a
 * placeholder at position 0. The save button validates the fields and calls guardar, which runs
 * CreatePet. Tapping the date field opens a DatePicker dialog that writes a Spanish-style date
 * string, and tapping the image opens the gallery, whose result onActivityResult decodes and
 * shows. On success the pet list opens as a fresh task; on failure the message in Global.error is
 * shown.
 */
package com.welvatec.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.welvatec.R;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Categoria;
import com.welvatec.models.Pet;
import com.welvatec.ui.RoundedImage;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddPetActivity extends AppCompatActivity {

    EditText txname, txfecha;
    RoundedImage imagen;
    EditText txgender;
    Spinner spinnergender, spinnerrace;
    FrameLayout viewprincipal;
    Button btadd;
    /**
     * Never assigned, so it keeps its default 0 and every permission request here uses request
     * code 0.
     */
    int MY_PERMISSIONS_REQUEST_STORAGE;
    String mCurrentPhotoPath;

    /**
     * Spinner labels for breeds: index 0 is a placeholder and index i + 1 holds the description of
     * Global.categorias entry i, an offset the save button relies on.
     */
    ArrayList<String> lcategorias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.addpet);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txname = (EditText) findViewById(R.id.txname);
        txfecha = (EditText) findViewById(R.id.txfecha);
        spinnergender = (Spinner) findViewById(R.id.spinnergender);
        spinnerrace = (Spinner) findViewById(R.id.spinnerrace);
        imagen = (RoundedImage) findViewById(R.id.imagen);
        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);

        //PERMISOS PARA EL USUARIO
        if (Build.VERSION.SDK_INT >= 23) {
            // Runtime permissions exist only from API 23. Only the storage grant is checked, but
            // camera is requested with it, and the result is not awaited, so the form stays usable
            // while the prompt shows.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }

        btadd = (Button) findViewById(R.id.btadd);

        btadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each check strips only spaces, so a name made only of spaces is rejected. The
                // first failing field in the order name, date, gender, breed is the one reported,
                // and nothing is saved.
                if (txname.getText().toString().replace(" ", "").equals("")) {
                    Snackbar.make(viewprincipal, "Debes indicar un nombre para tu mascota", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else  if(txfecha.getText().toString().replace(" ","").equals("")){
                    Snackbar.make(viewprincipal, "Debes indicar una fecha de nacimiento para tu mascota", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else  if(spinnergender.getSelectedItemPosition()==0){
                    Snackbar.make(viewprincipal, "Debes indicar un genero para tu mascota", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else  if(spinnerrace.getSelectedItemPosition()==0){
                    Snackbar.make(viewprincipal, "Debes indicar una raza para tu mascota", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                else {

                    String image = "";
                    // Without a drawable the photo is sent as an empty string; otherwise the
                    // view's bitmap is encoded by Utils.encodeTobase64.
                    if (imagen.getDrawable() != null) {
                        Bitmap bitmap = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
                        image = Utils.encodeTobase64(bitmap);
                    }

                    // The breed position is shifted down by one to index Global.categorias; for
                    // example the row at position 3 reads categoria 2 and sends its codigo as
                    // raza.
                    guardar(txname.getText().toString(), txfecha.getText().toString(), spinnergender.getSelectedItemPosition(), Global.categorias.get(spinnerrace.getSelectedItemPosition() - 1).getCodigo(), image);

                }

            }
        });

        txfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater inflater = (LayoutInflater) AddPetActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                final View v = inflater.inflate(R.layout.dialogfecha, null);

                final DatePicker picker = (DatePicker) v.findViewById(R.id.picker);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddPetActivity.this);

                alertDialog.setTitle("Fecha de nacimiento");
                alertDialog.setMessage("Seleccione la fecha de nacimiento");
                alertDialog.setView(v);

                alertDialog.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The pattern has no explicit Locale, so the month name follows the device
                        // default; replacing each space with " de " turns, for example, day 5 of a
                        // month shown as marzo into "5 de marzo de" followed by the year.
                        SimpleDateFormat formater = new SimpleDateFormat("d MMMM yyyy");

                        // getInstance starts at the current moment and set overwrites only year,
                        // month and day; the picker's month is zero-based like Calendar's, so it
                        // is passed through unchanged.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(picker.getYear(),
                                picker.getMonth(),
                                picker.getDayOfMonth());

                        txfecha.setText(formater.format(calendar.getTime()).replace(" ", " de "));
                    }
                });
                alertDialog.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();

            }
        });

        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGaleria();
            }
        });

        // Must run before the adapter below is built, because it creates lcategorias, the list
        // that adapter displays.
        inicializarCategorias();

        spinnerrace.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, lcategorias));

    }

    // Sends the checked form; EditPetActivity overrides it to update the selected pet instead.
    protected void guardar(String name, String fecha, int genero, int raza, String image) {
        new CreatePet(name, fecha, genero, raza, image).execute();
    }

    //region Galeria y foto
    private void getGaleria() {


        // On API 23 and later a missing storage grant only shows the permission prompt and returns
        // without opening the gallery, so the user taps the image again once it is granted.
        // Request code 1 ties the pick to case 1 in onActivityResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            } else {

                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 1);

            }
        } else {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Each branch ignores results other than RESULT_OK, so a cancelled pick leaves the current
        // photo unchanged.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {

                    if (Build.VERSION.SDK_INT >= 23) {
                        // The returned URI is only stored in mCurrentPhotoPath; the bitmap shown
                        // below comes from the media query, not from this URI.
                        if (imageReturnedIntent != null)
                            mCurrentPhotoPath = String.valueOf(imageReturnedIntent.getData());

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Queries the DATA column, a file path, of external images with no
                        // selection or sort order, and uses whichever row the cursor reports last.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, null, null, null);

                        if (cursor != null) {
                            cursor.moveToLast();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String filePath = cursor.getString(columnIndex);
                            File file = new File(filePath);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            Bitmap bitmap = null;
                            // A decoding or scaling failure is swallowed, leaving bitmap null, and
                            // that null is still passed to the view.
                            try {
                                bitmap = BitmapFactory.decodeFile(filePath, options);
                                bitmap = Utils.scaleDown(bitmap, 1024, true);
                            } catch (Exception e) {

                            }


                            imagen.setImageBitmap(bitmap);
                        }
                    } else {

                        // Before API 23 the image is read as a Bitmap from the Intent's extras
                        // under the key "data" rather than from a file.
                        Uri selectedImage = imageReturnedIntent.getData();

                        Bitmap bitmap = null;
                        try {
                            bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
                            bitmap = Utils.scaleDown(bitmap, 1024, true);
                        } catch (Exception e) {

                        }

                        imagen.setImageBitmap(bitmap);

                    }

                    System.out.println("FOTO");


                }

                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    // decodeUri reads the picked content URI with the same 1024 argument given to
                    // scaleDown in case 0; any exception leaves bitmap null.
                    Uri selectedImage = imageReturnedIntent.getData();

                    Bitmap bitmap = null;
                    try {
                        bitmap = Utils.decodeUri(this, selectedImage, 1024);
                    } catch (Exception e) {

                    }

                    imagen.setImageBitmap(bitmap);
                }
        }
    }
    //endregion


    private void inicializarCategorias() {
        // Rebuilt from scratch on each call, so entries are never duplicated. If Global.categorias
        // is null only the placeholder remains, and since position 0 fails validation no pet can
        // then be saved.
        lcategorias = new ArrayList<>();
        lcategorias.add("Seleccione una raza");
        if (Global.categorias != null) {
            for (Categoria cat : Global.categorias) {
                lcategorias.add(cat.getDescripcion());
            }

        }
    }

    /**
     * The home entry is the up arrow enabled in onCreate; it just finishes this screen, returning
     * to whatever lies below it in the back stack.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                resultado = super.onOptionsItemSelected(item);
        }

        return resultado;
    }


    /**
     * Runs the create call off the UI thread: onPreExecute shows a progress dialog, doInBackground
     * calls the server, and onPostExecute, back on the UI thread, dismisses the dialog and acts on
     * the outcome.
     */
    private class CreatePet extends AsyncTask<String, Void, String> {

        private Exception exception;
        String name, fecha, image;
        int genero, raza;
        Pet pet;
        ProgressDialog d;

        public CreatePet(String name, String fecha, int genero, int raza, String image) {
            this.name = name;
            this.fecha = fecha;
            this.genero = genero;
            this.raza = raza;
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            d = new ProgressDialog(AddPetActivity.this);
            d.setMessage("Dando de alta mascota...");
            d.show();
        }

        protected String doInBackground(String... urls) {
            // The returned Pet is kept in a field for onPostExecute, and the fixed numeric
            // arguments are the same on every call. The string result is always "ok" and does not
            // decide success.
            pet = ApiServer.createPet(AddPetActivity.this, name, image, 1016, raza, genero, fecha, 1, 1000, 50);
            return "ok";
        }

        protected void onPostExecute(String jsontext) {
            d.dismiss();

            // A null pet means the call failed. On success, NEW_TASK with CLEAR_TASK starts
            // PetsActivity in a new task and removes this screen and everything beneath it from
            // the back stack.
            if (pet != null) {
                Intent intent = new Intent(AddPetActivity.this, PetsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            } else {
                Snackbar.make(viewprincipal, Global.error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

        }
    }
}
