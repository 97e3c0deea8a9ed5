/*
 * Runs one pairing pass. onCreate registers a receiver for found and bond-state broadcasts and
 * starts discovery, and each device found reaches the list through encontrado. A tap calls
 * enlazar, which stops discovery and either saves at once or waits for the bond broadcast, which
 * the receiver sends to guardar or noEnlazado. The field elegido joins the tap to that later
 * broadcast. It is cleared when bonding fails, so bond broadcasts that come after that do nothing.
 * onDestroy unregisters the receiver and cancels discovery.
 */
package com.welvatec.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.adapters.DevicesListAdapter;
import com.welvatec.apidevices.devices.DeviceManager;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.apidevices.impl.GBDeviceCandidate;
import com.welvatec.apidevices.model.DeviceType;
import com.welvatec.apidevices.util.DeviceHelper;
import com.welvatec.db.DBDispositivos;
import com.welvatec.models.Device;
import com.welvatec.utils.Global;

import java.util.ArrayList;

/**
 * Links a band to Global.petaenlazar: Bluetooth discovery lists the bands of a known type found
 * (every device found goes into Global.ldiscovered); choosing one bonds it, and once bonded the
 * pet-band link is stored, the pet gets its Device, the device manager reloads and the screen
 * closes.
 */
public class DevicesActivity extends AppCompatActivity {

    FrameLayout viewprincipal;
    TextView txestado;
    ListView lista;
    /**
     * This is the same list the adapter shows, so a tapped row's position indexes it directly.
     */
    ArrayList<GBDeviceCandidate> lcandidatos;
    DevicesListAdapter listadapter;

    /** The band chosen, waiting for its bond. */
    GBDeviceCandidate elegido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices);
        getSupportActionBar().setTitle("Enlazar " + Global.petaenlazar.getNombre());

        viewprincipal = (FrameLayout) findViewById(R.id.viewprincipal);
        txestado = (TextView) findViewById(R.id.txestado);
        lista = (ListView) findViewById(R.id.lista);

        // The adapter keeps this list, so encontrado can change it in place and then just call
        // notifyDataSetChanged.
        lcandidatos = new ArrayList<>();
        listadapter = new DevicesListAdapter(this, lcandidatos);
        lista.setAdapter(listadapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                enlazar(lcandidatos.get(position));
            }
        });

        // Starts empty each time this screen is created.
        Global.ldiscovered = new ArrayList<>();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered before discovery starts, so no ACTION_FOUND broadcast arrives before the
        // receiver listens.
        registerReceiver(mReceiver, filter);

        BluetoothAdapter.getDefaultAdapter().startDiscovery();
        txestado.setText("Buscando dispositivos...");
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions carry the device in EXTRA_DEVICE.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                encontrado(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0));
            } else if (elegido != null && elegido.getMacAddress().equals(device.getAddress())) {
                // A missing extra defaults to BOND_NONE, which is handled as a failed bond.
                int estado = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                if (estado == BluetoothDevice.BOND_BONDED) {
                    guardar();
                } else if (estado == BluetoothDevice.BOND_NONE) {
                    noEnlazado();
                }
            }
        }
    };

    /**
     * The contains check keeps Global.ldiscovered to one entry per device, whatever its type. Only
     * bands whose name maps to a known type become candidates. A candidate that indexOf finds
     * equal to one already listed replaces that row instead of adding another.
     */
    private void encontrado(BluetoothDevice device, short rssi) {
        if (!Global.ldiscovered.contains(device)) {
            Global.ldiscovered.add(device);
        }
        DeviceType tipo = DeviceHelper.getInstance().getDeviceType(device.getName());
        if (tipo != DeviceType.UNKNOWN) {
            GBDeviceCandidate candidato = new GBDeviceCandidate(device, rssi, tipo);
            int i = lcandidatos.indexOf(candidato);
            if (i >= 0) {
                lcandidatos.set(i, candidato);
            } else {
                lcandidatos.add(candidato);
            }
            listadapter.notifyDataSetChanged();
        }
    }

    /**
     * Discovery is stopped first, as Android advises, because a running scan slows new
     * connections. elegido is set before createBond so the receiver can match the bond broadcast.
     * An already bonded device gets no bond-state broadcast, so it is saved at once. A false
     * result from createBond means bonding never started.
     */
    private void enlazar(GBDeviceCandidate candidato) {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        elegido = candidato;
        if (candidato.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
            guardar();
        } else if (candidato.getDevice().createBond()) {
            txestado.setText("Enlazando con " + candidato.getName() + "...");
        } else {
            noEnlazado();
        }
    }

    /**
     * The message reads elegido, so it must be built before elegido is cleared.
     */
    private void noEnlazado() {
        Snackbar.make(viewprincipal, "No se ha podido enlazar con " + elegido.getName(), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        elegido = null;
        txestado.setText("Elige tu dispositivo");
    }

    /** The chosen band is bonded: link it to the pet and go back. */
    private void guardar() {
        // The pet's code and the band's MAC address are stored together as the link.
        new DBDispositivos(this).crear(Global.petaenlazar.getCodigo(), elegido.getMacAddress());

        Device dispositivo = new Device();
        dispositivo.setDevice(elegido.getDevice());
        dispositivo.setDeviceAdress(elegido.getMacAddress());
        dispositivo.setGbdevice(new GBDevice(elegido.getMacAddress(), elegido.getName(), elegido.getDeviceType()));
        Global.petaenlazar.setDispositivo(dispositivo);

        // DeviceManager reloads its bonded devices on this action, so the new band appears in its
        // list.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(DeviceManager.ACTION_SET_VERSION));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish in guardar leads here too. Cancelling again covers leaving the screen while the
        // scan is still running.
        unregisterReceiver(mReceiver);
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }
}
