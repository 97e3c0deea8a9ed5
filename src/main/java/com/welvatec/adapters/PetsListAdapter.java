/*
 * Builds each pet row from the pet: name, breed and gender, a Spanish last-sync line, a photo
 * loaded with Picasso, and a link button. Both the link button and the whole row first check
 * Bluetooth. With no adapter they only show a message. When Bluetooth is disabled they show a
 * message and ask PetsActivity to launch the system enable request. Only with Bluetooth enabled do
 * they go on. Link stores the pet in Global.petaenlazar and opens DevicesActivity. A row tap
 * stores it in Global.petselec and opens PetOptionsActivity. Those screens find the chosen pet
 * through Global.
 */
package com.welvatec.adapters;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.activities.DevicesActivity;
import com.welvatec.activities.PetOptionsActivity;
import com.welvatec.activities.PetsActivity;
import com.welvatec.models.Pet;
import com.welvatec.ui.RoundedImage;
import com.welvatec.utils.Global;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PetsListAdapter extends ArrayAdapter<Pet> {

    private final Context context;
    private final ArrayList<Pet> values;
    private PetsActivity activity;



    public PetsListAdapter(Context context, ArrayList<Pet> values) {
        super(context, -1, values);
        this.context = context;
        this.values=values;
        // The cast requires a PetsActivity, which is then used to call startActivityForResult for
        // the Bluetooth enable request.
        activity = (PetsActivity)context;

    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.itemlistpets, null);

        TextView txnombre = (TextView) rowView.findViewById(R.id.txnombre);
        txnombre.setText(values.get(position).getNombre());

        TextView txdatos = (TextView) rowView.findViewById(R.id.txdatos);
        txdatos.setText(values.get(position).getRaza()+" / "+values.get(position).getNameGender());

        TextView txlastsincro = (TextView) rowView.findViewById(R.id.txlastsincro);
        // A pet with no sync date hides the line instead of showing empty text.
        if(values.get(position).getLastsincro()==null){
            txlastsincro.setVisibility(View.GONE);
        }else {


            // A new formatter is built per row using the default locale, which decides the full
            // month name printed for MMMM.
            SimpleDateFormat formater = new SimpleDateFormat("d/MMMM/yyyy HH:mm");

            String fechasincro =formater.format(values.get(position).getLastsincro());


            // The order matters. The single space between date and time becomes " a las " first.
            // Then each slash becomes " de ", giving "<day> de <month> de <year> a las <HH:mm>".
            // Replacing slashes first would turn the spaces inside " de " into " a las " too.
            fechasincro=fechasincro.replace(" "," a las ");
            fechasincro=fechasincro.replace("/"," de ");
            fechasincro="Sincronizado a "+fechasincro+" h.";

            txlastsincro.setText(fechasincro);
            txlastsincro.setVisibility(View.VISIBLE);
        }


        RoundedImage imagen = (RoundedImage) rowView.findViewById(R.id.imagen);
        LinearLayout viewenlazado = (LinearLayout) rowView.findViewById(R.id.viewenlazado);
        Button btenlazar = (Button) rowView.findViewById(R.id.btenlazar);
        TextView txdispositivo = (TextView) rowView.findViewById(R.id.txdispositivo);
        Button btsincro = (Button) rowView.findViewById(R.id.btsincro);
        Button btbuscar = (Button) rowView.findViewById(R.id.btbuscar);
        Button btdesconectar = (Button) rowView.findViewById(R.id.btdesconectar);
        ProgressBar progressbar = (ProgressBar) rowView.findViewById(R.id.progressbar);


        // Loading is asynchronous. RGB_565 uses two bytes per pixel instead of four, at the cost
        // of transparency.
        Picasso.with(context).load(values.get(position).getImagen()) .config(Bitmap.Config.RGB_565).into(imagen);

        btenlazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getDefaultAdapter returns null on hardware without Bluetooth.
                if (BluetoothAdapter.getDefaultAdapter() == null) {
                    Snackbar.make(view, "No dispones de conexión bluetooth", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } else {

                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {

                        Snackbar.make(view, "El bluetooh está desactivado", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                        // The result returns to PetsActivity with request code 1. The link step is
                        // not resumed here, so the user has to tap again.
                        Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                        activity.startActivityForResult(enableBT, 1);

                    } else {

                        // The pet is passed through a static field rather than intent extras, so
                        // it must be set before DevicesActivity starts.
                        Global.petaenlazar=values.get(position);

                        Intent intent = new Intent(context, DevicesActivity.class);
                        context.startActivity(intent);

                    }
                }
            }
        });

        // A pet counts as linked when it has a device with a non-null address. The link button is
        // then hidden. viewenlazado is hidden in both branches.
        if(values.get(position).getDispositivo()!=null && values.get(position).getDispositivo().getDeviceAdress()!=null){
            viewenlazado.setVisibility(View.GONE);
            btenlazar.setVisibility(View.GONE);

        }else {
            viewenlazado.setVisibility(View.GONE);
            btenlazar.setVisibility(View.VISIBLE);
        }

        // A row tap repeats the link button's Bluetooth checks but leads to the pet's options
        // instead.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (BluetoothAdapter.getDefaultAdapter() == null) {
                    Snackbar.make(v, "No dispones de conexión bluetooth", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } else {

                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {

                        Snackbar.make(v, "El bluetooh está desactivado", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                        Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                        activity.startActivityForResult(enableBT, 1);

                    } else {

                        // PetOptionsActivity takes its pet from this field.
                        Global.petselec=values.get(position);

                        Intent intent = new Intent(context, PetOptionsActivity.class);
                        context.startActivity(intent);

                    }
                }



            }
        });

        return rowView;
    }
















}
