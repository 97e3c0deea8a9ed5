package com.welvatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.welvatec.models.Comportamiento;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Helpers shared by the screens: connection check, image encoding and scaling, the app's
 * preferences, time labels and the behaviour lists.
 */
public class Utils {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The bitmap as a JPEG, base64 encoded.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Shrinks the bitmap, keeping its proportions, so that its longer side is maxImageSize; a
     * bitmap already within that size is returned as it is.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        if (ratio >= 1)
            return realImage;
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Decodes the image at the uri, subsampled by powers of two while both sides stay above
     * requiredSize.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int requiredSize) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, bounds);

        int width = bounds.outWidth;
        int height = bounds.outHeight;
        int scale = 1;
        while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
    }

    /**
     * The app's own preferences.
     */
    public static SharedPreferences getPrefereces(Context context) {
        return context.getSharedPreferences("welvatec", Context.MODE_PRIVATE);
    }

    /**
     * Time elapsed from inicio (seconds since the epoch) until now: "mm:ss" under an hour,
     * "HH:mm:ss" from an hour on.
     */
    public static String timetoTimestamp(long inicio) {
        long segundos = System.currentTimeMillis() / 1000 - inicio;
        long horas = segundos / 3600;
        long minutos = (segundos % 3600) / 60;
        long resto = segundos % 60;
        if (horas > 0)
            return String.format("%02d:%02d:%02d", horas, minutos, resto);
        return String.format("%02d:%02d", minutos, resto);
    }

    /**
     * A duration in seconds as "HH:mm:ss"; fractions of a second are dropped.
     */
    public static String timetoString(double tiempo) {
        long segundos = (long) tiempo;
        return String.format("%02d:%02d:%02d", segundos / 3600, (segundos % 3600) / 60, segundos % 60);
    }

    // Behaviour lists: the category is the number PetOptionsActivity gives each tile (1 mood,
    // 2 feeding, 3 hydration, 4 urine, 5 faeces); codes count from 1 within a category.

    public static ArrayList<Comportamiento> getValuesAnimo() {
        return lista(1, "Alegre", "Tranquilo", "Juguetón", "Nervioso", "Triste", "Agresivo", "Decaído");
    }

    public static ArrayList<Comportamiento> getValuesAlimentacion() {
        return lista(2, "Come con normalidad", "Come poco", "No come", "Come en exceso", "Vomita");
    }

    public static ArrayList<Comportamiento> getValuesHidrata() {
        return lista(3, "Bebe con normalidad", "Bebe poco", "No bebe", "Bebe en exceso");
    }

    public static ArrayList<Comportamiento> getValuesOrina() {
        return lista(4, "Normal", "Frecuente", "Escasa", "Con sangre", "Fuera de su sitio");
    }

    public static ArrayList<Comportamiento> getValuesHeces() {
        return lista(5, "Normales", "Blandas", "Diarrea", "Duras", "Con sangre", "No hace");
    }

    private static ArrayList<Comportamiento> lista(int categoria, String... descripciones) {
        ArrayList<Comportamiento> l = new ArrayList<>();
        for (int i = 0; i < descripciones.length; i++) {
            l.add(new Comportamiento(categoria, i + 1, descripciones[i]));
        }
        return l;
    }
}
