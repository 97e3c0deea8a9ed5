/*
 * Covers creating a pet through AddPetActivity, the pet list with its menu, and editing a pet from
 * the pet menu. Form input goes through the real widgets: the date dialog, the gender and breed
 * spinners, and a photo delivered as an activity result and read through the shadow content
 * resolver. Results are checked both on StubServer's stored pet and on what the app keeps in
 * Global.petselec or reads back from the server.
 */
package com.welvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvatec.activities.AddPetActivity;
import com.welvatec.activities.EditPetActivity;
import com.welvatec.activities.PetOptionsActivity;
import com.welvatec.activities.PetsActivity;
import com.welvatec.activities.SplashActivity;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Pet;
import com.welvatec.models.Usuario;
import com.welvatec.utils.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/** Add a pet, pet list and log out, edit a pet. */
@RunWith(RobolectricTestRunner.class)
public class PetTest extends ConServidor {

    /**
     * Native graphics makes Bitmap.compress produce real PNG bytes for the uploaded photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addPetWithDateGenderBreedAndPhoto() throws Exception {
        usuario("ana@correo.es");
        // Categories are loaded before the screen is built so the breed spinner has entries to
        // select.
        Global.categorias = ApiServer.getCategorias(app);
        AddPetActivity a = Robolectric.buildActivity(AddPetActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txname)).setText("Toby");

        a.findViewById(R.id.txfecha).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.picker)).updateDate(2015, 2, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) a.findViewById(R.id.spinnergender)).setSelection(1);
        ((Spinner) a.findViewById(R.id.spinnerrace)).setSelection(2);

        // Tapping the image starts a pick from the media store; the test answers it below instead
        // of running a picker.
        a.findViewById(R.id.imagen).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A 40 by 30 red image encoded as PNG is what the content resolver returns for the chosen
        // uri.
        Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picked uri as the pick's result, so the screen reads the photo from it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        a.findViewById(R.id.btadd).performClick();
        assertEquals(PetsActivity.class.getName(), next(a));
        List<Pet> pets = ApiServer.getPets(app);
        assertEquals(1, pets.size());
        JSONObject p = server.pet(pets.get(0).getCodigo());
        assertEquals("Toby", p.getString("name"));
        assertEquals("2015-03-05", p.getString("birthdate"));
        assertEquals(1, p.getInt("gender"));
        assertEquals("Labrador Retriever", p.getJSONObject("breed").getString("name"));
        assertFalse(p.getString("image").isEmpty());
        // The pet's image URL is the server URL plus "files/" plus the stored image name.
        assertEquals(server.url() + "files/" + p.getString("image"), pets.get(0).getImagen());
    }

    @Test
    public void petListShowsPetsAndMenuAddsOrLogsOut() {
        usuario("ana@correo.es");
        mascota("Toby");
        PetsActivity a = Robolectric.buildActivity(PetsActivity.class).setup().get();
        ListView lista = a.findViewById(R.id.lista);
        until(() -> lista.getAdapter().getCount() == 1);
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Toby", ((TextView) fila.findViewById(R.id.txnombre)).getText().toString());
        // The second line joins breed and gender of the pet created in mascota().
        assertEquals("Labrador Retriever / Macho", ((TextView) fila.findViewById(R.id.txdatos)).getText().toString());
        assertEquals("Version: 1.0\nBuild: 1", ((TextView) a.findViewById(R.id.lbversion)).getText().toString());

        shadowOf(a).clickMenuItem(R.id.action_add_mascota);
        assertEquals(AddPetActivity.class.getName(), next(a));
        shadowOf(a).clickMenuItem(R.id.action_logout);
        // Logging out opens the splash screen and leaves no stored user id.
        assertEquals(SplashActivity.class.getName(), next(a));
        assertEquals(null, new Usuario(app).getId());
    }

    @Test
    public void editPetFromPetMenuChangesServerAndSelectedPet() throws Exception {
        usuario("ana@correo.es");
        Global.categorias = ApiServer.getCategorias(app);
        Global.petselec = mascota("Toby");
        PetOptionsActivity o = Robolectric.buildActivity(PetOptionsActivity.class).setup().get();
        shadowOf(o).clickMenuItem(R.id.action_edit_mascota);
        assertEquals(EditPetActivity.class.getName(), next(o));

        EditPetActivity a = Robolectric.buildActivity(EditPetActivity.class).setup().get();
        EditText nombre = a.findViewById(R.id.txname);
        Spinner genero = a.findViewById(R.id.spinnergender), raza = a.findViewById(R.id.spinnerrace);
        assertEquals("Toby", nombre.getText().toString());
        // The edit form opens filled from Global.petselec: gender position 1 and breed position 2.
        assertEquals(1, genero.getSelectedItemPosition());
        assertEquals(2, raza.getSelectedItemPosition());

        nombre.setText("Rex");
        genero.setSelection(2);
        raza.setSelection(3);
        a.findViewById(R.id.btadd).performClick();
        // Saving runs in the background; the screen closes when the server has answered.
        until(a::isFinishing);
        JSONObject p = server.pet(Global.petselec.getCodigo());
        assertEquals("Rex", p.getString("name"));
        // The birth date was not touched and keeps its stored value.
        assertEquals("2015-03-05", p.getString("birthdate"));
        assertEquals(2, p.getInt("gender"));
        assertEquals("Pastor Alemán", p.getJSONObject("breed").getString("name"));
        // The selected pet in memory carries the new name and breed too.
        assertEquals("Rex", Global.petselec.getNombre());
        assertEquals("Pastor Alemán", Global.petselec.getRaza());
    }
}
