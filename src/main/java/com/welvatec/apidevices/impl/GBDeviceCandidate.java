package com.welvatec.apidevices.impl;

import android.bluetooth.BluetoothDevice;

import com.welvatec.apidevices.model.DeviceType;

/**
 * A device found by Bluetooth discovery that is of a known type, with the signal strength it was
 * found with (RSSI in dBm, 0 when the radio gave none). Two candidates are the same device when
 * their addresses match.
 */
public class GBDeviceCandidate {

    private final BluetoothDevice device;
    private final short rssi;
    private final DeviceType deviceType;

    public GBDeviceCandidate(BluetoothDevice device, short rssi, DeviceType deviceType) {
        this.device = device;
        this.rssi = rssi;
        this.deviceType = deviceType;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMacAddress() {
        return device.getAddress();
    }

    public short getRssi() {
        return rssi;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GBDeviceCandidate && ((GBDeviceCandidate) o).getMacAddress().equals(getMacAddress());
    }

    @Override
    public int hashCode() {
        return getMacAddress().hashCode();
    }
}
