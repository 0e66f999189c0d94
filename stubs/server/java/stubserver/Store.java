// Part of the stand-in for the app's own server: the in-memory store, seeded from the JSON files in seed/.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
    /** An account: phone number as username, password, current token, and the profile the app edits. */
    public static class User {
        public int id;
        public String username;
        public String password;
        public String token;
        public JsonObject profile = new JsonObject();
    }

    public final List<User> users = new ArrayList<>();
    /** Verification codes sent, by phone: the code and when it was sent. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Phones whose code was entered right (REVERIFY), until a phone change uses them. */
    public final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();
    /** A code older than this answers 501 (expired). */
    public static long codeLifeMillis = 10 * 60 * 1000;

    Store() {
        for (JsonElement e : seed("accounts").getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(o.get("username").getAsString(), o.get("password").getAsString());
            u.profile = o.getAsJsonObject("profile");
        }
    }

    /** The seed file seed/NAME.json from the class path. */
    public static JsonObject seed(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/seed/" + name + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    public synchronized User addUser(String username, String password) {
        User u = new User();
        u.id = users.size() + 1;
        u.username = username;
        u.password = password;
        users.add(u);
        return u;
    }

    public synchronized User byName(String username) {
        for (User u : users) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byToken(String token) {
        if (token == null) {
            return null;
        }
        for (User u : users) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** Gives the account a new phone number (its username); false when an account already has it. */
    public synchronized boolean changeUsername(User u, String username) {
        if (byName(username) != null) {
            return false;
        }
        u.username = username;
        return true;
    }

    /** Logs the account in: a new token replaces the old one. */
    public synchronized String login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    /** "Sends" a six-digit code to the phone: prints it and keeps it. */
    public String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[stub-server] verification code for " + phone + ": " + code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** 200 when the code is the one sent and still fresh, 501 when it expired, 401 otherwise. */
    public int checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || code == null || !c[0].equals(code.trim())) {
            return 401;
        }
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > codeLifeMillis) {
            return 501;
        }
        return 200;
    }

    public static List<JsonObject> list(JsonObject seed, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }
}
