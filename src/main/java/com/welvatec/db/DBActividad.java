/*
 * Reads and writes walk/activity rows per pet in the "actividad" table of welvatec.sqlite. Each
 * method follows the same order: take the shared lock with Global.bloquearbasedatos, build a
 * DataBaseHelper, create the database if it is absent, open it, run one statement, close the
 * handles, and reset Global.databaselocked. A creation failure becomes an Error and an open
 * failure is rethrown, each after the flag is cleared. Start dates are stored as "yyyy-MM-dd
 * HH:mm:ss" text, so crear and leer must keep the same pattern.
 */
package com.welvatec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welvatec.models.Paseo;
import com.welvatec.models.Pet;
import com.welvatec.utils.Global;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**************************************************************/
///                                                        ///
/// DBActividad - clase para tratar a la tabla ACTIVIDAD   ///
///                                                        ///
/**************************************************************/
public class DBActividad {
	
	/**
	 * Used only to build the DataBaseHelper in each method.
	 */
	Context context;
	
	public DBActividad(Context context) {
		this.context = context;
	}
	
	/**
	 * insert a paseo
	 * @param petsincro
	 */
	public void crear(Pet  petsincro, Date fechaini, String actividad, String  coordenadas, double distancia){
		
		// The lock is taken before any database work. Every branch below clears
		// Global.databaselocked again.
		Global.bloquearbasedatos();
		
		SQLiteDatabase db = null;
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		//Creamos la BBDD si no está creada
		try { myDbHelper.createDataBase(); } 
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
		
		//Se abre la BBDD en modo lectura/escritura
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false; throw sqle;}
				
		//Creación de la conexión con la BBDD
		try{
		    db = myDbHelper.getWritableDatabase();
		    // This pattern must match the parser in leer; otherwise stored dates cannot be read
		    // back.
		    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    ContentValues nuevo = new ContentValues();
		    // The pet code is the key that leer, actualizar and eliminar filter on.
		    nuevo.put("codpet", petsincro.getCodigo());
		    nuevo.put("actividad", actividad);
		    nuevo.put("fechaini", formater.format(fechaini));
		    nuevo.put("coordenadas", coordenadas);
		    nuevo.put("distancia", distancia);
		    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and the
		    // return value is not checked here.
		    db.insert("actividad", null, nuevo);
		    
		    //Cerramos temporales
			db.close();
			myDbHelper.close();
		} catch (Exception e){
			// An exception in this block is not rethrown. The handles are closed and the flag is
			// cleared, and the caller gets no result either way.
			if(db != null) db.close();
			myDbHelper.close();
			Global.databaselocked = false;
		}
		
		Global.databaselocked = false;
	}

	/**
	 * read activity from DB
	 * @return Paseo
	 */
	public Paseo leer(int codmascota){
		
		Global.bloquearbasedatos();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); } 
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
				
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false; throw sqle;}
		    
	    //Connection with db
	    SQLiteDatabase db = myDbHelper.getReadableDatabase();
	    String[] cols = {"actividad", "fechaini", "coordenadas", "distancia"  }; 
	    // The pet code is concatenated into the WHERE clause as a number.
	    String filtro = "codpet = " + codmascota;
		Cursor cursor = db.query("actividad", cols, filtro, null, null, null, null);
		cursor.moveToFirst();
		Paseo paseo = new Paseo();
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Each row overwrites the same Paseo, so the result holds the last row returned. With no
		// rows, an empty Paseo comes back.
		while (!cursor.isAfterLast()) {
			paseo.setActividad(cursor.getString(0));
			// If the date fails to parse, the coordinates are skipped as well, since both setters
			// share one try. The distance is still set.
			try {
				paseo.setFechaini(formater.parse(cursor.getString(1)));
				paseo.setCoordenadas(new JSONArray(cursor.getString(2)));
			} catch (Exception ignored) {}
			paseo.setDistancia(cursor.getDouble(3));
		    cursor.moveToNext();
		}
		
		//Cerramos temporales
	    cursor.close();
	    db.close();
	    myDbHelper.close();
		Global.databaselocked = false;
		return paseo;
	}
	
	/**
	 * Update activity
	 * @param codmascota
	 * @param coordenadas
	 * @param distancia
	 */
	public void actualizar(int codmascota,  String coordenadas, double distancia){
		
		Global.bloquearbasedatos();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		
		try { myDbHelper.createDataBase(); } 
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
		
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false;  throw sqle;}
			
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
	    	
		try{ 
		    try {
		        // Bound arguments fill the placeholders in order. Every row for this pet gets the
		        // new coordinates and distance.
		        db.execSQL("UPDATE actividad SET coordenadas=?,distancia=? WHERE codpet = ?", new Object[]{coordenadas, distancia, codmascota});
		    } catch (Exception e) { Global.databaselocked = false; db.close(); myDbHelper.close(); System.out.println(e.getMessage());}

		    //Cerramos temporales
		    db.close();
		    myDbHelper.close();
		} catch (Exception e) { System.out.println(e.getMessage()); Global.databaselocked = false; db.close(); myDbHelper.close();}
		Global.databaselocked = false;
	}
	
	/**
	 * delete activity
	 * @param codmascota
	 */
	public void eliminar(int codmascota){
		
		Global.bloquearbasedatos();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); }
		catch (IOException e){Global.databaselocked = false; throw new Error("Unable to create database");}
		
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){Global.databaselocked = false; throw sqle; }
		    
		try{
		    SQLiteDatabase db = myDbHelper.getWritableDatabase();
		    // Deletes all activity rows for the pet. If no row matches, nothing changes.
		    db.delete("actividad", "codpet=" + codmascota, null);

		    //Cerramos temporales
		    db.close();
		    myDbHelper.close();
		} catch (Exception e) {Global.databaselocked = false; System.out.println(e.getMessage());myDbHelper.close();}
		Global.databaselocked = false;
	}
}
