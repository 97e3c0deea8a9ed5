/*
 * Sends a behaviour entry and assigns a clinic to a pet, driving PetOptions2Activity and
 * ClinicsActivity against StubServer and checking what the server recorded. Each test registers a
 * user, creates a pet through the app's API call and puts it in Global.petselec, where both
 * screens read the selected pet.
 */
package com.welvatec;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.welvatec.activities.ClinicDetailActivity;
import com.welvatec.activities.ClinicsActivity;
import com.welvatec.activities.PetOptions2Activity;
import com.welvatec.models.Comportamiento;
import com.welvatec.models.Pet;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Behaviour log, clinic assignment. */
@RunWith(RobolectricTestRunner.class)
public class PetCareTest extends ConServidor {

    @Test
    public void tappedBehaviourReachesServer() throws Exception {
        usuario("ana@correo.es");
        Pet pet = Global.petselec = mascota("Toby");
        // The extras "codigo" 2 and "des" select the category list the screen shows.
        Intent i = new Intent(app, PetOptions2Activity.class).putExtra("codigo", 2).putExtra("des", "Alimentación");
        PetOptions2Activity a = Robolectric.buildActivity(PetOptions2Activity.class, i).setup().get();
        ListView lista = a.findViewById(R.id.lista);
        // Tapping row 1 sends that row's behaviour for the selected pet.
        lista.getAdapter().getView(1, null, lista).performClick();
        until(() -> snacks(a).contains("Se ha enviado el estado correctamente"));

        // The expected values come from the same list at the same index 1, so the rows follow that
        // list's order.
        Comportamiento c = Utils.getValuesAlimentacion().get(1);
        List<JSONObject> b = server.behaviours(pet.getCodigo());
        assertEquals(1, b.size());
        assertEquals(c.getCategoria(), b.get(0).getInt("category"));
        assertEquals(c.getCodigo(), b.get(0).getInt("code"));
    }

    @Test
    public void pickedClinicIsAssignedToPet() throws Exception {
        usuario("ana@correo.es");
        Pet pet = Global.petselec = mascota("Toby");
        ClinicsActivity a = Robolectric.buildActivity(ClinicsActivity.class).setup().get();
        ListView lista = a.findViewById(R.id.lista);
        // The clinic list loads from the server in the background; the test waits for all 3 rows.
        until(() -> lista.getAdapter().getCount() == 3);
        lista.getAdapter().getView(1, null, lista).performClick();
        a.findViewById(R.id.btaddvet).performClick();

        assertEquals(ClinicDetailActivity.class.getName(), next(a));
        // Row 1 maps to clinic code 2, stored on the server's pet and on Global.petselec alongside
        // the selected clinic's name.
        assertEquals(2, server.pet(pet.getCodigo()).getInt("clinic"));
        assertEquals(2, Global.petselec.getCodclinica());
        assertEquals("Hospital Veterinario del Puerto", Global.clinicasel.getName());
    }
}
