package com.welvatec.apidevices.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.apidevices.model.DeviceType;
import com.welvatec.apidevices.util.DeviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The devices the app knows: the bonded Bluetooth devices of a known type, read on first use and
 * again on ACTION_SET_VERSION. A device still bonded keeps its GBDevice (and so its state) across
 * reloads. ACTION_DEVICES_CHANGED is sent (locally) after a reload and whenever a device changes.
 */
public class DeviceManager {

    public static final String ACTION_SET_VERSION = "com.welvatec.apidevices.devices.devicemanager.action.set_version";
    public static final String ACTION_DEVICES_CHANGED = "com.welvatec.apidevices.devices.devicemanager.action.devices_changed";

    private final Context context;
    private volatile List<GBDevice> devices;

    public DeviceManager(Context context) {
        this.context = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cargar();
                deviceChanged();
            }
        }, new IntentFilter(ACTION_SET_VERSION));
    }

    /** The list is replaced, never changed, on a reload, so a caller may walk it on any thread. */
    public List<GBDevice> getDevices() {
        if (devices == null) {
            cargar();
        }
        return devices;
    }

    private synchronized void cargar() {
        List<GBDevice> l = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice bt : bonded) {
                DeviceType tipo = DeviceHelper.getInstance().getDeviceType(bt.getName());
                if (tipo != DeviceType.UNKNOWN) {
                    GBDevice device = buscar(bt.getAddress());
                    l.add(device != null ? device : new GBDevice(bt.getAddress(), bt.getName(), tipo));
                }
            }
        }
        devices = l;
    }

    private GBDevice buscar(String address) {
        if (devices != null) {
            for (GBDevice device : devices) {
                if (device.getAddress().equalsIgnoreCase(address)) {
                    return device;
                }
            }
        }
        return null;
    }

    /** Tells the screens that a device (its state, battery...) or the list changed. */
    public void deviceChanged() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DEVICES_CHANGED));
    }
}
