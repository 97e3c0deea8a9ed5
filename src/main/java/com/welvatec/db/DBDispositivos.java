/*
 * Keeps the link between pets and device addresses in the "dispositivos" table of welvatec.sqlite
 * (columns codmascota and dispositivo). Each method takes the shared lock through
 * Global.bloquearbasedatos, creates and opens the database through DataBaseHelper, runs one
 * statement, closes the handles, and resets Global.databaselocked. leer writes into a Pet the
 * caller supplies instead of creating one. The two eliminar overloads delete by device address or
 * by pet code.
 */
package com.welvatec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welvatec.models.Device;
import com.welvatec.models.Pet;
import com.welvatec.utils.Global;

import java.io.IOException;

/**
 * DBDispositivos - tratar tabla dispositivos
 */
public class DBDispositivos {
	
	/**
	 * Used only to build the DataBaseHelper in each method.
	 */
	Context context;
	
	public DBDispositivos(Context context) {
		this.context = context;
	}
	
	/**
	 * Insert device
	 * @param codmascota
	 * @param adress
	 */
	public void crear(int codmascota,  String adress){
		
		Global.bloquearbasedatos();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
			
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); }
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
		
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false; throw sqle;}
			
		try{
		    SQLiteDatabase db = myDbHelper.getWritableDatabase();
		    ContentValues nuevo = new ContentValues();
		    nuevo.put("codmascota", codmascota);
		    nuevo.put("dispositivo", adress);
		    // Each call adds a new row without looking for an existing one, so a pet or address
		    // can appear in several rows.
		    db.insert("dispositivos", null,  nuevo);

		    //close connections
		    db.close();
		    myDbHelper.close();
		} catch (Exception e) {Global.databaselocked = false; System.out.println(e.getMessage());myDbHelper.close();}
		
		Global.databaselocked = false;
	}
	/**
	 * get device info
	 * @param codmascota
	 * @param mascota
	 * @return Pet
	 */
	public Pet leer(int codmascota,  Pet mascota){
		
		Global.bloquearbasedatos();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
			
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); }
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
		
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false; throw sqle;}
					    
		//Connection with DB
		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		String[] cols = {"dispositivo"}; 
		String filtro = "codmascota = " + codmascota;
		Cursor cursor = db.query("dispositivos", cols, filtro, null, null, null, null);
		cursor.moveToFirst();
		// Each row replaces the pet's device with a new Device. If a pet has two rows, the second
		// address is kept. With no rows, mascota comes back unchanged.
		while (!cursor.isAfterLast()) {
			Device dispositivo = new Device();
			dispositivo.setDeviceAdress(cursor.getString(0));
			mascota.setDispositivo(dispositivo);
		    cursor.moveToNext();
		}
		
		//close connections
	    cursor.close();
	    db.close();
	    myDbHelper.close();
		Global.databaselocked = false;
		// Returns the same object that was passed in, now updated.
		return mascota;
	}
	
	
	/**
	 * Delete device
	 * @param adress
	 */
	public void eliminar(String adress){
		
		Global.bloquearbasedatos();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); }
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
			    
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false; throw sqle;}
		    
		try{
		    SQLiteDatabase db = myDbHelper.getWritableDatabase();
		    // The address is a bound argument to LIKE. Without % or _ it matches the exact text,
		    // and SQLite's default LIKE ignores ASCII case.
		    db.delete("dispositivos", "dispositivo LIKE ?", new String[]{adress});

		    //Cerramos temporales
		    db.close();
		    myDbHelper.close();
		} catch (Exception e) { Global.databaselocked = false; System.out.println(e.getMessage());myDbHelper.close();}
		Global.databaselocked = false;
	}
	
	
	/**
	 * Delete device
	 * @param codmascota
	 */
	public void eliminar(int codmascota){
		
		Global.bloquearbasedatos();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); }
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
			    
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false; throw sqle;}
		    
		try{
		    SQLiteDatabase db = myDbHelper.getWritableDatabase();
		    // Removes every device row for this pet, whatever the address.
		    db.delete("dispositivos", "codmascota=" + codmascota, null);

		    //close connections
		    db.close();
		    myDbHelper.close();
		} catch (Exception e) { Global.databaselocked = false; System.out.println(e.getMessage());myDbHelper.close();}
		Global.databaselocked = false;
	}
}
