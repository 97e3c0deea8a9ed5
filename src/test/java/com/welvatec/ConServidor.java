package com.welvatec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatec.api.ApiServer;
import com.welvatec.models.Pet;
import com.welvatec.models.Usuario;
import com.welvatec.server.StubServer;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in for each test and points the app's setting at it. */
public abstract class ConServidor {

    protected StubServer server;
    protected Application app;

    @Before
    public void arrancar() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Utils.getPrefereces(app).edit().putString("server_url", server.url()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Global.usuario = null;
        Global.categorias = null;
        Global.petselec = null;
        Global.lpets = null;
        Global.clinicasel = null;
        Global.error = null;
    }

    @After
    public void parar() {
        server.stop();
    }

    /** Idles the main looper until c holds, while AsyncTasks run in the background. */
    protected static void until(BooleanSupplier c) {
        boolean hecho = c.getAsBoolean();
        for (int i = 0; i < 500 && !hecho; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
            hecho = c.getAsBoolean();
        }
        assertTrue("timed out", hecho);
    }

    /** Texts of the Snackbars shown on the activity. */
    protected static List<String> snacks(Activity a) {
        List<String> l = new ArrayList<>();
        collect(a.getWindow().getDecorView(), l);
        return l;
    }

    private static void collect(View v, List<String> l) {
        if (v.getId() == android.support.design.R.id.snackbar_text) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), l);
    }

    /** Class name of the next activity a starts, waiting for it. */
    protected static String next(Activity a) {
        Intent[] i = new Intent[1];
        until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0].getComponent().getClassName();
    }

    /** A user registered through the app's call and stored as the app stores it. */
    protected Usuario usuario(String email) {
        Usuario u = ApiServer.registro(app, email, "secreta", "Ana", "Gil");
        u.save(app);
        return u;
    }

    /** A pet created through the app's call, birth date given as the form shows it. */
    protected Pet mascota(String nombre) {
        String fecha = new SimpleDateFormat("d MMMM yyyy").format(new GregorianCalendar(2015, 2, 5).getTime()).replace(" ", " de ");
        return ApiServer.createPet(app, nombre, "", 1016, 2, 1, fecha, 1, 1000, 50);
    }
}
