package com.welvatec.apidevices.devices;

import com.welvatec.apidevices.GBApplication;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.apidevices.model.DeviceType;

/**
 * Looks after the devices of one known type (DeviceHelper.getCoordinator gives it).
 */
public class DeviceCoordinator {

    private final DeviceType type;

    public DeviceCoordinator(DeviceType type) {
        this.type = type;
    }

    /**
     * The app stops using the device: the device service lets go of it, disconnecting it when it
     * is the one connected. A device of another type is not this coordinator's.
     */
    public void deleteDevice(GBDevice device) {
        if (device.getType() == type) {
            GBApplication.deviceService().forget(device);
        }
    }
}
