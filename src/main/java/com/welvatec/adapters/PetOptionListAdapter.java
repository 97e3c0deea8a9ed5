/*
 * Shows each Comportamiento's description as a tappable row. A tap hands the chosen item to
 * PetOptions2Activity.sendComportamiento. The context is cast at click time rather than in the
 * constructor. Building the adapter with another context therefore works until a row is tapped,
 * when the cast throws ClassCastException.
 */
package com.welvatec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.activities.PetOptions2Activity;
import com.welvatec.models.Comportamiento;

import java.util.ArrayList;

public class PetOptionListAdapter extends ArrayAdapter<Comportamiento> {

    private final Context context;
    private final ArrayList<Comportamiento> values;



    public PetOptionListAdapter(Context context, ArrayList<Comportamiento> values) {
        super(context, -1, values);
        this.context = context;
        this.values=values;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.itemlistpetoption, null);

        TextView txdes = (TextView) rowView.findViewById(R.id.txdes);
        txdes.setText(values.get(position).getDescripcion());


        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PetOptions2Activity activity = (PetOptions2Activity)context;
                // The listener captures this row's position and sends whatever the list holds at
                // that index when the tap happens.
                activity.sendComportamiento(values.get(position));
            }
        });

        return rowView;
    }
















}
