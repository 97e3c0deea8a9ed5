/*
 * Holds one bonded device's fixed address and type, its renamable name, and its live connection
 * state and battery level, and flattens them into a Parcel so the device can be passed between
 * components. writeToParcel writes name, address, type name, state name and battery level in that
 * order, and the private Parcel constructor reads them back in that same order, so the two must
 * always change together. State and battery level are volatile, so a value set on one thread is
 * seen by readers on another.
 */
package com.welvatec.apidevices.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvatec.apidevices.model.DeviceType;

/**
 * A known device (bonded, of a known type): name, address, type, connection state and battery
 * level. It travels as an Intent extra, hence Parcelable.
 */
public class GBDevice implements Parcelable {

    /**
     * A new device starts as NOT_CONNECTED; isConnected is true only for INITIALIZED, so a
     * CONNECTING device is not yet connected.
     */
    public enum State {
        NOT_CONNECTED,
        CONNECTING,
        INITIALIZED
    }

    /**
     * Battery level of a device whose level has not been set; every new device starts with it.
     */
    public static final int BATTERY_UNKNOWN = -1;

    private String name;
    private final String address;
    private final DeviceType type;
    private volatile State state = State.NOT_CONNECTED;
    private volatile int batteryLevel = BATTERY_UNKNOWN;

    public GBDevice(String address, String name, DeviceType type) {
        this.address = address;
        this.name = name;
        this.type = type;
    }

    /**
     * Reads in exactly the order writeToParcel writes; type and state come back through valueOf on
     * their names, so renaming a constant makes parcels written with the old name fail with
     * IllegalArgumentException.
     */
    private GBDevice(Parcel in) {
        name = in.readString();
        address = in.readString();
        type = DeviceType.valueOf(in.readString());
        state = State.valueOf(in.readString());
        batteryLevel = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public DeviceType getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isConnected() {
        return state == State.INITIALIZED;
    }

    public boolean isConnecting() {
        return state == State.CONNECTING;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        // Enums are written by name, not ordinal, so reordering constants keeps parcels readable.
        dest.writeString(type.name());
        dest.writeString(state.name());
        dest.writeInt(batteryLevel);
    }

    public static final Creator<GBDevice> CREATOR = new Creator<GBDevice>() {
        @Override
        public GBDevice createFromParcel(Parcel in) {
            return new GBDevice(in);
        }

        @Override
        public GBDevice[] newArray(int size) {
            return new GBDevice[size];
        }
    };
}
