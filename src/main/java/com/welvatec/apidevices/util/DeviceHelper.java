package com.welvatec.apidevices.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.welvatec.apidevices.devices.DeviceCoordinator;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.apidevices.model.DeviceType;
import com.welvatec.utils.Global;

import java.util.Iterator;

/**
 * What the app knows about device kinds: a device's type from the name it advertises, the
 * coordinator of each known type, and dropping a device's bond and its discovery record.
 */
public class DeviceHelper {

    private static final DeviceHelper instance = new DeviceHelper();

    public static DeviceHelper getInstance() {
        return instance;
    }

    /**
     * Mi Band type bands advertise "MI", "MI1A", "MI1S" or "MI Band ..."; the Vibratissimo device
     * its own name. Any other name, or none, is UNKNOWN.
     */
    public DeviceType getDeviceType(String nombre) {
        if (nombre == null) {
            return DeviceType.UNKNOWN;
        }
        String n = nombre.trim().toUpperCase();
        if (n.equals("MI") || n.startsWith("MI1") || n.startsWith("MI BAND")) {
            return DeviceType.MIBAND;
        }
        if (n.startsWith("VIBRATISSIMO")) {
            return DeviceType.VIBRATISSIMO;
        }
        return DeviceType.UNKNOWN;
    }

    /** The coordinator of the device's type; null for a device of no known type. */
    public DeviceCoordinator getCoordinator(GBDevice device) {
        if (device.getType() == DeviceType.UNKNOWN) {
            return null;
        }
        return new DeviceCoordinator(device.getType());
    }

    /** Asks Android to forget the bond with the device; false when it would not. */
    public boolean removeBond(GBDevice device) {
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
        return bt.removeBond();
    }

    /** Drops the device from the devices found by discovery, so the next discovery lists it anew. */
    public void clearCacheBluetooh(GBDevice device) {
        if (Global.ldiscovered == null) {
            return;
        }
        for (Iterator<BluetoothDevice> it = Global.ldiscovered.iterator(); it.hasNext(); ) {
            if (it.next().getAddress().equalsIgnoreCase(device.getAddress())) {
                it.remove();
            }
        }
    }
}
