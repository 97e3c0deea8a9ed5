package com.welvatec.models;

import org.json.JSONArray;

import java.util.Date;

/**
 * A walk or recorded activity: its name, start and end, the points recorded (each
 * {"timestamp", "coordenada": [lat, lon, alt]}) and the distance in metres.
 */
public class Paseo {
    String actividad;
    Date fechaini;
    Date fechafin;
    JSONArray coordenadas;
    double distancia;

    public String getActividad() {
        return actividad;
    }

    public void setActividad(String actividad) {
        this.actividad = actividad;
    }

    public Date getFechaini() {
        return fechaini;
    }

    public void setFechaini(Date fechaini) {
        this.fechaini = fechaini;
    }

    public Date getFechafin() {
        return fechafin;
    }

    public void setFechafin(Date fechafin) {
        this.fechafin = fechafin;
    }

    public JSONArray getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(JSONArray coordenadas) {
        this.coordenadas = coordenadas;
    }

    public double getDistancia() {
        return distancia;
    }

    public void setDistancia(double distancia) {
        this.distancia = distancia;
    }
}
