/*
 * Shows the device's name when the extra is present, plus a label with the bar's level. Each
 * change of the bar goes to the device service as a constant vibration request. The service queues
 * these requests in order on the main thread, so the last one wins, and it applies them only while
 * a device is connected.
 */
package com.welvatec.apidevices.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.apidevices.GBApplication;
import com.welvatec.apidevices.impl.GBDevice;

/**
 * Vibration screen of the Vibratissimo device: the bar sets the connected device's constant
 * vibration strength. The device comes as the extra "device" (it may be absent).
 */
public class VibrationActivity extends AppCompatActivity {

    TextView txnombre;
    TextView txnivel;
    SeekBar seekvibracion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibration);

        txnombre = (TextView) findViewById(R.id.txnombre);
        txnivel = (TextView) findViewById(R.id.txnivel);
        seekvibracion = (SeekBar) findViewById(R.id.seekvibracion);

        // getParcelableExtra returns null when the extra is absent, and then the name view keeps
        // its layout text.
        GBDevice device = getIntent().getParcelableExtra("device");
        if (device != null) {
            txnombre.setText(device.getName());
        }
        // The label is set from the bar's starting progress, so it is right before the first move.
        txnivel.setText("Intensidad: " + seekvibracion.getProgress());

        seekvibracion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txnivel.setText("Intensidad: " + progress);
                // fromUser is not checked, so changes made from code are sent to the device as
                // well.
                GBApplication.deviceService().onSetConstantVibration(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
