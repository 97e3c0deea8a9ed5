/*
 * Tests Utils time formatting, photo downscaling and URI decoding, and saving and loading a
 * Usuario through the Robolectric application, with native graphics for real bitmaps.
 */
package com.welvatec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.welvatec.models.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    // A start s seconds ago, taken early in a second so that the call reads the same second.
    private static long haceSegundos(long s) {
        while (System.currentTimeMillis() % 1000 > 700) Thread.yield();
        // Waiting until at most 700 ms into a second leaves 300 ms for the call under test to read
        // the clock in the same whole second, so the elapsed value is exactly s.
        return System.currentTimeMillis() / 1000 - s;
    }

    @Test
    public void elapsedTimeGainsHoursFromAnHourOn() {
        // Elapsed time is mm:ss below an hour and hh:mm:ss from 3600 s on, and hours do not wrap
        // at 24: 26 h plus 187 s gives "26:03:07".
        assertEquals("00:05", Utils.timetoTimestamp(haceSegundos(5)));
        assertEquals("59:59", Utils.timetoTimestamp(haceSegundos(3599)));
        assertEquals("01:00:00", Utils.timetoTimestamp(haceSegundos(3600)));
        assertEquals("26:03:07", Utils.timetoTimestamp(haceSegundos(26 * 3600 + 187)));
    }

    @Test
    public void durationAlwaysHasHours() {
        // pace of 1800 s over 3 km
        assertEquals("00:10:00", Utils.timetoString(1800 / 3.0));
        // Fractional seconds are dropped: 442.9 s gives 7 min 22 s, and 7201 s gives two hours and
        // one second.
        assertEquals("00:07:22", Utils.timetoString(442.9));
        assertEquals("02:00:01", Utils.timetoString(7201));
    }

    @Test
    public void userIsStoredAndLoggingOutForgetsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved, a Usuario loaded from the context has a null id.
        assertNull(new Usuario(context).getId());

        Usuario u = new Usuario();
        u.setId("42");
        u.setNombre("Ana");
        u.setApellidos("Pérez");
        u.setEmail("ana@example.org");
        u.save(context);

        Usuario leido = new Usuario(context);
        assertEquals("42", leido.getId());
        assertEquals("Pérez", leido.getApellidos());
        assertEquals("ana@example.org", leido.getEmail());

        // Saving an empty Usuario puts the stored id and email back to null.
        new Usuario().save(context);
        assertNull(new Usuario(context).getId());
        assertNull(new Usuario(context).getEmail());
    }

    @Test
    public void photosAreShrunkToTheirLongerSideButNeverEnlarged() throws Exception {
        Bitmap ancha = Bitmap.createBitmap(2048, 1000, Bitmap.Config.ARGB_8888);
        // The longer side is scaled to 1024 with the other kept in proportion, so 2048 by 1000
        // becomes 1024 by 500; an 800 by 600 bitmap already fits and comes back as the same
        // object.
        Bitmap reducida = Utils.scaleDown(ancha, 1024, true);
        assertEquals(1024, reducida.getWidth());
        assertEquals(500, reducida.getHeight());
        Bitmap pequena = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        assertSame(pequena, Utils.scaleDown(pequena, 1024, true));

        // gallery pick: halved while both sides stay at or above the size asked for
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4096, 2100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 4096 by 2100 halves once to 2048 by 1050, since a second halving would put the height at
        // 525, under 1024.
        Bitmap leida = Utils.decodeUri(RuntimeEnvironment.getApplication(), Uri.fromFile(f), 1024);
        assertEquals(2048, leida.getWidth());
        assertEquals(1050, leida.getHeight());
    }
}
