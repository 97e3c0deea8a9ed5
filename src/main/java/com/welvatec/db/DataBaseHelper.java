package com.welvatec.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's local database: the walk or activity in progress per pet (actividad), the band linked
 * to each pet (dispositivos) and band readings not yet sent (lecturas). The tables are created
 * the first time the database is used.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private final Context context;
    private SQLiteDatabase myDataBase;

    public DataBaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
        this.context = context;
    }

    /**
     * Creates the database file with its tables when it does not exist yet.
     */
    public void createDataBase() throws IOException {
        if (!context.getDatabasePath(getDatabaseName()).exists()) {
            try {
                myDataBase = getWritableDatabase();
            } catch (SQLiteException e) {
                throw new IOException("No se puede crear la base de datos " + getDatabaseName(), e);
            }
        }
    }

    /**
     * Opens the database for reading and writing.
     */
    public void openDataBase() throws SQLException {
        myDataBase = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null && myDataBase.isOpen())
            myDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // fechaini is "yyyy-MM-dd HH:mm:ss", coordenadas a JSON array, distancia in metres.
        db.execSQL("CREATE TABLE actividad (codpet INTEGER, actividad TEXT, fechaini TEXT, coordenadas TEXT, distancia REAL)");
        // dispositivo is the band's Bluetooth address.
        db.execSQL("CREATE TABLE dispositivos (codmascota INTEGER, dispositivo TEXT)");
        // timestamp in seconds; tipo and intensidad are the band's raw values.
        db.execSQL("CREATE TABLE lecturas (timestamp INTEGER, tipo INTEGER, intensidad INTEGER, pasos INTEGER, idmascota INTEGER)");
    }

    /**
     * Only version 1 exists; a newer version starts again from empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS actividad");
        db.execSQL("DROP TABLE IF EXISTS dispositivos");
        db.execSQL("DROP TABLE IF EXISTS lecturas");
        onCreate(db);
    }
}
