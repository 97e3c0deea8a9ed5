/*
 * Runs the start-up, sign-in and registration screens under Robolectric, using helpers inherited
 * from ConServidor to create users and pets and to read the next screen and snack messages. Each
 * test checks which activity a step leads to and which user ends up stored both in the preferences
 * (read back through new Usuario(app)) and in Global.usuario.
 */
package com.welvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;

import com.welvatec.activities.AddPetActivity;
import com.welvatec.activities.LoginActivity;
import com.welvatec.activities.PetsActivity;
import com.welvatec.activities.RegisterActivity;
import com.welvatec.activities.SplashActivity;
import com.welvatec.api.ApiServer;
import com.welvatec.models.Usuario;
import com.welvatec.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start-up, sign in, register. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ConServidor {

    /**
     * Builds and sets up a fresh SplashActivity each call, so every call re-runs the start-up
     * routing against the current stored user and pets.
     */
    private String splash() {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(s);
    }

    @Test
    public void startUpRoutesToLoginAddPetOrPets() {
        assertEquals(LoginActivity.class.getName(), splash());
        // The breed list is checked through until, not read at once; it must hold eight breeds,
        // the second being Labrador Retriever.
        until(() -> Global.categorias != null && Global.categorias.size() == 8);
        assertEquals("Labrador Retriever", Global.categorias.get(1).getDescripcion());

        // With a signed-in user and no pet, start-up leads to AddPetActivity; once a pet exists it
        // leads to PetsActivity.
        usuario("ana@correo.es");
        assertEquals(AddPetActivity.class.getName(), splash());

        mascota("Toby");
        assertEquals(PetsActivity.class.getName(), splash());
    }

    @Test
    public void signInChecksPasswordStoresUserAndLinksToRegister() {
        Usuario u = usuario("ana@correo.es");
        // The account stays on the server, but saving an empty Usuario removes the stored user and
        // Global.usuario is reset, so the login screen starts signed out.
        new Usuario().save(app);
        Global.usuario = new Usuario();

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txemail)).setText("ana@correo.es");
        ((EditText) a.findViewById(R.id.txpass)).setText("otra");
        a.findViewById(R.id.btlogin).performClick();
        until(() -> snacks(a).contains("Contraseña incorrecta"));
        // A wrong password must leave no user stored.
        assertNull(new Usuario(app).getId());

        ((EditText) a.findViewById(R.id.txpass)).setText("secreta");
        a.findViewById(R.id.btlogin).performClick();
        // A right password returns to the splash screen, with the same id stored in the
        // preferences and in Global.usuario.
        assertEquals(SplashActivity.class.getName(), next(a));
        assertEquals(u.getId(), new Usuario(app).getId());
        assertEquals(u.getId(), Global.usuario.getId());

        a.findViewById(R.id.txregistro).performClick();
        assertEquals(RegisterActivity.class.getName(), next(a));
    }

    @Test
    public void registerNeedsLegalBoxAndFieldsThenGoesToAddPet() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txsurname)).setText("Gil");
        ((EditText) a.findViewById(R.id.txemail)).setText("ana@correo.es");
        ((EditText) a.findViewById(R.id.txpass)).setText("secreta");
        // The legal box is checked before the fields: with the name still empty, the first message
        // is about the box, and only after ticking it does the missing name appear.
        a.findViewById(R.id.btregister).performClick();
        until(() -> snacks(a).contains("Debe aceptar el aviso legal y condiciones de uso"));

        ((CheckBox) a.findViewById(R.id.checkprivacidad)).setChecked(true);
        a.findViewById(R.id.btregister).performClick();
        until(() -> snacks(a).contains("Falta el campo nombre"));

        ((EditText) a.findViewById(R.id.txname)).setText("Ana");
        a.findViewById(R.id.btregister).performClick();
        assertEquals(AddPetActivity.class.getName(), next(a));
        Usuario guardado = new Usuario(app);
        assertEquals("ana@correo.es", guardado.getEmail());
        assertEquals(Global.usuario.getId(), guardado.getId());
        // Registration must also create the server account, so the new email and password can sign
        // in.
        assertNotNull(ApiServer.login(app, "ana@correo.es", "secreta"));
    }
}
