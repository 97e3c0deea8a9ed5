/*
 * Drives the walk screens and the clinic detail screen under Robolectric against a StubServer
 * whose URL is written into the app's "server_url" preference. setUp registers a user and creates
 * a pet, storing it in Global.petselec for the screens and the service to read. Location fixes are
 * fed to a shadowed LocationManager and the main looper is idled so that LocationService and the
 * activities see them. What the app sent is read back from the server, and what it drew is read
 * from the map's markers, polylines and camera.
 */
package com.welvatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welvatec.R;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Clinica;
import com.welvatec.models.Paseo;
import com.welvatec.server.StubServer;
import com.welvatec.services.LocationService;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** A walk (from its start screen to its summary) and the clinic map (the pet's clinic pinned). */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The application Robolectric creates for each test; preferences, permissions and system
     * services are all set on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        // A new server per test, so walks recorded by one test do not show up in server.walks for
        // another.
        server = StubServer.start();
        // Written with commit, which is synchronous, so the URL is in place before the API calls
        // just below.
        Utils.getPrefereces(app).edit().putString("server_url", server.url()).commit();
        // Both location permissions are granted up front; mapsDrawOnceLocationIsGranted denies the
        // coarse one again to test the waiting path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Registration comes first so the pet is created under a user; the created pet becomes the
        // selected pet in Global.petselec.
        ApiServer.registro(app, "ana@correo.es", "clave123", "Ana", "Ruiz");
        Global.petselec = ApiServer.createPet(app, "Toby", "", 0, 2, 1, "2015-03-05", 0, 12, 40);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (background AsyncTask work included). */
    private static <T> T waitFor(Callable<T> c) throws Exception {
        // Up to 500 rounds of idle, check and a 10 ms sleep, about five seconds of wall time,
        // before giving up; the sleep lets background threads progress between idles.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = c.call();
            // A result counts as reached when it is non-null and not Boolean.FALSE, so the
            // callable may return either an object to hand back or a boolean condition.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Presses the positive button of the dialog shown last, which must be a support AlertDialog,
     * then idles the looper so work posted by its click handler runs.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first EditText in a view tree, returning null when there is none;
     * it reaches the walk-name field inside a dialog without knowing the dialog's layout.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        // The loop condition checks instanceof on each round, so a plain View ends the loop at
        // once and falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * The walk screens and the clinic screen both hold their map in a MapView with id mapView.
     */
    private static GoogleMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.mapView)).getMap();
    }

    private static Location fix(double lat, double lon, int segundo) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Elapsed realtime comes from seconds, giving each fix a distinct, increasing time: 10 s
        // becomes 10,000,000,000 ns, and the long literal keeps that product from overflowing int.
        l.setElapsedRealtimeNanos(segundo * 1000000000L);
        return l;
    }

    @Test
    public void walkIsTrackedSentAndDrawnFromFirstFixToLast() throws Exception {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Four fixes ten seconds apart, each further north-east; the first is also set as the last
        // known location so the start screen can centre on it.
        Location[] fixes = {fix(40.4168, -3.7038, 10), fix(40.4180, -3.7020, 20), fix(40.4195, -3.7001, 30), fix(40.4210, -3.6985, 40)};
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fixes[0]);

        Activity inicial = Robolectric.buildActivity(PaseoInicialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper runs, the start screen centres its map on the last known location.
        assertEquals(new LatLng(40.4168, -3.7038), map(inicial).getCamera().getTarget());

        // btpaseo asks for a walk name in a dialog; confirming it with a name must open
        // PaseoActivity.
        inicial.findViewById(R.id.btpaseo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Paseo por el parque");
        clickPositive();
        Intent abrir = shadowOf(inicial).getNextStartedActivity();
        assertEquals(PaseoActivity.class.getName(), abrir.getComponent().getClassName());

        // Opening PaseoActivity must start LocationService; the service is then built from that
        // exact intent, so it receives what the activity put in it.
        Activity paseo = Robolectric.buildActivity(PaseoActivity.class, abrir).setup().get();
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), servicio.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1 to onStartCommand.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, servicio).create().startCommand(0, 1);

        double esperada = 0;
        // Each fix is delivered and the looper idled; the expected distance sums
        // Location.distanceBetween over consecutive pairs, three legs for four fixes.
        for (int i = 0; i < fixes.length; i++) {
            shadowOf(lm).simulateLocation(fixes[i]);
            shadowOf(Looper.getMainLooper()).idle();
            if (i > 0) {
                float[] d = new float[1];
                Location.distanceBetween(fixes[i - 1].getLatitude(), fixes[i - 1].getLongitude(), fixes[i].getLatitude(), fixes[i].getLongitude(), d);
                esperada += d[0];
            }
        }
        // Makes sure the route is long enough for the kilometre label to show a non-zero value.
        assertTrue(esperada > 300);
        // Ten seconds of simulated time let the screen's periodic refresh run before its labels
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The running screen shows kilometres to three decimals: a sum of 512.3 m would appear as
        // 0.512.
        assertEquals(String.format("%.3f", esperada / 1000), ((TextView) paseo.findViewById(R.id.lbkms)).getText().toString());
        assertTrue(((TextView) paseo.findViewById(R.id.lbtiempo)).getText().toString().matches("(\\d\\d:)?\\d\\d:\\d\\d"));

        // Stopping asks for confirmation; after it the walk is uploaded and the summary opened,
        // which may finish on a background task, hence waitFor.
        paseo.findViewById(R.id.impause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickPositive();
        Intent resumen = waitFor(() -> shadowOf(paseo).getNextStartedActivity());

        // The server must hold exactly one walk for the pet, named as typed, with a distance equal
        // to the summed legs.
        List<JSONObject> walks = server.walks(Global.petselec.getCodigo());
        assertEquals(1, walks.size());
        assertEquals("Paseo por el parque", walks.get(0).getString("type"));
        assertEquals(esperada, walks.get(0).getDouble("distance"), 1e-6);

        // The summary shows the distance to two decimals, and the start and end times reformatted
        // from the server's "yyyy-MM-dd HH:mm:ss" to "dd-MM-yyyy HH:mm".
        Activity fin = Robolectric.buildActivity(PaseoResumenActivity.class, resumen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paseo por el parque", ((TextView) fin.findViewById(R.id.txnombre)).getText().toString());
        assertEquals(String.format("%.2f", esperada / 1000), ((TextView) fin.findViewById(R.id.txkms)).getText().toString());
        SimpleDateFormat enviado = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), visto = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        assertEquals(visto.format(enviado.parse(walks.get(0).getString("start"))) + " - " + visto.format(enviado.parse(walks.get(0).getString("end"))),
                ((TextView) fin.findViewById(R.id.txfecha)).getText().toString());
        // The pace label shows the first five characters of the pace the server received.
        assertEquals(walks.get(0).getString("pace").substring(0, 5), ((TextView) fin.findViewById(R.id.txminkm)).getText().toString());
        GoogleMap mapa = map(fin);
        List<Marker> pins = mapa.getMarkers();
        // Start and end pins come in that order: green at the first fix, red at the last.
        assertEquals(2, pins.size());
        assertEquals(new LatLng(40.4168, -3.7038), pins.get(0).getPosition());
        assertEquals(R.drawable.pinverde, pins.get(0).getIcon().getResourceId());
        assertEquals(new LatLng(40.4210, -3.6985), pins.get(1).getPosition());
        assertEquals(R.drawable.pinrojo, pins.get(1).getIcon().getResourceId());
        List<PolylineOptions> ruta = mapa.getPolylines();
        // One two-point polyline per leg between consecutive fixes, so three for four fixes.
        assertEquals(fixes.length - 1, ruta.size());
        for (int i = 0; i < ruta.size(); i++) {
            assertEquals(new LatLng(fixes[i].getLatitude(), fixes[i].getLongitude()), ruta.get(i).getPoints().get(0));
            assertEquals(new LatLng(fixes[i + 1].getLatitude(), fixes[i + 1].getLongitude()), ruta.get(i).getPoints().get(1));
        }
        // The camera bounds span the route: the south-west latitude is the first fix's, the
        // north-east longitude the last fix's.
        assertEquals(40.4168, mapa.getCamera().getBounds().southwest.latitude, 0);
        assertEquals(-3.6985, mapa.getCamera().getBounds().northeast.longitude, 0);

        // The stopped walk's flag makes the service let go of the GPS at its next fix.
        shadowOf(lm).simulateLocation(fix(40.4220, -3.6970, 50));
        shadowOf(Looper.getMainLooper()).idle();
        // isStoppedBySelf shows the service called stopSelf, and no GPS request is left
        // registered.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void petClinicIsPinnedOnItsMap() throws Exception {
        // The second clinic in the server's list is assigned to the pet, then the pet is read back
        // from the server so Global.petselec carries the new clinic code.
        Clinica clinica = ApiServer.getClinicas(app, -1).get(1);
        ApiServer.updateClinica(app, Global.petselec, clinica);
        Global.petselec = ApiServer.getPets(app).get(0);

        Activity inicial = Robolectric.buildActivity(PaseoInicialActivity.class).setup().get();
        // btvet opens ClinicDetailActivity for the selected pet's clinic.
        inicial.findViewById(R.id.btvet).performClick();
        Intent abrir = shadowOf(inicial).getNextStartedActivity();
        Activity detalle = Robolectric.buildActivity(ClinicDetailActivity.class, abrir).setup().get();

        // The marker appears only once the clinic has been fetched, so the test waits until the
        // map has one.
        Marker pin = waitFor(() -> map(detalle).getMarkers().isEmpty() ? null : map(detalle).getMarkers().get(0));
        assertEquals(clinica.getName(), ((TextView) detalle.findViewById(R.id.txnombre)).getText().toString());
        assertEquals(new LatLng(clinica.getLat(), clinica.getLon()), pin.getPosition());
        assertEquals(clinica.getName(), pin.getTitle());
        assertEquals(R.drawable.pinrojo, pin.getIcon().getResourceId());
        assertEquals(new LatLng(clinica.getLat(), clinica.getLon()), map(detalle).getCamera().getTarget());
        // The camera centres on the clinic at zoom 16.
        assertEquals(16f, map(detalle).getCamera().getZoom(), 0);
    }

    /** Granting location after a map loads draws what the map waited for: the user's place, the walk's pins. */
    @Test
    public void mapsDrawOnceLocationIsGranted() throws Exception {
        // Only the coarse permission is denied here; the fine one stays granted from setUp, yet
        // the assertions below expect neither map to draw.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.4168, -3.7038, 10));
        // Global.ultpaseo is the walk the summary screen shows; dates at epoch zero and two
        // coordinates are enough for it to place its pins.
        Global.ultpaseo = new Paseo();
        Global.ultpaseo.setFechaini(new Date(0));
        Global.ultpaseo.setFechafin(new Date(0));
        Global.ultpaseo.setCoordenadas(new JSONArray("[{\"coordenada\":[40.4168,-3.7038]},{\"coordenada\":[40.4210,-3.6985]}]"));
        Activity inicial = Robolectric.buildActivity(PaseoInicialActivity.class).setup().get();
        Activity resumen = Robolectric.buildActivity(PaseoResumenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // While coarse location is denied, the start map has no camera position and the summary
        // map has no pins.
        assertEquals(null, map(inicial).getCamera());
        assertTrue(map(resumen).getMarkers().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        String[] pedidos = {Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] concedidos = {android.content.pm.PackageManager.PERMISSION_GRANTED};
        // The grant is delivered directly to each screen with request code 0; each must then draw
        // what it held back.
        inicial.onRequestPermissionsResult(0, pedidos, concedidos);
        resumen.onRequestPermissionsResult(0, pedidos, concedidos);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(40.4168, -3.7038), map(inicial).getCamera().getTarget());
        assertEquals(2, map(resumen).getMarkers().size());
    }

    /** A walk without fixes still has its summary, timed end minus start; a clinic not found leaves its map bare. */
    @Test
    public void summaryAndClinicBearMissingData() throws Exception {
        // The walk ended an hour ago and lasted 1,800,000 ms, so the summary time, taken from the
        // dates alone since there are no coordinates, is "00:30:00".
        long fin = System.currentTimeMillis() - 3600000;
        Global.ultpaseo = new Paseo();
        Global.ultpaseo.setActividad("Sin GPS");
        Global.ultpaseo.setFechaini(new Date(fin - 1800000));
        Global.ultpaseo.setFechafin(new Date(fin));
        Global.ultpaseo.setCoordenadas(new JSONArray());
        Activity resumen = Robolectric.buildActivity(PaseoResumenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:30:00", ((TextView) resumen.findViewById(R.id.txtiempo)).getText().toString());
        assertTrue(map(resumen).getMarkers().isEmpty());

        // The server is expected not to know clinic code 99; the screen still enables my-location,
        // and the test waits for that before checking that there is no pin and that the name is
        // blank.
        Global.petselec.setCodclinica(99);
        Activity detalle = Robolectric.buildActivity(ClinicDetailActivity.class).setup().get();
        waitFor(() -> map(detalle).isMyLocationEnabled());
        assertTrue(map(detalle).getMarkers().isEmpty());
        assertEquals("", ((TextView) detalle.findViewById(R.id.txnombre)).getText().toString());
    }

    /** The walk's GPS is let go when the service is stopped, and when a restarted service has lost its pet. */
    @Test
    public void locationServiceLetsGoOfGps() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // With the "paseolocation" preference true, a service that is created, started and
        // destroyed must leave no GPS request behind.
        Utils.getPrefereces(app).edit().putBoolean("paseolocation", true).commit();
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1).destroy();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // With no selected pet, a started service must stop itself at its first fix and drop its
        // GPS request.
        Global.petselec = null;
        LocationService recreada = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        shadowOf(lm).simulateLocation(fix(40.4168, -3.7038, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(recreada).isStoppedBySelf());
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
