/*
 * Drives the band screens under Robolectric against StubServer (through ConServidor) and StubBand.
 * The flows covered are finding and bonding a band from the pet list, automatic sync on the pet
 * home screen, the band detail screen's find, sync, record and unlink buttons, the vibration
 * screen and the device test screen. Helpers register a BluetoothDevice both in StubBand and on
 * the shadow adapter (banda), optionally mark it bonded (enlazada), and attach the device
 * manager's GBDevice to a Pet (conBanda) so screens reading Global.petselec find it. The screens
 * share state through Global statics, so radio() resets them, and tests wait out background work
 * with until() or idle() before asserting.
 */
package com.welvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvatec.activities.DevicesActivity;
import com.welvatec.activities.PaseoInicialActivity;
import com.welvatec.activities.PetDetailActivity;
import com.welvatec.activities.PetOptionsActivity;
import com.welvatec.activities.PetsActivity;
import com.welvatec.activities.TestDeviceActivity;
import com.welvatec.apidevices.GBApplication;
import com.welvatec.apidevices.activities.VibrationActivity;
import com.welvatec.apidevices.impl.GBDevice;
import com.welvatec.band.StubBand;
import com.welvatec.db.DBDispositivos;
import com.welvatec.models.Device;
import com.welvatec.models.LecturaSincro;
import com.welvatec.models.Pet;
import com.welvatec.utils.Global;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Link a band, pet home auto sync, band detail, vibration, band test screen. */
@RunWith(RobolectricTestRunner.class)
public class BandTest extends ConServidor {

    /**
     * Address of the main band in most tests; StubBand, the shadow adapter, the local link table
     * and the assertions all key on it.
     */
    static final String MAC = "C8:0F:10:00:00:01";
    /**
     * Default adapter, fetched again in each test's setup so its shadow state (enabled, bonded
     * set) starts from that test.
     */
    BluetoothAdapter bt;

    @Before
    public void radio() {
        bt = BluetoothAdapter.getDefaultAdapter();
        // The adapter reports itself enabled; linkBandFromPetList then expects discovery to be
        // running as soon as DevicesActivity is set up.
        shadowOf(bt).setEnabled(true);
        // Static fields keep whatever an earlier test left in them, so every flag and selection
        // the band screens read is put back to a known value here.
        Global.importandolecturas = false;
        Global.ultimaslecturas = null;
        Global.midispositivo = null;
        Global.miband = null;
        Global.isvibra = false;
        Global.cancelimport = false;
        Global.databaselocked = false;
        Global.petaenlazar = null;
    }

    /** The app's local broadcasts outlive a test's application: the next test starts afresh. */
    @After
    public void sinEmisora() {
        // Nulling the static singleton makes the next LocalBroadcastManager.getInstance build a
        // fresh manager on the current application, without receivers registered by an earlier
        // test's activities.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** A band set up in the stand-in, with the name Android sees for it. */
    BluetoothDevice banda(String mac, String nombre, int bateria) {
        // The band is recorded in StubBand under its address with name and battery; a later
        // StubBand.remove makes the same bonded address an absent band.
        StubBand.put(mac, nombre, bateria);
        BluetoothDevice d = bt.getRemoteDevice(mac);
        // The name is set on the shadow device, which is what discovery rows and detail labels
        // show.
        shadowOf(d).setName(nombre);
        return d;
    }

    /** Android has it bonded. */
    BluetoothDevice enlazada(String mac, String nombre, int bateria) {
        BluetoothDevice d = banda(mac, nombre, bateria);
        // setBondedDevices replaces the whole set, so calling enlazada twice leaves only the
        // second device bonded.
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bt).setBondedDevices(new HashSet<>(Collections.singleton(d)));
        return d;
    }

    /** The pet with its stored link and the known device, as the pet list leaves it in Global.petselec. */
    Pet conBanda(Pet p, String mac) {
        // A fresh Device with only the address; the loop then adds the device manager's GBDevice
        // for that address, and if none matches the Device keeps no GBDevice.
        Device d = new Device();
        d.setDeviceAdress(mac);
        for (GBDevice g : ((GBApplication) app).getDeviceManager().getDevices())
            if (g.getAddress().equals(mac)) d.setGbdevice(g);
        p.setDispositivo(d);
        return p;
    }

    /**
     * Casts the found view to TextView, so the id must exist in v and belong to a text view.
     */
    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of type c, v itself included, or null; it
     * finds the dialog's EditText without knowing its id.
     */
    static <T extends View> T buscar(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = buscar(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }

    /**
     * Runs the tasks already queued on the main looper without sleeping; unlike until() it does
     * not wait for background threads to post results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkBandFromPetList() {
        usuario("ana@correo.es");
        Pet toby = mascota("Toby");
        PetsActivity pets = Robolectric.buildActivity(PetsActivity.class).setup().get();
        ListView lp = pets.findViewById(R.id.lista);
        // The pet list loads from the server in the background, so the test waits for its one row
        // before tapping.
        until(() -> lp.getAdapter().getCount() == 1);
        lp.getAdapter().getView(0, null, lp).findViewById(R.id.btenlazar).performClick();
        // next() only reports the started intent; Robolectric does not create that activity, so
        // the test builds DevicesActivity itself.
        assertEquals(DevicesActivity.class.getName(), next(pets));

        DevicesActivity a = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        assertTrue(bt.isDiscovering());
        // Three finds: two named bands known to StubBand, and a third device known only to the
        // adapter with a headset name; only the first broadcast carries an RSSI.
        BluetoothDevice mi = banda(MAC, "MI1A", 80);
        BluetoothDevice otra = banda("C8:0F:10:00:00:02", "MI Band 2", 60);
        BluetoothDevice cascos = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(cascos).setName("Auriculares");
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, mi)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, cascos)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, otra));
        idle();
        // All three finds are kept in Global.ldiscovered, yet the list shows 2 rows: the device
        // not set up as a band is left out.
        assertEquals(3, Global.ldiscovered.size());
        ListView l = a.findViewById(R.id.lista);
        assertEquals(2, l.getAdapter().getCount());
        View fila = l.getAdapter().getView(0, null, l);
        // The row joins the name with the RSSI, "-60" giving "MI1A (-60 dBm)"; the second band,
        // sent without RSSI, shows its bare name.
        assertEquals("MI1A (-60 dBm)", texto(fila, R.id.txnombre));
        assertEquals(MAC, texto(fila, R.id.txaddress));
        assertEquals("MI Band 2", texto(l.getAdapter().getView(1, null, l), R.id.txnombre));

        // createBond on this device now reports success, but the bond only completes with the
        // broadcast below.
        shadowOf(mi).setCreatedBond(true);
        shadowOf(l).performItemClick(0);
        assertFalse(bt.isDiscovering());
        assertEquals("Enlazando con MI1A...", texto(a.getWindow().getDecorView(), R.id.txestado));
        // Bond state and bonded set change before the broadcast, so anything the screen reads back
        // from the adapter already shows the bond.
        shadowOf(mi).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bt).setBondedDevices(new HashSet<>(Collections.singleton(mi)));
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, mi)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        idle();
        // A completed bond closes the screen; the checks below read the link from the local table,
        // the device manager and the pet list.
        assertTrue(a.isFinishing());

        Pet guardada = new DBDispositivos(app).leer(toby.getCodigo(), new Pet(new JSONObject()));
        assertEquals(MAC, guardada.getDispositivo().getDeviceAdress());
        List<GBDevice> conocidas = ((GBApplication) app).getDeviceManager().getDevices();
        assertEquals(MAC, conocidas.get(0).getAddress());
        // The pet list adapter built before linking is asked for its row again; the link button is
        // now hidden for the linked pet.
        fila = lp.getAdapter().getView(0, null, lp);
        assertEquals(View.GONE, fila.findViewById(R.id.btenlazar).getVisibility());
        assertEquals(MAC, Global.lpets.get(0).getDispositivo().getDeviceAdress());
    }

    @Test
    public void bondRefusedLinksNothing() {
        usuario("ana@correo.es");
        // Sets the pet to link directly, as the pet list's link button would.
        Global.petaenlazar = mascota("Toby");
        DevicesActivity a = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        BluetoothDevice mi = banda(MAC, "MI1A", 80);
        shadowOf(mi).setCreatedBond(true);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, mi));
        idle();
        shadowOf((ListView) a.findViewById(R.id.lista)).performItemClick(0);
        // Android reports the bond as failed instead of completed.
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, mi)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        idle();
        // Exactly one snackbar, carrying the failure message, and the screen stays open with no
        // device stored for the pet.
        assertEquals(Collections.singletonList("No se ha podido enlazar con MI1A"), snacks(a));
        assertFalse(a.isFinishing());
        assertNull(Global.petaenlazar.getDispositivo());
        assertNull(new DBDispositivos(app).leer(Global.petaenlazar.getCodigo(), new Pet(new JSONObject())).getDispositivo());
    }

    @Test
    public void petHomeSyncsBandAndUploads() throws Exception {
        usuario("ana@correo.es");
        Pet toby = mascota("Toby");
        enlazada(MAC, "MI1A", 80);
        StubBand b = StubBand.get(MAC);
        // Two readings waiting on the band; the fourth argument comes back in the upload as
        // "steps", as the assertion on index 1 shows.
        b.record(1700000000, 1, 30, 12);
        b.record(1700000060, 3, 90, 40);
        // The link is written straight to the local table, so the pet list attaches the band
        // without a bonding step.
        new DBDispositivos(app).crear(toby.getCodigo(), MAC);
        PetsActivity pets = Robolectric.buildActivity(PetsActivity.class).setup().get();
        ListView lp = pets.findViewById(R.id.lista);
        // Waits until the list has loaded and the first pet's device carries a GBDevice, so the
        // home screen opens with a connectable band.
        until(() -> Global.lpets != null && Global.lpets.get(0).getDispositivo().getGbdevice() != null);
        lp.getAdapter().getView(0, null, lp).performClick();
        assertEquals(PetOptionsActivity.class.getName(), next(pets));

        Global.ultimaslecturas = new ArrayList<>(Collections.singletonList(new LecturaSincro())); // an earlier sync's, sent then
        ActivityController<PetOptionsActivity> primera = Robolectric.buildActivity(PetOptionsActivity.class).setup();
        until(() -> snacks(primera.get()).contains("Datos sincronizados"));
        // Left and opened again: the new screen runs the next sync, the one left behind none.
        primera.pause().stop().destroy();
        // A third reading, recorded after the first screen has synced and been destroyed.
        b.record(1700000120, 1, 20, 5);
        PetOptionsActivity o = Robolectric.buildActivity(PetOptionsActivity.class).setup().get();
        until(() -> snacks(o).contains("Datos sincronizados"));
        // 2 readings from the first sync plus 1 from the second makes 3: nothing was sent twice
        // and the destroyed screen added nothing.
        assertEquals(3, server.readings(toby.getCodigo()).size());
        List<JSONObject> r = server.readings(toby.getCodigo());
        // Uploads keep recording order: index 1 is the second reading, timestamp 1700000060 with
        // 40 steps.
        assertEquals(1700000060, r.get(1).getInt("timestamp"));
        assertEquals(40, r.get(1).getInt("steps"));
        // Every reading was taken off the band.
        assertEquals(0, b.pending());
        assertEquals(View.GONE, o.findViewById(R.id.viewprogress).getVisibility());
        assertEquals(GBDevice.State.INITIALIZED, Global.petselec.getDispositivo().getGbdevice().getState());
    }

    @Test
    public void petHomeKeepsLookingForAbsentBand() {
        usuario("ana@correo.es");
        Pet toby = mascota("Toby");
        enlazada(MAC, "MI1A", 80);
        // The band stays bonded on Android and known to the device manager but is gone from
        // StubBand, so connecting cannot succeed.
        StubBand.remove(MAC);
        Global.petselec = conBanda(toby, MAC);
        PetOptionsActivity o = Robolectric.buildActivity(PetOptionsActivity.class).setup().get();
        until(() -> "Buscando dispositivo...".equals(texto(o.getWindow().getDecorView(), R.id.txprogress)));
        assertEquals(GBDevice.State.NOT_CONNECTED, toby.getDispositivo().getGbdevice().getState());
        // Advances the main looper clock by a little over a minute; only after that does the
        // screen give up and show the not-found snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(Collections.singletonList("No se ha encontrado el dispositivo"), snacks(o));
        assertTrue(server.readings(toby.getCodigo()).isEmpty());
    }

    @Test
    public void petDetailConnectsFindsSyncsRecordsAndUnlinks() throws Exception {
        usuario("ana@correo.es");
        Pet toby = mascota("Toby");
        // Battery 73 comes back on the detail screen as "Bateria: 73 %".
        BluetoothDevice mi = enlazada(MAC, "MI1A", 73);
        StubBand b = StubBand.get(MAC);
        b.record(1700000000, 1, 30, 12);
        b.record(1700000060, 3, 90, 40);
        new DBDispositivos(app).crear(toby.getCodigo(), MAC);
        Global.petselec = conBanda(toby, MAC);
        // Leaving the screen lets go of the band: nothing left behind connects it again.
        ActivityController<PetDetailActivity> dejada = Robolectric.buildActivity(PetDetailActivity.class).setup();
        // The first screen must reach INITIALIZED before it is destroyed, so the later
        // NOT_CONNECTED proves that leaving released the band.
        until(() -> toby.getDispositivo().getGbdevice().getState() == GBDevice.State.INITIALIZED);
        dejada.pause().stop().destroy();
        // Lets the disconnect queued by destroy run before the state is checked.
        idle();
        assertEquals(GBDevice.State.NOT_CONNECTED, toby.getDispositivo().getGbdevice().getState());
        PetDetailActivity a = Robolectric.buildActivity(PetDetailActivity.class).setup().get();
        View v = a.getWindow().getDecorView();
        // The device label joins name, address and state; both labels fill in asynchronously,
        // hence until().
        until(() -> texto(v, R.id.txdevice).equals("MI1A - " + MAC + " INITIALIZED") && texto(v, R.id.txbateria).equals("Bateria: 73 %"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txbateria).getVisibility());

        // The find button toggles: the first click starts finding on the band, relabels the button
        // "Parar" and disables sync; the second click stops it.
        a.findViewById(R.id.btbuscar).performClick();
        idle();
        assertTrue(b.isFinding());
        assertEquals("Parar", texto(v, R.id.btbuscar));
        assertFalse(a.findViewById(R.id.btsincro).isEnabled());
        a.findViewById(R.id.btbuscar).performClick();
        idle();
        assertFalse(b.isFinding());

        a.findViewById(R.id.btsincro).performClick();
        until(() -> snacks(a).contains("Se han sincronizado los datos correctamente"));
        assertEquals(2, server.readings(toby.getCodigo()).size());
        ListView l = a.findViewById(R.id.lista);
        assertEquals(2, l.getAdapter().getCount());
        // The list row for the second reading shows its 40 steps.
        assertEquals("40", texto(l.getAdapter().getView(1, null, l), R.id.txpasos));

        // Recording asks for an activity name in a dialog; the EditText is found by type inside
        // the dialog's view tree.
        a.findViewById(R.id.btactividad).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        buscar(d.getWindow().getDecorView(), EditText.class).setText("Correr");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("PARAR Correr", texto(v, R.id.btactividad));
        // A second click opens a confirmation whose positive button stops recording and uploads
        // the walk under the name typed.
        a.findViewById(R.id.btactividad).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        until(() -> server.walks(toby.getCodigo()).size() == 1);
        assertEquals("Correr", server.walks(toby.getCodigo()).get(0).getString("type"));

        // The GBDevice is kept now because unlinking clears the pet's device, leaving no path to
        // it afterwards.
        GBDevice g = toby.getDispositivo().getGbdevice();
        a.findViewById(R.id.btdesconectar).performClick();
        // Android drops the bond after the click but before the queued work runs, as it would
        // while unlinking.
        shadowOf(mi).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(bt).setBondedDevices(new HashSet<>());
        idle();
        assertEquals("Desconectando...", ShadowToast.getTextOfLatestToast());
        assertEquals(GBDevice.State.NOT_CONNECTED, g.getState());
        assertNull(Global.miband);
        assertNull(toby.getDispositivo());
        assertNull(new DBDispositivos(app).leer(toby.getCodigo(), new Pet(new JSONObject())).getDispositivo());
        assertEquals(View.GONE, a.findViewById(R.id.viewenlazado).getVisibility());
        assertFalse(a.findViewById(R.id.btdesconectar).isEnabled());
        // After unlinking the device manager knows no device at all.
        assertTrue(((GBApplication) app).getDeviceManager().getDevices().isEmpty());

        // The sent activity is no longer running: not restored, and "Paseo" starts a new walk.
        View otra = Robolectric.buildActivity(PetDetailActivity.class).setup().get().getWindow().getDecorView();
        // A new detail screen shows the record button's idle label instead of the finished walk.
        assertEquals("GRABAR ACTIVIDAD", texto(otra, R.id.btactividad));
        PetOptionsActivity o = Robolectric.buildActivity(PetOptionsActivity.class).setup().get();
        o.findViewById(R.id.viewpaseo).performClick();
        assertEquals(PaseoInicialActivity.class.getName(), next(o));
    }

    @Test
    public void vibrationScreenSetsStrength() {
        usuario("ana@correo.es");
        // With this band name the detail screen's find button opens the vibration screen instead
        // of making the band ring.
        enlazada(MAC, "Vibratissimo", 90);
        Global.petselec = conBanda(mascota("Toby"), MAC);
        PetDetailActivity a = Robolectric.buildActivity(PetDetailActivity.class).setup().get();
        // Waits for the connection, then idles so its follow-up tasks have run before the button
        // is tapped.
        until(() -> Global.petselec.getDispositivo().getGbdevice().isConnected());
        idle();
        a.findViewById(R.id.btbuscar).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VibrationActivity.class.getName(), i.getComponent().getClassName());

        // The vibration screen is built from the exact intent the detail screen sent, extras
        // included.
        VibrationActivity va = Robolectric.buildActivity(VibrationActivity.class, i).setup().get();
        ((SeekBar) va.findViewById(R.id.seekvibracion)).setProgress(120);
        idle();
        // Moving the seek bar to 120 sets the band's vibration to 120 and the label to
        // "Intensidad: 120", without starting a find.
        assertEquals(120, StubBand.get(MAC).getVibration());
        assertEquals("Intensidad: 120", texto(va.getWindow().getDecorView(), R.id.txnivel));
        assertFalse(StubBand.get(MAC).isFinding());
    }

    @Test
    public void testScreenConnectsVibratesReadsAndSyncs() {
        // No user or pet is set up; the test screen takes its device from the bonded set and puts
        // it in Global.midispositivo.
        enlazada(MAC, "MI1A", 55);
        StubBand.get(MAC).record(1700000000, 1, 30, 12);
        TestDeviceActivity a = Robolectric.buildActivity(TestDeviceActivity.class).setup().get();
        assertEquals(MAC, Global.midispositivo.getAddress());
        // The disconnect button toggles: on a disconnected band its first click connects.
        a.findViewById(R.id.btdesconectar).performClick();
        idle();
        assertTrue(Global.midispositivo.isConnected());
        a.findViewById(R.id.btbateria).performClick();
        assertEquals("55%", ShadowToast.getTextOfLatestToast());
        // The vibrate button toggles finding on the band, on with the first click and off with the
        // second.
        a.findViewById(R.id.btvibrar).performClick();
        idle();
        assertTrue(StubBand.get(MAC).isFinding());
        a.findViewById(R.id.btvibrar).performClick();
        idle();
        assertFalse(StubBand.get(MAC).isFinding());

        a.findViewById(R.id.btsincronizar).performClick();
        // The toast lists the synced reading; its 12 steps come from the record call above.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Pasos: 12"));
        assertEquals(1, Global.ultimaslecturas.size());

        // A second click on the same button disconnects and clears Global.miband.
        a.findViewById(R.id.btdesconectar).performClick();
        idle();
        assertEquals(GBDevice.State.NOT_CONNECTED, Global.midispositivo.getState());
        assertNull(Global.miband);
    }

    @Test
    public void absentBandDoesNotConnectAndSyncEndsEmpty() {
        enlazada(MAC, "MI1A", 55);
        // Bonded on Android but absent from StubBand, so the connect attempt below fails.
        StubBand.remove(MAC);
        TestDeviceActivity a = Robolectric.buildActivity(TestDeviceActivity.class).setup().get();
        a.findViewById(R.id.btdesconectar).performClick();
        idle();
        assertEquals(GBDevice.State.NOT_CONNECTED, Global.midispositivo.getState());
        assertNull(Global.miband);
        a.findViewById(R.id.btsincronizar).performClick();
        // A sync with no band ends with the import flag cleared and its progress dialog dismissed,
        // leaving an empty reading list.
        until(() -> !Global.importandolecturas && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Global.ultimaslecturas.isEmpty());

        // The band returns with battery 40, and starting the device service connects it again.
        StubBand.put(MAC, "MI1A", 40);
        GBApplication.deviceService().start();
        idle();
        assertTrue(Global.midispositivo.isConnected());
        // 40 rather than the earlier 55 shows the level was read from the band after reconnecting.
        assertEquals(40, Global.midispositivo.getBatteryLevel());
    }
}
