// Stand-in for the app's server: a small HTTP server on 127.0.0.1 that keeps users, pets, breeds,
// clinics, walks, readings and behaviours in memory and answers {"return":{"code","message"},"data":...}.
package com.welvatec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** An answer other than 200: its code and message go back to the app. */
    static class Fallo extends Exception {
        final int code;
        Fallo(int code, String message) { super(message); this.code = code; }
    }

    private static final Map<String, String> CAMPOS = Map.of("email", "e-mail", "password", "contraseña",
            "name", "nombre", "surname", "apellidos", "birthdate", "fecha de nacimiento", "gender", "género", "breed", "raza");

    private HttpServer http;
    private final JSONArray breeds, clinics;
    private final Map<String, JSONObject> users = new HashMap<>();      // by e-mail, with password
    private final Map<Integer, JSONObject> pets = new HashMap<>();      // as Pet(JSONObject) reads, plus "user"
    private final Map<String, byte[]> files = new HashMap<>();          // pet photos by name
    private final List<JSONObject> walks = new ArrayList<>(), readings = new ArrayList<>(), behaviours = new ArrayList<>();
    private int lastId;

    private StubServer(JSONObject data) throws Exception {
        breeds = data.getJSONArray("breeds");
        clinics = data.getJSONArray("clinics");
    }

    public static StubServer start() {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            StubServer s = new StubServer(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public synchronized List<JSONObject> readings(int petId) { return ofPet(readings, petId); }

    public synchronized List<JSONObject> walks(int petId) { return ofPet(walks, petId); }

    public synchronized List<JSONObject> behaviours(int petId) { return ofPet(behaviours, petId); }

    public synchronized JSONObject pet(int petId) { return pets.get(petId); }

    private static List<JSONObject> ofPet(List<JSONObject> all, int petId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : all) if (o.optInt("pet") == petId) l.add(o);
        return l;
    }

    private void handle(HttpExchange ex) {
        int status = 200;
        JSONObject answer = new JSONObject();
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                body = files.get(path.substring(7));
            } else {
                JSONObject in = read(ex);
                Object data;
                synchronized (this) { data = route(path, in); }
                answer.put("return", new JSONObject().put("code", "200").put("message", "OK"));
                answer.put("data", data);
                body = answer.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = e instanceof Fallo ? ((Fallo) e).code : 500;
            try {
                answer.put("return", new JSONObject().put("code", String.valueOf(status)).put("message", String.valueOf(e.getMessage())));
                answer.put("data", JSONObject.NULL);
                body = answer.toString().getBytes("UTF-8");
            } catch (Exception e2) { body = new byte[0]; }
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.sendResponseHeaders(status, body.length);
            out.write(body);
        } catch (Exception ignored) { }
    }

    /** The query string (GET) or the JSON body (POST) as one object. */
    private static JSONObject read(HttpExchange ex) throws Exception {
        JSONObject in = new JSONObject();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            String[] p = kv.split("=", 2);
            in.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(b);
        if (b.size() > 0) {
            JSONObject json = new JSONObject(b.toString("UTF-8"));
            for (Iterator<String> k = json.keys(); k.hasNext(); ) { String key = k.next(); in.put(key, json.get(key)); }
        }
        return in;
    }

    private Object route(String path, JSONObject in) throws Exception {
        switch (path) {
            case "/users/register": {
                String email = need(in, "email").toLowerCase();
                if (users.containsKey(email)) throw new Fallo(409, "Ya existe una cuenta con ese e-mail");
                JSONObject u = new JSONObject().put("id", String.valueOf(++lastId)).put("email", email)
                        .put("name", need(in, "name")).put("surname", need(in, "surname"));
                users.put(email, new JSONObject(u.toString()).put("password", need(in, "password")));
                return u;
            }
            case "/users/login": {
                JSONObject u = users.get(need(in, "email").toLowerCase());
                if (u == null) throw new Fallo(401, "No existe ninguna cuenta con ese e-mail");
                if (!u.getString("password").equals(need(in, "password"))) throw new Fallo(401, "Contraseña incorrecta");
                JSONObject copia = new JSONObject(u.toString());
                copia.remove("password");
                return copia;
            }
            case "/breeds":
                return breeds;
            case "/clinics": {
                int id = Integer.parseInt(need(in, "id"));
                if (id < 0) return clinics;
                JSONArray l = new JSONArray();
                if (find(clinics, id) != null) l.put(find(clinics, id));
                return l;
            }
            case "/pets": {
                String user = user(in);
                JSONArray l = new JSONArray();
                for (JSONObject p : pets.values()) if (p.getString("user").equals(user)) l.put(p);
                return l;
            }
            case "/pets/create": {
                JSONObject p = new JSONObject().put("id", ++lastId).put("user", user(in)).put("image", "")
                        .put("weight", Integer.parseInt(need(in, "weight"))).put("height", Integer.parseInt(need(in, "height")))
                        .put("sterilized", Integer.parseInt(need(in, "sterilized"))).put("species", in.optString("species"));
                fill(p, in);
                if (!in.optString("image").isEmpty()) {
                    String name = "pet" + p.getInt("id") + ".jpg";
                    files.put(name, Base64.getMimeDecoder().decode(in.getString("image")));
                    p.put("image", name);
                }
                pets.put(p.getInt("id"), p);
                return p;
            }
            case "/pets/update":
                return fill(ownPet(in), in);
            case "/pets/clinic": {
                int id = Integer.parseInt(need(in, "clinic"));
                if (find(clinics, id) == null) throw new Fallo(404, "La clínica no existe");
                return ownPet(in).put("clinic", id);
            }
            case "/walks":
                ownPet(in);
                for (String k : new String[]{"start", "end"}) need(in, k);
                walks.add(in);
                return JSONObject.NULL;
            case "/behaviours":
                ownPet(in);
                for (String k : new String[]{"category", "code", "date"}) need(in, k);
                behaviours.add(in);
                return JSONObject.NULL;
            case "/readings": {
                JSONArray l = in.getJSONArray("readings");
                for (int i = 0; i < l.length(); i++)
                    ownPet(new JSONObject().put("user", user(in)).put("pet", l.getJSONObject(i).getInt("pet")));
                String ahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                for (int i = 0; i < l.length(); i++) {
                    readings.add(l.getJSONObject(i));
                    pets.get(l.getJSONObject(i).getInt("pet")).put("lastupdate", ahora);
                }
                return JSONObject.NULL;
            }
            case "/activity": {
                int pet = ownPet(in).getInt("id");
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                JSONArray l = new JSONArray();
                for (JSONObject r : ofPet(readings, pet))
                    l.put(new JSONObject().put("timestamp", f.format(new Date(r.getLong("timestamp") * 1000)))
                            .put("type", r.getInt("type")).put("intensity", r.getInt("intensity"))
                            .put("steps", r.getInt("steps")));
                return l;
            }
            default:
                throw new Fallo(404, "No existe " + path);
        }
    }

    private static String need(JSONObject in, String key) throws Fallo {
        String v = in.optString(key).trim();
        if (v.isEmpty()) throw new Fallo(400, "Falta el campo " + CAMPOS.getOrDefault(key, key));
        return v;
    }

    private String user(JSONObject in) throws Fallo {
        String id = need(in, "user");
        for (JSONObject u : users.values()) if (u.optString("id").equals(id)) return id;
        throw new Fallo(401, "Usuario desconocido");
    }

    private JSONObject ownPet(JSONObject in) throws Fallo {
        String user = user(in);
        JSONObject p = pets.get(Integer.parseInt(need(in, "pet")));
        if (p == null || !p.optString("user").equals(user)) throw new Fallo(403, "La mascota no es de este usuario");
        return p;
    }

    /** Name, birth date (yyyy-MM-dd), gender and breed from the request into the pet. */
    private JSONObject fill(JSONObject p, JSONObject in) throws Exception {
        String fecha = need(in, "birthdate");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            f.parse(fecha);
        } catch (Exception e) { throw new Fallo(400, "Fecha de nacimiento no válida: " + fecha); }
        int gender = Integer.parseInt(need(in, "gender"));
        if (gender != 1 && gender != 2) throw new Fallo(400, "Género no válido");
        JSONObject breed = find(breeds, Integer.parseInt(need(in, "breed")));
        if (breed == null) throw new Fallo(400, "La raza no existe");
        return p.put("name", need(in, "name")).put("birthdate", fecha).put("gender", gender).put("breed", breed);
    }

    private static JSONObject find(JSONArray l, int id) {
        for (int i = 0; i < l.length(); i++) if (l.optJSONObject(i).optInt("id") == id) return l.optJSONObject(i);
        return null;
    }
}
