/*
 * Exercises three local storage helpers against the Robolectric application: DBActividad keeps a
 * walk per pet id, DBDispositivos a band address per pet id, and DBLecturas a list of band
 * readings tagged with a pet. Each test writes through one helper, reads back, then deletes and
 * checks what remains.
 */
package com.welvatec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.welvatec.models.LecturaSincro;
import com.welvatec.models.Paseo;
import com.welvatec.models.Pet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The three local tables, created on first use, through DBActividad, DBDispositivos and DBLecturas. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A Pet built from JSON holding only an id and a name.
     */
    private static Pet pet(int id) throws Exception {
        return new Pet(new JSONObject().put("id", id).put("name", "P" + id));
    }

    @Test
    public void walkIsCreatedReadUpdatedAndDeletedPerPet() throws Exception {
        DBActividad db = new DBActividad(context);
        Date ini = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-05-01 10:00:00");
        // Walks under pets 7 and 8, so that updating and deleting 7 can be shown not to touch 8.
        db.crear(pet(7), ini, "Paseo tarde", null, 0);
        db.crear(pet(8), ini, "Otro", null, 0);

        Paseo p = db.leer(7);
        assertEquals("Paseo tarde", p.getActividad());
        assertEquals(ini, p.getFechaini());
        // Coordinates stored as null come back as null, not as an empty array.
        assertNull(p.getCoordenadas());

        // actualizar takes the coordinate list as a JSON string with the distance; leer parses
        // that string back into a JSONArray.
        db.actualizar(7, "[{\"coordenada\":[40.1,-3.2,0]}]", 125.5);
        p = db.leer(7);
        assertEquals(125.5, p.getDistancia(), 0.001);
        assertEquals(40.1, p.getCoordenadas().getJSONObject(0).getJSONArray("coordenada").getDouble(0), 1e-9);
        assertEquals(0, db.leer(8).getDistancia(), 0);

        db.eliminar(7);
        // After deletion, leer still returns a Paseo, one with no start date, rather than null.
        assertNull(db.leer(7).getFechaini());
        assertEquals("Otro", db.leer(8).getActividad());
    }

    @Test
    public void bandLinkIsStoredReadAndRemoved() throws Exception {
        DBDispositivos db = new DBDispositivos(context);
        db.crear(3, "AA:BB:CC:00:11:22");
        assertEquals("AA:BB:CC:00:11:22", db.leer(3, pet(3)).getDispositivo().getDeviceAdress());
        // A pet with no stored address gets no device.
        assertNull(db.leer(4, pet(4)).getDispositivo());

        // by address: LIKE matches letters in any case
        db.eliminar("aa:bb:cc:00:11:22");
        assertNull(db.leer(3, pet(3)).getDispositivo());

        // This time the link is removed through the pet-id overload of eliminar.
        db.crear(3, "AA:BB:CC:00:11:33");
        db.eliminar(3);
        assertNull(db.leer(3, pet(3)).getDispositivo());
    }

    @Test
    public void readingsAreStoredUnderThePetSynchronisedAndEmptied() throws Exception {
        LecturaSincro l1 = new LecturaSincro();
        l1.setTimestamp(1780000000L);
        l1.setRawKind(80);
        l1.setRawIntensity(40);
        l1.setSteps(12);
        l1.setIdmascota(99);
        LecturaSincro l2 = new LecturaSincro();
        l2.setTimestamp(1780000060L);
        l2.setSteps(3);

        DBLecturas db = new DBLecturas(context);
        // Readings are stored under pet 5: the read-back check expects idmascota 5, not the 99 set
        // on l1.
        db.crear(new ArrayList<>(Arrays.asList(l1, l2)), pet(5));

        ArrayList<LecturaSincro> l = db.selecAll();
        assertEquals(2, l.size());
        // Readings come back in insertion order.
        assertEquals(1780000000, l.get(0).getTimestamp());
        assertEquals(80, l.get(0).getRawKind());
        assertEquals(40, l.get(0).getRawIntensity());
        assertEquals(12, l.get(0).getSteps());
        assertEquals(5, l.get(0).getIdmascota());
        // getFecha turns the timestamp in seconds into a Date: 1780000060 s becomes 1780000060000
        // ms.
        assertEquals(new Date(1780000060000L), l.get(1).getFecha());

        db.eliminarAll();
        assertEquals(0, db.selecAll().size());
    }
}
