/*
 * Renders Clinica entries as rows showing the name and the address followed by the town, and lets
 * the user pick one. Tapping a row stores the clinic in Global.clinicasel, records its position in
 * ClinicsActivity and asks the activity's listadapter to redraw. During that redraw, the row whose
 * position matches the recorded one gets a translucent background. The context must be a
 * ClinicsActivity, because the constructor casts it.
 */
package com.welvatec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.activities.ClinicsActivity;
import com.welvatec.models.Clinica;
import com.welvatec.utils.Global;

import java.util.ArrayList;

public class ClinicsListAdapter extends ArrayAdapter<Clinica> {

    private final Context context;
    private final ArrayList<Clinica> values;
    private ClinicsActivity activity;



    public ClinicsListAdapter(Context context, ArrayList<Clinica> values) {
        super(context, -1, values);
        this.context = context;
        this.values=values;
        activity = (ClinicsActivity)context;

    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.itemlistclinics, null);

        TextView txnombre = (TextView) rowView.findViewById(R.id.txnombre);
        txnombre.setText(values.get(position).getName());

        TextView txaddress = (TextView) rowView.findViewById(R.id.txaddress);
        // Address and town are joined with one space. A null value would appear as the text
        // "null".
        txaddress.setText(values.get(position).getAddress()+" "+values.get(position).getTown());

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener captures this row's final position, so each row selects the item it
                // was built for.
                Global.clinicasel=values.get(position);
                activity.setSelecteditem(position);
                activity.listadapter.notifyDataSetChanged();
            }
        });

        // Only the selected row gets a background colour set. Rows are never recycled, so
        // unselected rows keep their layout default without any reset.
        if(activity.getSelecteditem() == position){
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.BLANCO_TRANS));
        }


        return rowView;
    }
















}
