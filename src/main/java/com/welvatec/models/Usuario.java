package com.welvatec.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvatec.utils.Utils;

/**
 * The signed-in user, kept in the app's preferences. An empty Usuario saved over the stored one
 * removes it, which is how logging out works.
 */
public class Usuario {
    String id;
    String nombre;
    String apellidos;
    String email;

    public Usuario() {
    }

    /**
     * Reads the stored user; every field is null when none is stored.
     */
    public Usuario(Context context) {
        SharedPreferences pref = Utils.getPrefereces(context);
        id = pref.getString("usuario_id", null);
        nombre = pref.getString("usuario_nombre", null);
        apellidos = pref.getString("usuario_apellidos", null);
        email = pref.getString("usuario_email", null);
    }

    /**
     * Stores this user; a null field removes its stored value.
     */
    public void save(Context context) {
        SharedPreferences.Editor editor = Utils.getPrefereces(context).edit();
        editor.putString("usuario_id", id);
        editor.putString("usuario_nombre", nombre);
        editor.putString("usuario_apellidos", apellidos);
        editor.putString("usuario_email", email);
        editor.commit();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
