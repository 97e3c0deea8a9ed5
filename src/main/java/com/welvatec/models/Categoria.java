package com.welvatec.models;

import org.json.JSONObject;

/**
 * A breed as the server lists it.
 */
public class Categoria {
    int codigo;
    String descripcion;

    /**
     * Reads {"id": int, "name": string}.
     */
    public Categoria(JSONObject obj) {
        codigo = obj.optInt("id");
        descripcion = obj.optString("name");
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
