package com.welvatec.band;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the physical Bluetooth band (a Mi Band type band or a Vibratissimo device), which
 * is not here. Bands are kept by Bluetooth address: each has a name, a battery level, the activity
 * samples it has recorded (handed over once by a fetch), its find-vibration on or off and a
 * constant vibration strength. A run sets a band up and reads what the app did to it; the app
 * reaches it only through its link (com.welvatec.miband.MiBand). An address with no band here
 * answers nothing, as an absent band does.
 */
public class StubBand {

    /** One recorded sample: time in seconds, raw kind, raw intensity and steps. */
    public static class Sample {
        public final int timestamp;
        public final int kind;
        public final int intensity;
        public final int steps;

        public Sample(int timestamp, int kind, int intensity, int steps) {
            this.timestamp = timestamp;
            this.kind = kind;
            this.intensity = intensity;
            this.steps = steps;
        }
    }

    private static final Map<String, StubBand> bands = new HashMap<>();

    private final String address;
    private String name;
    private int battery;
    private final List<Sample> samples = new ArrayList<>();
    private boolean finding;
    private int vibration;

    private StubBand(String address, String name, int battery) {
        this.address = address;
        this.name = name;
        this.battery = battery;
    }

    /** Sets up a band at this address (replacing any band there before). */
    public static synchronized StubBand put(String address, String name, int battery) {
        StubBand band = new StubBand(address.toUpperCase(), name, battery);
        bands.put(band.address, band);
        return band;
    }

    /** The band at this address, or null when there is none in range. */
    public static synchronized StubBand get(String address) {
        return address == null ? null : bands.get(address.toUpperCase());
    }

    /** Takes the band away (out of range). */
    public static synchronized void remove(String address) {
        bands.remove(address.toUpperCase());
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized int getBattery() {
        return battery;
    }

    /** The band records one sample. */
    public synchronized void record(int timestamp, int kind, int intensity, int steps) {
        samples.add(new Sample(timestamp, kind, intensity, steps));
    }

    /** Hands over every sample recorded since the last fetch; the band keeps none of them. */
    public synchronized List<Sample> fetch() {
        List<Sample> l = new ArrayList<>(samples);
        samples.clear();
        return l;
    }

    /** How many samples wait for a fetch. */
    public synchronized int pending() {
        return samples.size();
    }

    public synchronized void setFinding(boolean finding) {
        this.finding = finding;
    }

    public synchronized boolean isFinding() {
        return finding;
    }

    public synchronized void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public synchronized int getVibration() {
        return vibration;
    }
}
