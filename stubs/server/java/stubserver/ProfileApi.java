// Part of the stand-in for the app's own server: personal data: profile, areas, verification codes, phone change, credits, news and likes.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class ProfileApi {
    /** Fields MODIFY_INFO keeps at the top of the profile, and those it keeps under profile.userinfo. */
    private static final String[] INFO = {"identity", "sex", "province", "city", "region", "hospital", "unit_type",
            "village", "countryside", "community", "doctor_title"};
    private static final String[] USER_INFO = {"school", "qualification", "title", "title_year", "card_id"};
    /** Fields MODIFY_INFO_TWO (a patient's profile) keeps. */
    private static final String[] INFO_TWO = {"identity", "sex", "province", "city", "region", "address"};
    private static final List<String> IDENTITIES = Arrays.asList("doctor", "nurse", "medics", "patient");

    static void register(StubServer s) {
        Store st = s.store;
        JsonObject seed = Store.seed("profile");
        List<JsonObject> areas = Store.list(seed, "areas");
        List<JsonObject> news = Store.list(seed, "news");
        // credit log by account id (the seed names accounts by phone, which may change)
        Map<Integer, List<JsonObject>> credits = new HashMap<>();
        for (String phone : seed.getAsJsonObject("credits").keySet()) {
            credits.put(st.byName(phone).id, Store.list(seed.getAsJsonObject("credits"), phone));
        }
        // article id -> "p" (like) or "f" (favourite) -> ids of the accounts that set it
        Map<String, Map<String, Set<Integer>>> likes = new ConcurrentHashMap<>();

        s.route("auth/verify", req -> {
            String phone = req.param("username", "");
            boolean registered = st.byName(phone) != null;
            if (!phone.matches("^1[3-9]\\d{9}$")) {
                return fail(422, "手机号格式有误");
            }
            if ("1".equals(req.param("type")) && registered) {
                return fail(401, "该手机号已注册");
            }
            if ("2".equals(req.param("type")) && !registered) {
                return fail(401, "该手机号未注册");
            }
            st.sendCode(phone);
            return ok(null);
        });
        s.route("auth/reverify", req -> {
            String phone = req.param("username", "");
            int code = st.checkCode(phone, req.param("verifyCode"));
            if (code == 501) {
                return fail(501, "验证码已过期");
            }
            if (code != 200) {
                return fail(401, "验证码错误");
            }
            st.verified.add(phone);
            return ok(null);
        });
        s.route("user/me", req -> {
            Store.User u = req.user();
            if (u == null) {
                return fail(403, "登录已过期");
            }
            JsonObject data = new JsonObject();
            data.addProperty("username", u.username);
            data.addProperty("_id", String.valueOf(u.id));
            data.add("profile", u.profile);
            return ok(data);
        });
        s.route("user/modify-info", req -> modify(req, INFO, USER_INFO));
        s.route("user/modify-info-two", req -> modify(req, INFO_TWO, new String[0]));
        s.route("user/modify-phone", req -> {
            Store.User u = req.user();
            if (u == null) {
                return fail(403, "登录已过期");
            }
            String old = u.username;
            String phone = req.param("username", "");
            if (!st.verified.contains(old) || !st.verified.contains(phone)) {
                return fail(401, "原手机号和新手机号都须先通过验证");
            }
            if (!st.changeUsername(u, phone)) {
                return fail(409, "该手机号已注册");
            }
            st.verified.remove(old);
            st.verified.remove(phone);
            JsonObject data = new JsonObject();
            data.addProperty("username", phone);
            return ok(data);
        });
        s.route("area/province", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : areas) {
                JsonObject o = new JsonObject();
                o.add("name", p.get("name"));
                out.add(o);
            }
            return out;
        });
        s.route("area/city", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : cities(areas, req.param("name", ""))) {
                out.add(c.get("name"));
            }
            return out;
        });
        s.route("area/part", req -> {
            String city = req.param("city_name", "");
            for (JsonObject p : areas) {
                for (JsonObject c : Store.list(p, "cities")) {
                    if (city.equals(c.get("name").getAsString())) {
                        return c.getAsJsonArray("parts");
                    }
                }
            }
            return new JsonArray();
        });
        s.route("user/credit-log", req -> {
            Store.User u = req.user();
            if (u == null) {
                return fail(403, "登录已过期");
            }
            return page(credits.getOrDefault(u.id, Collections.emptyList()), req.intParam("page", 1), 10);
        });
        s.route("news/list", req -> {
            Store.User u = req.user();
            String category = req.param("category", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : news) {
                if (category.isEmpty() || category.equals(n.get("category").getAsString())) {
                    out.add(article(s, n, likes, u));
                }
            }
            return page(out, req.intParam("page", 1), 10);
        });
        s.route("news/like-add", req -> like(req, news, likes, true));
        s.route("news/like-del", req -> like(req, news, likes, false));
        s.route("news/cover", req -> {
            JsonObject n = find(news, req.param("id", ""));
            if (n == null) {
                return fail(404, "文章不存在");
            }
            return cover(n);
        });
    }

    /** Stores the sent fields of the caller's profile (and of profile.userinfo). */
    private static Object modify(StubServer.Req req, String[] fields, String[] userInfoFields) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        if (!IDENTITIES.contains(req.param("identity", ""))) {
            return fail(422, "身份只能是 " + IDENTITIES);
        }
        JsonObject info = u.profile.getAsJsonObject("userinfo");
        if (info == null) {
            info = new JsonObject();
            u.profile.add("userinfo", info);
        }
        copy(req, fields, u.profile);
        copy(req, userInfoFields, info);
        return ok(null);
    }

    private static void copy(StubServer.Req req, String[] fields, JsonObject into) {
        for (String f : fields) {
            if (req.param(f) != null) {
                into.addProperty(f, req.param(f));
            }
        }
    }

    private static List<JsonObject> cities(List<JsonObject> areas, String province) {
        for (JsonObject p : areas) {
            if (province.equals(p.get("name").getAsString())) {
                return Store.list(p, "cities");
            }
        }
        return Collections.emptyList();
    }

    private static JsonObject find(List<JsonObject> news, String id) {
        for (JsonObject n : news) {
            if (id.equals(n.get("id").getAsString())) {
                return n;
            }
        }
        return null;
    }

    private static Set<Integer> likers(Map<String, Map<String, Set<Integer>>> likes, String id, String type) {
        return likes.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).computeIfAbsent(type, k -> ConcurrentHashMap.newKeySet());
    }

    /**
     * The article as the list shows it to this account: its cover on this server, the seeded likes plus the
     * accounts' likes, and the account's own like and favourite ("1"/"0"; empty without an account).
     */
    private static JsonObject article(StubServer s, JsonObject n, Map<String, Map<String, Set<Integer>>> likes,
                                      Store.User u) {
        String id = n.get("id").getAsString();
        JsonObject o = n.deepCopy();
        Set<Integer> praised = likers(likes, id, "p");
        o.addProperty("cover_url", s.baseUrl() + "news/cover?id=" + id);
        o.addProperty("praise_count", String.valueOf(n.get("praise_count").getAsInt() + praised.size()));
        o.addProperty("is_prise", u == null ? "" : praised.contains(u.id) ? "1" : "0");
        o.addProperty("is_favorite", u == null ? "" : likers(likes, id, "f").contains(u.id) ? "1" : "0");
        return o;
    }

    private static Object like(StubServer.Req req, List<JsonObject> news, Map<String, Map<String, Set<Integer>>> likes,
                               boolean add) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        String id = req.param("article_id", "");
        String type = req.param("type", "");
        if (find(news, id) == null) {
            return fail(404, "文章不存在");
        }
        if (!type.equals("p") && !type.equals("f")) {
            return fail(422, "type 只能是 p（点赞）或 f（收藏）");
        }
        Set<Integer> users = likers(likes, id, type);
        if (add) {
            users.add(u.id);
        } else {
            users.remove(u.id);
        }
        return ok(null);
    }

    /** A plain picture in the article's cover proportions (a quarter of its size), coloured by its id. */
    private static StubServer.Raw cover(JsonObject n) throws Exception {
        int w = n.get("cover_width").getAsInt() / 4;
        int h = n.get("cover_height").getAsInt() / 4;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(n.get("id").getAsInt() * 0.13f, 0.35f, 0.85f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Raw("image/png", out.toByteArray());
    }
}
