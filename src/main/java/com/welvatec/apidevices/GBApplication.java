package com.welvatec.apidevices;

import android.app.Application;

import com.welvatec.apidevices.devices.DeviceManager;

/**
 * The app's Application: creates the device manager and the device service at start-up.
 */
public class GBApplication extends Application {

    private static DeviceService deviceService;
    private DeviceManager deviceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        deviceManager = new DeviceManager(this);
        deviceService = new DeviceService(this, deviceManager);
    }

    public static DeviceService deviceService() {
        return deviceService;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }
}
