/*
 * Checks that RoundedImage keeps the bitmap it is given and draws it clipped to a circle inside
 * the view, with native graphics so that pixels can be read back.
 */
package com.welvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageTest {

    @Test
    public void bitmapIsDrawnInsideACircleAndKeptAsSet() {
        Bitmap foto = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.BLUE);
        RoundedImage imagen = new RoundedImage(RuntimeEnvironment.getApplication());
        imagen.setImageBitmap(foto);
        assertSame(foto, ((BitmapDrawable) imagen.getDrawable()).getBitmap());

        // In a 100 by 100 view the circle has radius 50 around (50, 50): points 2 px in from the
        // edge midpoints lie inside it, while (5, 5) and (95, 95) are about 64 px from the centre
        // and must stay transparent.
        imagen.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        imagen.layout(0, 0, 100, 100);
        Bitmap pantalla = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        imagen.draw(new Canvas(pantalla));

        assertEquals(Color.BLUE, pantalla.getPixel(50, 50));
        assertEquals(Color.BLUE, pantalla.getPixel(50, 2));
        assertEquals(Color.BLUE, pantalla.getPixel(2, 50));
        assertEquals(0, Color.alpha(pantalla.getPixel(5, 5)));
        assertEquals(0, Color.alpha(pantalla.getPixel(95, 95)));
    }
}
