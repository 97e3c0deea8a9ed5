package com.welvatec.apidevices;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.welvatec.apidevices.devices.DeviceManager;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.miband.MiBand;
import com.welvatec.utils.Global;

import java.util.ArrayList;

/**
 * The device service (GBApplication.deviceService()): connects one device at a time through its
 * link (MiBand, kept in Global.miband) and asks it for battery, find, activity data and vibration.
 * As with a service, each request is queued and carried out in order on the main thread, whatever
 * thread asked; each change of the device's state or battery is announced by the device manager.
 */
public class DeviceService {

    public static final String ACTION_QUIT = "com.welvatec.apidevices.gbapplication.action.quit";

    private final Context context;
    private final DeviceManager deviceManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The device last asked for, connected or not; start() reconnects it. */
    private GBDevice device;
    private MiBand link;

    public DeviceService(Context context, DeviceManager deviceManager) {
        this.context = context;
        this.deviceManager = deviceManager;
    }

    /** Reconnects the device last asked for when it is not connected. */
    public void start() {
        handler.post(() -> {
            if (device != null && device.getState() == GBDevice.State.NOT_CONNECTED) {
                conectar(device, true);
            }
        });
    }

    /**
     * Connects the device (letting go of any other first): CONNECTING, then INITIALIZED once its
     * name and battery are read. When no band answers it stays NOT_CONNECTED; with autoConnect the
     * service keeps it for start() to try again, without it the device is let go.
     */
    public void connect(GBDevice nuevo, boolean autoConnect) {
        handler.post(() -> conectar(nuevo, autoConnect));
    }

    private void conectar(GBDevice nuevo, boolean autoConnect) {
        if (link != null && device == nuevo) {
            return;
        }
        desconectar();
        MiBand banda = new MiBand(nuevo.getAddress());
        if (!banda.connect()) {
            device = autoConnect ? nuevo : null;
            return;
        }
        device = nuevo;
        device.setState(GBDevice.State.CONNECTING);
        deviceManager.deviceChanged();

        link = banda;
        Global.miband = banda;
        device.setName(banda.getName());
        device.setBatteryLevel(banda.getBatteryLevel());
        device.setState(GBDevice.State.INITIALIZED);
        deviceManager.deviceChanged();
    }

    public void disconnect() {
        handler.post(this::desconectar);
    }

    private void desconectar() {
        if (link != null) {
            link.disconnect();
            link = null;
            Global.miband = null;
        }
        if (device != null && device.getState() != GBDevice.State.NOT_CONNECTED) {
            device.setState(GBDevice.State.NOT_CONNECTED);
            deviceManager.deviceChanged();
        }
    }

    /** The service lets go of this device (DeviceCoordinator.deleteDevice). */
    public void forget(GBDevice olvidado) {
        handler.post(() -> {
            if (device != null && device.getAddress().equalsIgnoreCase(olvidado.getAddress())) {
                desconectar();
                device = null;
            }
        });
    }

    /** Disconnects, forgets the device and tells the screens that listen to close. */
    public void quit() {
        handler.post(() -> {
            desconectar();
            device = null;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_QUIT));
        });
    }

    /** Reads the connected device's battery level again. */
    public void requestDeviceInfo() {
        handler.post(() -> {
            if (link != null) {
                device.setBatteryLevel(link.getBatteryLevel());
                deviceManager.deviceChanged();
            }
        });
    }

    /** Find on: the band vibrates until find is set off. */
    public void onFindDevice(boolean start) {
        handler.post(() -> {
            if (link != null) {
                link.setFind(start);
            }
        });
    }

    /** Constant vibration strength (Vibratissimo). */
    public void onSetConstantVibration(int nivel) {
        handler.post(() -> {
            if (link != null) {
                link.setVibration(nivel);
            }
        });
    }

    /**
     * Global.ultimaslecturas becomes the readings of this fetch: the samples the band hands over,
     * none when no band is connected. Global.importandolecturas is cleared in every case, as the
     * tasks waiting for the readings go on when it is.
     */
    public void onFetchActivityData() {
        handler.post(() -> {
            try {
                Global.ultimaslecturas = link != null ? link.fetchActivity() : new ArrayList<>();
            } finally {
                Global.importandolecturas = false;
            }
        });
    }
}
