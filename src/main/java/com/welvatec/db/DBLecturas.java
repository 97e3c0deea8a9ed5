/*
 * Buffers activity readings in the "lecturas" table of welvatec.sqlite. Each row holds a
 * timestamp, raw kind, raw intensity and step count, tagged with a pet code. crear writes a batch
 * for one pet, selecAll reads every row back, and eliminarAll empties the table. Each method takes
 * the shared lock through Global.bloquearbasedatos and clears Global.databaselocked when it
 * finishes. The database is created and opened through DataBaseHelper before use.
 */
package com.welvatec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welvatec.models.LecturaSincro;
import com.welvatec.models.Pet;
import com.welvatec.utils.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * DBLecturas - tratar tabla lecturas
 */
public class DBLecturas {
	
	/**
	 * Used only to build the DataBaseHelper in each method.
	 */
	Context context;
	
	public DBLecturas(Context context) {
		this.context = context;
	}
	
	/**
	 * insert readings
	 * @param lecturas
	 * @param petsincro
	 */
	public void crear(ArrayList<LecturaSincro> lecturas,  Pet petsincro){
		
		Global.bloquearbasedatos();
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); } 
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
		
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false; throw sqle;}
		    
		//insert readings
		try{
		    SQLiteDatabase db = myDbHelper.getWritableDatabase();
		    Iterator<LecturaSincro> iteratorlecturas = lecturas.iterator();
		    // Each reading is a separate insert with no enclosing transaction. If an exception
		    // occurs partway, earlier rows stay written. An empty list inserts nothing but still
		    // opens and closes the database.
		    while(iteratorlecturas.hasNext()){
		    	LecturaSincro lectura = iteratorlecturas.next();
		    	ContentValues nuevo = new ContentValues();
		    	nuevo.put("timestamp", lectura.getTimestamp());
				nuevo.put("tipo", lectura.getRawKind());
				nuevo.put("intensidad", lectura.getRawIntensity());
				nuevo.put("pasos", lectura.getSteps());
				// The whole batch is tagged with this one pet's code.
				nuevo.put("idmascota",  petsincro.getCodigo());	
				
				db.insert("lecturas", null, nuevo);
			}
			db.close();
			myDbHelper.close();
			
		} catch (Exception e){
			myDbHelper.close();
			Global.databaselocked = false;
		}
		
		Global.databaselocked = false;
	}
	
	/**
	 * get all readings
	 * @return ArrayList<LecturaSincro>
	 */
	public ArrayList<LecturaSincro> selecAll(){
		
		Global.bloquearbasedatos();
		ArrayList<LecturaSincro> lista = new ArrayList<>();
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); } 
		catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
		
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }
		catch(SQLException sqle){ Global.databaselocked = false; throw sqle;}
				    
		//Connection with BBDD
		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		String[] cols = {"timestamp", "tipo", "intensidad",  "pasos", "idmascota" }; 
		// No filter is applied, so readings for every pet are returned. The query also sets no
		// ORDER BY.
		Cursor cursor = db.query("lecturas", cols, null, null, null, null, null);
		
		cursor.moveToFirst();
		// Each column is read by position, in the order listed in cols.
		while (!cursor.isAfterLast()) {
			LecturaSincro lecturaSincro = new LecturaSincro();
			lecturaSincro.setTimestamp(cursor.getLong(0));
			lecturaSincro.setRawKind(cursor.getInt(1));
			lecturaSincro.setRawIntensity(cursor.getInt(2));
			lecturaSincro.setSteps(cursor.getInt(3));
			lecturaSincro.setIdmascota(cursor.getInt(4));
			lista.add(lecturaSincro);
			cursor.moveToNext();
		}
	
		//Cerramos temporales
		cursor.close();
	    db.close();
	    myDbHelper.close();
		Global.databaselocked = false;
		return lista;
	}
	
	
	
	/**
	 * delete all readings
	 */
	public void eliminarAll(){
	
		Global.bloquearbasedatos();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(context, "welvatec.sqlite");
		//Create BBDD if not exist
		try { myDbHelper.createDataBase(); } catch (IOException e) { Global.databaselocked = false; throw new Error("Unable to create database");}
		//Open BBDD in read/write mode
		try { myDbHelper.openDataBase(); }catch(SQLException sqle){ Global.databaselocked = false; throw sqle; }
		
		try{
		    SQLiteDatabase db = myDbHelper.getWritableDatabase();
		    // A null WHERE clause deletes every row in the table.
		    db.delete("lecturas", null, null);

		    //Cerramos temporales
		    db.close();
		    myDbHelper.close();
		   
		} catch (Exception e) { System.out.println(e.getMessage());myDbHelper.close(); Global.databaselocked = false; }
		Global.databaselocked = false;
	}
}
