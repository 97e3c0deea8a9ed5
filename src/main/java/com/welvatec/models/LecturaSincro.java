package com.welvatec.models;

import java.util.Date;

/**
 * One band reading: its time in seconds, raw kind, raw intensity, steps and the pet it belongs to.
 */
public class LecturaSincro {
    int timestamp;
    int tipo;
    int intensidad;
    int pasos;
    int idmascota;

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = (int) timestamp;
    }

    public int getRawKind() {
        return tipo;
    }

    public void setRawKind(int tipo) {
        this.tipo = tipo;
    }

    public int getRawIntensity() {
        return intensidad;
    }

    public void setRawIntensity(int intensidad) {
        this.intensidad = intensidad;
    }

    public int getSteps() {
        return pasos;
    }

    public void setSteps(int pasos) {
        this.pasos = pasos;
    }

    public int getIdmascota() {
        return idmascota;
    }

    public void setIdmascota(int idmascota) {
        this.idmascota = idmascota;
    }

    /**
     * The date of the timestamp.
     */
    public Date getFecha() {
        return new Date(timestamp * 1000L);
    }
}
