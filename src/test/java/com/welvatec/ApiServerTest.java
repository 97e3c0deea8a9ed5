/*
 * Checks that ApiServer reports server refusals by returning null, an empty list, 0 or false and
 * putting the server's message in Global.error. It also checks that readings stored in DBLecturas
 * are uploaded and then deleted locally, but are kept when the server cannot be reached.
 */
package com.welvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvatec.api.ApiServer;
import com.welvatec.db.DBLecturas;
import com.welvatec.models.LecturaSincro;
import com.welvatec.models.Pet;
import com.welvatec.models.Usuario;
import com.welvatec.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The server's rules as ApiServer reports them, and the upload of stored readings. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest extends ConServidor {

    @Test
    public void repeatedEmailIsRefusedAndKeepsTheSignedInUser() {
        Usuario ana = usuario("ana@correo.es");
        // A repeated email is refused without replacing the user already signed in.
        assertNull(ApiServer.registro(app, "ana@correo.es", "otra", "Ana", "Ruiz"));
        assertEquals("Ya existe una cuenta con ese e-mail", Global.error);
        assertEquals(ana.getId(), Global.usuario.getId());
        assertNull(ApiServer.login(app, "nadie@correo.es", "secreta"));
        assertEquals("No existe ninguna cuenta con ese e-mail", Global.error);
    }

    @Test
    public void anotherUsersPetIsRefused() {
        usuario("ana@correo.es");
        Pet toby = mascota("Toby");
        // Toby belongs to the first user, so as the second user every call on Toby is refused.
        usuario("luis@correo.es");
        assertTrue(ApiServer.getPets(app).isEmpty());
        assertNull(ApiServer.updatePet(app, toby, "Rex", "5 de marzo de 2015", 1, 2));
        assertEquals("La mascota no es de este usuario", Global.error);
        // updateClinica reports the refusal as 0; the first clinic of getClinicas(app, 1) is only
        // a valid clinic to try.
        assertEquals(0, ApiServer.updateClinica(app, toby, ApiServer.getClinicas(app, 1).get(0)));
    }

    @Test
    public void readingsAreUploadedThenTableEmptiedButKeptWhenServerIsDown() {
        usuario("ana@correo.es");
        Pet toby = mascota("Toby");
        DBLecturas db = new DBLecturas(app);
        db.crear(lecturas(1700000000, 1700000060), toby);
        // Two readings sixty seconds apart: after upload the server holds both, the local table is
        // empty, the pet has a last sync time and getActividad returns both.
        assertTrue(ApiServer.sendActivity(app));
        assertEquals(2, server.readings(toby.getCodigo()).size());
        assertTrue(db.selecAll().isEmpty());
        assertNotNull(ApiServer.getPets(app).get(0).getLastsincro());
        assertEquals(2, ApiServer.getActividad(app, toby).size());

        db.crear(lecturas(1700000120), toby);
        server.stop();
        // With the server stopped, the upload fails with the connection message and the one new
        // reading stays stored, while getPets and getActividad return empty lists rather than
        // null.
        assertFalse(ApiServer.sendActivity(app));
        assertEquals("No se ha podido conectar con el servidor", Global.error);
        assertEquals(1, db.selecAll().size());
        assertTrue(ApiServer.getPets(app).isEmpty());
        assertTrue(ApiServer.getActividad(app, toby).isEmpty());
    }

    /**
     * Every reading gets kind 1, intensity 30 and 12 steps; the pet comes from the crear call, not
     * from idmascota. The given seconds, such as 1700000000, fit in the int that setTimestamp
     * casts to.
     */
    private static ArrayList<LecturaSincro> lecturas(long... segundos) {
        ArrayList<LecturaSincro> l = new ArrayList<>();
        for (long s : segundos) {
            LecturaSincro r = new LecturaSincro();
            r.setTimestamp(s);
            r.setRawKind(1);
            r.setRawIntensity(30);
            r.setSteps(12);
            l.add(r);
        }
        return l;
    }
}
