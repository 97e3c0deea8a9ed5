package com.welvatec.models;

/**
 * One entry of a behaviour list: its category (1 to 5), its code inside it and its description.
 */
public class Comportamiento {
    int categoria;
    int codigo;
    String descripcion;

    public Comportamiento(int categoria, int codigo, String descripcion) {
        this.categoria = categoria;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    public int getCategoria() {
        return categoria;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
