package com.welvatec.models;

import org.json.JSONObject;

/**
 * One activity reading of a pet as the server returns it.
 */
public class Actividad {
    String timestamp;
    int type;
    int intensity;
    int steps;

    /**
     * Reads {"timestamp": string (the reading's date and time), "type": int, "intensity": int,
     * "steps": int}.
     */
    public Actividad(JSONObject obj) {
        timestamp = obj.optString("timestamp");
        type = obj.optInt("type");
        intensity = obj.optInt("intensity");
        steps = obj.optInt("steps");
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getSteps() {
        return steps;
    }
}
