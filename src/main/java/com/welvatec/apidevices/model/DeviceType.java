package com.welvatec.apidevices.model;

/**
 * The kinds of device the app works with; UNKNOWN for any other Bluetooth device.
 */
public enum DeviceType {
    UNKNOWN,
    MIBAND,
    VIBRATISSIMO
}
