package com.welvatec.apidevices.util;

/**
 * Formatting of device values for the screens.
 */
public class GB {

    /** A signal strength as "-60 dBm". */
    public static String formatRssi(short rssi) {
        return rssi + " dBm";
    }
}
