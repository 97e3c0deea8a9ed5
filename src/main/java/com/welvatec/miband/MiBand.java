package com.welvatec.miband;

import com.welvatec.band.StubBand;
import com.welvatec.models.LecturaSincro;

import java.util.ArrayList;

/**
 * The app's link to one band by its Bluetooth address (a Mi Band type band; the Vibratissimo
 * device is reached through the same link). The band it speaks to is the band stand-in. The link
 * in use is kept in Global.miband by the device service.
 */
public class MiBand {

    private final String address;
    private StubBand band;

    public MiBand(String address) {
        this.address = address;
    }

    /** Opens the link; false when no band answers at the address. */
    public boolean connect() {
        band = StubBand.get(address);
        return band != null;
    }

    public void disconnect() {
        band = null;
    }

    public String getName() {
        return enlace().getName();
    }

    public int getBatteryLevel() {
        return enlace().getBattery();
    }

    /** Find: the band vibrates until it is told to stop. */
    public void setFind(boolean on) {
        enlace().setFinding(on);
    }

    public void setVibration(int nivel) {
        enlace().setVibration(nivel);
    }

    /** The samples the band hands over, as readings. */
    public ArrayList<LecturaSincro> fetchActivity() {
        ArrayList<LecturaSincro> lecturas = new ArrayList<>();
        for (StubBand.Sample s : enlace().fetch()) {
            LecturaSincro lectura = new LecturaSincro();
            lectura.setTimestamp(s.timestamp);
            lectura.setRawKind(s.kind);
            lectura.setRawIntensity(s.intensity);
            lectura.setSteps(s.steps);
            lecturas.add(lectura);
        }
        return lecturas;
    }

    private StubBand enlace() {
        if (band == null) {
            throw new IllegalStateException("MiBand " + address + " no conectada");
        }
        return band;
    }
}
