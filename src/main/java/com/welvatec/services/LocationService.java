/*
 * Records a walk's GPS track while running as a started service. onCreate asks the fused location
 * provider for high-accuracy fixes and registers a callback. For each fix, the callback loads the
 * selected pet's saved walk, appends a timestamped latitude-longitude-altitude point, adds the
 * distance from the previous point and writes both back to the database. A shared preference flag
 * and the globally selected pet decide whether recording continues. onDestroy unregisters the
 * callback and ends the background thread started in onCreate.
 */
package com.welvatec.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.widget.Toast;

import com.welvatec.db.DBActividad;
import com.welvatec.models.Paseo;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationService extends Service {
    private FusedLocationProviderClient client;
    private LocationCallback locationCallback;
    private HandlerThread thread;

    @Override
    public void onCreate() {
        super.onCreate();

        thread = new HandlerThread("LocationService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        System.out.println("INICIA SERVICIO");
        client = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A long toast is shown for every delivered batch, whether or not any point is
                // recorded.
                Toast.makeText(LocationService.this, "Localizacion", Toast.LENGTH_LONG).show();
                // A missing preference counts as false. The service only stops when the next batch
                // arrives after the flag is cleared, or when a service recreated after the process
                // was killed has no selected pet to record for.
                if(Utils.getPrefereces(getApplicationContext()).getBoolean("paseolocation", false) == false || Global.petselec == null){
                    stopSelf();
                    client.removeLocationUpdates(locationCallback);
                }else{
                    for (Location location : locationResult.getLocations()) {
                        // The walk is re-read from the database for every fix, so it must have
                        // been saved before.
                        DBActividad db = new DBActividad(LocationService.this);
                        // db.leer gives this pet's walk or null. If it is null or has no start
                        // date, the fix is dropped, so points are recorded only once a walk with a
                        // start time exists.
                        Paseo act = db.leer(Global.petselec.getCodigo());
                        if (act != null) {
                            if(act.getFechaini() != null){

                                // The timestamp is the moment the callback runs, not
                                // location.getTime(), so fixes delivered together in one batch get
                                // the same or nearly the same stamp.
                                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Calendar calFecha = Calendar.getInstance();
                                Date date = calFecha.getTime();

                                try{
                                    // Each point is stored as {"timestamp": ..., "coordenada":
                                    // [lat, lon, alt]}, and the distance step below reads index 0
                                    // as latitude and index 1 as longitude.
                                    JSONObject jobj = new JSONObject();
                                    JSONArray jarray = new JSONArray();
                                    jarray.put(location.getLatitude());
                                    jarray.put(location.getLongitude());
                                    jarray.put(location.getAltitude());
                                    jobj.put("timestamp", formater.format(date));
                                    jobj.put("coordenada", jarray);

                                    if(act.getCoordenadas() == null){
                                        act.setCoordenadas(new JSONArray());
                                    }

                                    act.getCoordenadas().put(jobj);

                                    // Accumulate the distance between the last two recorded points
                                    if(act.getCoordenadas().length() > 1){
                                        // The temporary Locations carry no altitude, so distanceTo
                                        // gives the surface distance in meters. For example, two
                                        // points 0.001 degrees of latitude apart add about 111 m
                                        // to distancia.
                                        Location l1 = new Location("loc1");
                                        l1.setLatitude(act.getCoordenadas().getJSONObject(act.getCoordenadas().length()-2).
                                                getJSONArray("coordenada").getDouble(0));
                                        l1.setLongitude(act.getCoordenadas().getJSONObject(act.getCoordenadas().length()-2).
                                                getJSONArray("coordenada").getDouble(1));
                                        Location l2 = new Location("loc2");
                                        l2.setLatitude(act.getCoordenadas().getJSONObject(act.getCoordenadas().length()-1).
                                                getJSONArray("coordenada").getDouble(0));
                                        l2.setLongitude(act.getCoordenadas().getJSONObject(act.getCoordenadas().length()-1).
                                                getJSONArray("coordenada").getDouble(1));
                                        act.setDistancia(act.getDistancia() +
                                                l2.distanceTo(l1));
                                    }

                                    // The whole track is rewritten as a string on every fix, so
                                    // each write grows with the length of the walk.
                                    db.actualizar(Global.petselec.getCodigo(), act.getCoordenadas().toString(), act.getDistancia());
                                }catch (Exception ex){
                                    System.out.println(ex.getMessage());
                                }
                            }
                        }
                    }
                }

            }
        };

        // Asks for a fix about every 10 s, and accepts them as often as every 5 s when they are
        // available.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // From Android 6.0, location permissions are granted at run time. If either one is
        // missing, no updates are requested and the service keeps running without recording
        // anything.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // With a null looper, callbacks are delivered on the calling thread's looper, here
                // the main thread that runs onCreate.
                client.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        }else{
            client.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed. The
        // intent, which may then be null, is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        client.removeLocationUpdates(locationCallback);
        thread.quit();
    }
}
