package com.welvatec.models;

import org.json.JSONObject;

/**
 * A vet clinic as the server lists it.
 */
public class Clinica {
    int id;
    String name;
    String address;
    String town;
    double lat;
    double lon;

    /**
     * Reads {"id": int, "name": string, "address": string, "town": string, "lat": number,
     * "lon": number}.
     */
    public Clinica(JSONObject obj) {
        id = obj.optInt("id");
        name = obj.optString("name");
        address = obj.optString("address");
        town = obj.optString("town");
        lat = obj.optDouble("lat");
        lon = obj.optDouble("lon");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTown() {
        return town;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
