/*
 * Each public call builds a JSON body or query string and passes it to llamar, which performs the
 * HTTP exchange and unwraps the answer; the data is then turned into models. Pets go through
 * mascota and users through entrar, which also records the signed-in user. Requests about pets and
 * readings carry that user's id from Global.usuario through usuario() and conMascota. The calls
 * block on the network, so they must run off the main thread, as the activities do with AsyncTask.
 */
package com.welvatec.api;

import android.content.Context;

import com.welvatec.R;
import com.welvatec.db.DBLecturas;
import com.welvatec.models.Actividad;
import com.welvatec.models.Categoria;
import com.welvatec.models.Clinica;
import com.welvatec.models.LecturaSincro;
import com.welvatec.models.Pet;
import com.welvatec.models.Usuario;
import com.welvatec.utils.Global;
import com.welvatec.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Calls to the app's server, whose base address is the preference "server_url". Every answer is
 * read with ApiResponse; code "200" is success, anything else puts the server's message in
 * Global.error and the call returns null, false, 0 or an empty list.
 */
public class ApiServer {

    public static String url(Context context) {
        // The stored preference overrides the resource default. Routes are appended without a
        // separator, so the base must end with "/".
        return Utils.getPrefereces(context).getString("server_url", context.getString(R.string.server_url));
    }

    /**
     * GET when body is null, else POST of the JSON body. Returns the answer's data (JSONObject,
     * JSONArray or JSONObject.NULL) or null when it failed.
     */
    private static Object llamar(Context context, String ruta, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url(context) + ruta).openConnection();
            // The connect limit is 15 s and the read limit is 30 s. A timeout throws and ends in
            // the catch below.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            // Writing a body makes HttpURLConnection send a POST. Without a body it stays a GET.
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = c.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // Status 400 and above reads the error stream, so the server's JSON message still
            // reaches ApiResponse. A null error stream is guarded in the read loop.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            c.disconnect();
            ApiResponse r = new ApiResponse(b.toString("UTF-8"));
            // Success is decided by the code inside the JSON, not by the HTTP status. An HTTP 200
            // whose code is not "200" is a failure.
            if (!"200".equals(r.getCodigo())) {
                // For example, an answer with no message and HTTP status 500 gives "Error del
                // servidor (500)".
                Global.error = r.getMensaje() != null ? r.getMensaje() : "Error del servidor (" + c.getResponseCode() + ")";
                return null;
            }
            // A success with no data returns JSONObject.NULL rather than null, so callers testing
            // != null, such as sendPaseo, see success. null always means failure.
            return r.isarray() ? r.getDataarray() : (r.getData() != null ? r.getData() : JSONObject.NULL);
        } catch (Exception e) {
            // Any exception in the exchange or in reading the answer is reported as a connection
            // failure.
            Global.error = "No se ha podido conectar con el servidor";
            return null;
        }
    }

    private static String usuario() {
        return Global.usuario == null ? null : Global.usuario.getId();
    }

    private static JSONObject conMascota(Pet pet) throws Exception {
        return new JSONObject().put("user", usuario()).put("pet", pet.getCodigo());
    }

    /** The pet as Pet reads it, its photo served by this server. */
    private static Pet mascota(Context context, JSONObject o) {
        Pet pet = new Pet(o);
        // optString gives "" when the field is missing, so a missing or empty image gives no
        // photo. A name such as "a.jpg" becomes base + "files/a.jpg".
        if (!o.optString("image").isEmpty()) pet.setImagen(url(context) + "files/" + o.optString("image"));
        else pet.setImagen(null);
        return pet;
    }

    private static Usuario entrar(Context context, String ruta, JSONObject body) {
        Object data = llamar(context, ruta, body);
        // Anything but an object, including a failure, gives null.
        if (!(data instanceof JSONObject)) return null;
        JSONObject o = (JSONObject) data;
        Usuario u = new Usuario();
        u.setId(o.optString("id"));
        u.setEmail(o.optString("email"));
        u.setNombre(o.optString("name"));
        u.setApellidos(o.optString("surname"));
        // Stored here so that later calls carry this user's id.
        Global.usuario = u;
        return u;
    }

    public static Usuario registro(Context context, String email, String pass, String nombre, String apellidos) {
        try {
            return entrar(context, "users/register", new JSONObject().put("email", email).put("password", pass)
                    .put("name", nombre).put("surname", apellidos));
        } catch (Exception e) {
            return null;
        }
    }

    public static Usuario login(Context context, String email, String pass) {
        try {
            return entrar(context, "users/login", new JSONObject().put("email", email).put("password", pass));
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList<Categoria> getCategorias(Context context) {
        ArrayList<Categoria> l = new ArrayList<>();
        Object data = llamar(context, "breeds", null);
        if (data instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) data).length(); i++) l.add(new Categoria(((JSONArray) data).optJSONObject(i)));
        return l;
    }

    public static ArrayList<Pet> getPets(Context context) {
        ArrayList<Pet> l = new ArrayList<>();
        Object data = llamar(context, "pets?user=" + usuario(), null);
        if (data instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) data).length(); i++) l.add(mascota(context, ((JSONArray) data).optJSONObject(i)));
        return l;
    }

    private static String hora(Date fecha) {
        // Gives second precision in the device's time zone, for example "2015-03-05 14:07:09".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fecha);
    }

    /** fecha as the form shows it ("5 de marzo de 2015") is sent as yyyy-MM-dd. */
    private static String dia(String fecha) {
        try {
            // "5 de marzo de 2015" becomes "5 marzo 2015", which parses in the default locale to
            // "2015-03-05". An unparsable text is sent unchanged.
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("d MMMM yyyy").parse(fecha.replace(" de ", " ")));
        } catch (Exception e) {
            return fecha;
        }
    }

    public static Pet createPet(Context context, String nombre, String imagen, int especie, int raza, int genero,
                                String fecha, int esterilizado, int peso, int altura) {
        try {
            Object data = llamar(context, "pets/create", new JSONObject().put("user", usuario()).put("name", nombre)
                    .put("image", imagen).put("species", especie).put("breed", raza).put("gender", genero)
                    .put("birthdate", dia(fecha)).put("sterilized", esterilizado).put("weight", peso).put("height", altura));
            return data instanceof JSONObject ? mascota(context, (JSONObject) data) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Name, birth date, gender and breed of the pet changed on the server; the pet as it answers. */
    public static Pet updatePet(Context context, Pet pet, String nombre, String fecha, int genero, int raza) {
        try {
            Object data = llamar(context, "pets/update", conMascota(pet).put("name", nombre)
                    .put("birthdate", dia(fecha)).put("gender", genero).put("breed", raza));
            return data instanceof JSONObject ? mascota(context, (JSONObject) data) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** codigo -1 lists every clinic, any other the one with that code. */
    public static ArrayList<Clinica> getClinicas(Context context, int codigo) {
        // Unlike getPets, a failure returns null rather than an empty list, so callers can tell
        // the two apart.
        Object data = llamar(context, "clinics?id=" + codigo, null);
        if (!(data instanceof JSONArray)) return null;
        ArrayList<Clinica> l = new ArrayList<>();
        for (int i = 0; i < ((JSONArray) data).length(); i++) l.add(new Clinica(((JSONArray) data).optJSONObject(i)));
        return l;
    }

    /** Returns the pet's clinic code as the server keeps it, 0 on failure. */
    public static int updateClinica(Context context, Pet pet, Clinica clinica) {
        try {
            Object data = llamar(context, "pets/clinic", conMascota(pet).put("clinic", clinica.getId()));
            // optInt gives 0 when the field is missing, the same value a failure gives.
            return data instanceof JSONObject ? ((JSONObject) data).optInt("clinic") : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean sendPaseo(Context context, Pet pet, String tipo, Date inicio, Date fin, String coordenadas,
                                    double distancia, String tiempo, String ritmo) {
        try {
            // Success is any non-null result from llamar, including JSONObject.NULL.
            return llamar(context, "walks", conMascota(pet).put("type", tipo).put("start", hora(inicio))
                    .put("end", hora(fin)).put("coordinates", coordenadas).put("distance", distancia)
                    .put("time", tiempo).put("pace", ritmo)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean sendBehaviour(Context context, Pet pet, int categoria, int codigo, Date fecha) {
        try {
            return llamar(context, "behaviours", conMascota(pet).put("category", categoria).put("code", codigo)
                    .put("date", hora(fecha))) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Uploads every reading kept in the table lecturas and empties it once the server has them. */
    public static boolean sendActivity(Context context) {
        DBLecturas db = new DBLecturas(context);
        try {
            JSONArray l = new JSONArray();
            // Each stored reading becomes one object, and all of them are sent in a single
            // request.
            for (LecturaSincro lec : db.selecAll())
                l.put(new JSONObject().put("pet", lec.getIdmascota()).put("timestamp", lec.getTimestamp())
                        .put("type", lec.getRawKind()).put("intensity", lec.getRawIntensity()).put("steps", lec.getSteps()));
            if (llamar(context, "readings", new JSONObject().put("user", usuario()).put("readings", l)) == null)
                return false;
        } catch (Exception e) {
            // Exceptions raised here, outside llamar, set Global.error from their own message.
            Global.error = e.getMessage();
            return false;
        }
        // The table is emptied only after the server accepts the upload, so a failed upload keeps
        // the readings for the next call.
        db.eliminarAll();
        return true;
    }

    /** The readings the server holds for the pet. */
    public static ArrayList<Actividad> getActividad(Context context, Pet pet) {
        ArrayList<Actividad> l = new ArrayList<>();
        Object data = llamar(context, "activity?user=" + usuario() + "&pet=" + pet.getCodigo(), null);
        if (data instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) data).length(); i++) l.add(new Actividad(((JSONArray) data).optJSONObject(i)));
        return l;
    }
}
