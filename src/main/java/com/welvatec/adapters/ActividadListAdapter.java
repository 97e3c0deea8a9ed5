/*
 * Turns a list of Actividad records into list rows, each showing the timestamp, type, intensity
 * and step count as text. The constructor casts the context to PetDetailActivity, so the adapter
 * has to be created from that activity.
 */
package com.welvatec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.activities.PetDetailActivity;
import com.welvatec.models.Actividad;

import java.util.ArrayList;

public class ActividadListAdapter extends ArrayAdapter<Actividad> {

    private final Context context;
    private final ArrayList<Actividad> values;
    private PetDetailActivity activity;



    public ActividadListAdapter(Context context, ArrayList<Actividad> values) {
        super(context, -1, values);
        this.context = context;
        this.values=values;
        // This cast throws ClassCastException if the context is any other class.
        activity = (PetDetailActivity)context;

    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row. Passing null as the parent
        // means the row's root layout parameters are not resolved against the list.
        View rowView = inflater.inflate(R.layout.itemlistactivity, null);

        TextView txfecha = (TextView) rowView.findViewById(R.id.txfecha);
        txfecha.setText(values.get(position).getTimestamp());

        TextView txtipo = (TextView) rowView.findViewById(R.id.txtipo);
        // String.valueOf is needed because setText with an int would be read as a string resource
        // id, not as the number itself.
        txtipo.setText(String.valueOf(values.get(position).getType()));

        TextView txintensidad = (TextView) rowView.findViewById(R.id.txintesidad);
        txintensidad.setText(String.valueOf(values.get(position).getIntensity()));

        TextView txpasos = (TextView) rowView.findViewById(R.id.txpasos);
        txpasos.setText(String.valueOf(values.get(position).getSteps()));
        

        return rowView;
    }
















}
