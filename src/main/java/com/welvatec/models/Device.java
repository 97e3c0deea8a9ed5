/*
 * Holds one band in three forms that are set separately: the platform Bluetooth handle, its
 * address string and the GBDevice wrapper. Nothing here keeps these three consistent.
 */
package com.welvatec.models;

import android.bluetooth.BluetoothDevice;

import com.welvatec.apidevices.impl.GBDevice;

public class Device {
    private BluetoothDevice device;
    private String deviceAdress;
    private GBDevice gbdevice;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getDeviceAdress() {
        return deviceAdress;
    }

    public void setDeviceAdress(String deviceAdress) {
        this.deviceAdress = deviceAdress;
    }

    public GBDevice getGbdevice() {
        return gbdevice;
    }

    public void setGbdevice(GBDevice gbdevice) {
        this.gbdevice = gbdevice;
    }
}
