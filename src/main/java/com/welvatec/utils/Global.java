package com.welvatec.utils;

import android.bluetooth.BluetoothDevice;

import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.miband.MiBand;
import com.welvatec.models.Categoria;
import com.welvatec.models.Clinica;
import com.welvatec.models.LecturaSincro;
import com.welvatec.models.Paseo;
import com.welvatec.models.Pet;
import com.welvatec.models.Usuario;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * App-wide mutable state shared through static fields, with no synchronization except the database
 * flag. Object fields are null until some caller assigns them.
 */
public class Global {
    public static ArrayList<Pet> lpets;

    public static Usuario usuario;
    public static Pet petselec;
    public static Pet petsincro;
    public static GBDevice midispositivo;
    public static boolean importandolecturas;
    public static boolean cancelimport;
    public static boolean grabandolecturas;
    public static volatile boolean databaselocked;
    public static MiBand miband;
    public static boolean isvibra;
    public static ArrayList<BluetoothDevice> ldiscovered;
    public static List<GBDevice> deviceList;
    public static ArrayList<LecturaSincro> ultimaslecturas;
    public static ArrayList<Categoria> categorias;
    /**
     * This field is an instance field, not static, so each Global object has its own value.
     */
    public boolean petrefresh;
    public static Paseo ultpaseo;
    public static Date ultfechafinpaseo;
    public static Clinica clinicasel;

    public static String error;
    public static Pet petaenlazar;

    /**
     * Waits until databaselocked is clear and sets it, in one step: of two threads waiting, only
     * one passes. The table classes call it before each use of the database.
     */
    public static synchronized void bloquearbasedatos() {
        while (databaselocked) {}
        databaselocked = true;
    }

}
