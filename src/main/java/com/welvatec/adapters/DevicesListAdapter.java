/*
 * Lists Bluetooth device candidates, each row showing a display name and the MAC address. getView
 * fetches the item with getItem and builds the name with formatDeviceCandidate. That method
 * appends a formatted signal strength through the device_with_rssi string resource. Rows have no
 * click handling here. Unlike the other adapters, this one accepts any Context.
 */
package com.welvatec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.apidevices.impl.GBDeviceCandidate;
import com.welvatec.apidevices.util.GB;

import java.util.ArrayList;

public class DevicesListAdapter extends ArrayAdapter<GBDeviceCandidate> {

    private final Context context;
    private final ArrayList<GBDeviceCandidate> values;



    public DevicesListAdapter(Context context, ArrayList<GBDeviceCandidate> values) {

        super(context, -1, values);
        this.context = context;
        this.values=values;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getItem reads from the same list handed to the superclass, so it returns the same entry
        // as values.get(position).
        final GBDeviceCandidate device=getItem(position);

        // Each call inflates a fresh row, ignoring convertView.
        View rowView = inflater.inflate(R.layout.itemlistdevice, null);

        TextView txnombre = (TextView) rowView.findViewById(R.id.txnombre);
        TextView txaddress = (TextView) rowView.findViewById(R.id.txaddress);


        // For example, a candidate with RSSI -60 gets its name merged with GB.formatRssi(-60)
        // through the format resource. A candidate with RSSI 0 yields just its name.
        String name = formatDeviceCandidate(device);

        txnombre.setText(name);
        txaddress.setText(device.getMacAddress());


        return rowView;
    }













    /**
     * Signal strength is appended only when the radio gave an RSSI (dBm, negative); zero (none)
     * shows the bare name.
     */
    private String formatDeviceCandidate(GBDeviceCandidate candidate) {
        if (candidate.getRssi() != 0) {
            // getString with arguments fills the resource's placeholders in order: the name first,
            // then the formatted RSSI.
            return context.getString(R.string.device_with_rssi, candidate.getName(), GB.formatRssi(candidate.getRssi()));
        }
        return candidate.getName();
    }


}
