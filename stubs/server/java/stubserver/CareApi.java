// Part of the stand-in for the app's own server: family-doctor home, doctor guide, good-doctor application and health network.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The family-doctor home (team initialisation, the messages its contracts and the system send), the doctor guide's
 * articles (time filter, keyword, views, shares), the good-doctor form (save, upload signature, photos) and the health
 * network (lists by popularity, date or distance; details; the apps' files).
 */
public class CareApi {
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The days each time filter of the guide reaches back. */
    private static final Map<String, Integer> GUIDE_DAYS = Map.of("all", Integer.MAX_VALUE, "day", 1, "week", 7, "month", 30);
    private static final List<String> YELLOW_SORTS = List.of("hot", "new", "distance");

    /** The server's state, seeded from seed/care.json; tests read it. */
    public static List<JsonObject> guides;
    public static List<JsonObject> yellow;
    /** Accounts whose doctor team is set up. */
    public static final Set<Integer> teams = ConcurrentHashMap.newKeySet();
    /** Account id -> its photo's colour (the team needs a photo). */
    public static final Map<Integer, String> avatars = new ConcurrentHashMap<>();
    /** The storage service's secret key: the server signs uploads with it, the app never holds it. */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /** Upload signature -> when it expires (epoch seconds). */
    private static final Map<String, Long> signs = new ConcurrentHashMap<>();
    /** File id -> an uploaded photo, as it is served again. */
    private static final Map<String, StubServer.Raw> photos = new ConcurrentHashMap<>();
    private static final AtomicInteger photoIds = new AtomicInteger();

    private final StubServer s;
    private final int perPage;
    private final List<JsonObject> contractMessages;
    private final List<JsonObject> systemMessages;

    private CareApi(StubServer s, JsonObject seed) {
        this.s = s;
        perPage = seed.get("per_page").getAsInt();
        for (String phone : seed.getAsJsonObject("avatars").keySet()) {
            Store.User u = s.store.byName(phone);
            if (u != null) {
                avatars.put(u.id, seed.getAsJsonObject("avatars").get(phone).getAsString());
            }
        }
        contractMessages = Store.list(seed, "contract_messages");
        systemMessages = Store.list(seed, "system_messages");
        guides = Store.list(seed, "guides");
        yellow = Store.list(seed, "yellow");
    }

    static void register(StubServer s) {
        CareApi c = new CareApi(s, Store.seed("care"));
        s.route("care/picture", c::picture);
        s.route("family/init-team", c::initTeam);
        s.route("family/messages", c::messages);
        s.route("guide/screen-time", c::guidesByTime);
        s.route("guide/screen-keyword", c::guidesByKeyword);
        s.route("guide/article-detail", c::guide);
        s.route("guide/share-count", c::shareGuide);
        s.route("good-doctor/save", c::saveApplication);
        s.route("good-doctor/upload", c::uploadSign);
        s.route("upload/photo", c::uploadPhoto);
        s.route("upload/file", req -> {
            StubServer.Raw photo = photos.get(req.param("id", ""));
            return photo != null ? photo : fail(404, "没有这个文件");
        });
        s.route("yellow/list", c::yellowList);
        s.route("yellow/detail", c::yellowDetail);
        for (JsonObject y : yellow) {
            if ("app".equals(y.get("type").getAsString())) {
                byte[] body = ("[" + y.get("id").getAsString() + "] " + y.get("name").getAsString() + "\n").repeat(2048)
                        .getBytes(StandardCharsets.UTF_8);
                BookApi.serve(s, "yellow-" + y.get("id").getAsString() + ".apk", "application/vnd.android.package-archive", () -> body);
            }
        }
    }

    /** A plain picture: colour rgb (RRGGBB), w x h pixels. */
    private Object picture(StubServer.Req req) throws Exception {
        int rgb;
        try {
            rgb = Integer.parseInt(req.param("rgb", ""), 16);
        } catch (NumberFormatException e) {
            return fail(422, "颜色有误");
        }
        int w = Math.min(Math.max(req.intParam("w", 120), 1), 1000);
        int h = Math.min(Math.max(req.intParam("h", 120), 1), 1000);
        return new StubServer.Raw("image/png", BookApi.png(rgb, w, h));
    }

    private String pictureUrl(String rgb, int w, int h) {
        return s.baseUrl() + "care/picture?rgb=" + rgb + "&w=" + w + "&h=" + h;
    }

    // ---- family-doctor home ----

    /** The team needs the doctor's photo (else 501) and title (else 502). */
    private Object initTeam(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        if (!avatars.containsKey(u.id)) {
            return fail(501, "请上传头像");
        }
        if (!u.profile.has("doctor_title") || u.profile.get("doctor_title").getAsString().isEmpty()) {
            return fail(502, "请补全职称");
        }
        teams.add(u.id);
        JsonObject data = new JsonObject();
        data.addProperty("name", u.profile.get("realname").getAsString() + "的家庭医生团队");
        data.addProperty("avatar", pictureUrl(avatars.get(u.id), 120, 120));
        return ok(data);
    }

    /** The newest state of each of the doctor's contracts, and the system's notices, newest first. */
    private Object messages(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        List<JsonObject> out = new ArrayList<>();
        synchronized (FamilyApi.class) {
            for (JsonObject c : FamilyApi.contracts) {
                if (!u.username.equals(c.get("doctor").getAsString())) {
                    continue;
                }
                JsonObject family = find(FamilyApi.families, "family_id", c.get("family_id").getAsString());
                JsonObject m = find(contractMessages, "status", c.get("status").getAsString());
                String name = family.get("householder_name").getAsString();
                out.add(message(m.get("text").getAsString().replace("{name}", name), c.get(m.get("time").getAsString()).getAsString(),
                        name, family.get("head_url").getAsString(), c.get("contract_id").getAsString(), c.get("status").getAsInt()));
            }
        }
        for (JsonObject m : systemMessages) {
            out.add(message(m.get("text").getAsString(), m.get("time").getAsString(), "", "", "", 0));
        }
        out.sort(Comparator.comparing((JsonObject m) -> m.get("time").getAsString()).reversed());
        return page(out, req.intParam("page", 1), perPage);
    }

    private static JsonObject message(String content, String time, String sender, String head, String contractId, int status) {
        JsonObject m = new JsonObject();
        m.addProperty("content", content);
        m.addProperty("time", time);
        m.addProperty("human_date", humanDate(time));
        m.addProperty("sender_name", sender);
        m.addProperty("sender_head_url", head);
        m.addProperty("contract_id", contractId);
        m.addProperty("status", status);
        return m;
    }

    /** "今天 09:30", "昨天 09:30", "3天前", or the date. */
    static String humanDate(String time) {
        LocalDateTime t = LocalDateTime.parse(time, MINUTE);
        long days = ChronoUnit.DAYS.between(t.toLocalDate(), LocalDate.now());
        String clock = time.substring(11);
        return days == 0 ? "今天 " + clock : days == 1 ? "昨天 " + clock : days > 1 && days < 7 ? days + "天前" : time.substring(0, 10);
    }

    // ---- doctor guide ----

    /** The articles of the last day, week, month or all (type), newest first. */
    private Object guidesByTime(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        Integer days = GUIDE_DAYS.get(req.param("type", "all"));
        if (days == null) {
            return fail(422, "时间只能是 all、day、week 或 month");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : guides) {
            if (g.get("days_ago").getAsInt() < days) {
                out.add(guideRow(g));
            }
        }
        return page(out, req.intParam("page", 1), perPage);
    }

    /** The articles whose title, author or text holds the keyword (all for an empty one), newest first. */
    private Object guidesByKeyword(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        String keyword = req.param("keyword", "").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : guides) {
            String text = g.get("title").getAsString() + g.get("author").getAsString() + g.get("content").getAsString();
            if (text.contains(keyword)) {
                out.add(guideRow(g));
            }
        }
        return page(out, req.intParam("page", 1), perPage);
    }

    private JsonObject guideRow(JsonObject g) {
        JsonObject o = new JsonObject();
        o.add("id", g.get("id"));
        o.add("title", g.get("title"));
        o.add("author", g.get("author"));
        o.addProperty("date", date(g));
        synchronized (g) {
            o.addProperty("view_count", g.get("view_count").getAsString());
        }
        o.addProperty("cover_url", pictureUrl(g.get("cover").getAsString(), 160, 120));
        return o;
    }

    private static String date(JsonObject g) {
        return LocalDate.now().minusDays(g.get("days_ago").getAsInt()).toString();
    }

    /**
     * One article; each view counts. Success carries no status_code: the app takes any body holding "status_code"
     * and "404" for a missing article.
     */
    private Object guide(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        JsonObject g = find(guides, "id", req.param("id", ""));
        if (g == null) {
            return fail(404, "文章不存在");
        }
        JsonObject data = guideRow(g);
        synchronized (g) {
            g.addProperty("view_count", g.get("view_count").getAsInt() + 1);
            data.addProperty("view_count", g.get("view_count").getAsString());
            data.add("share_count", g.get("share_count"));
        }
        data.add("content", g.get("content"));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private Object shareGuide(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        JsonObject g = find(guides, "id", req.param("id", ""));
        if (g == null) {
            return fail(404, "文章不存在");
        }
        JsonObject data = new JsonObject();
        synchronized (g) {
            g.addProperty("share_count", g.get("share_count").getAsInt() + 1);
            data.add("share_count", g.get("share_count"));
        }
        return ok(data);
    }

    // ---- good-doctor application ----

    /** Keeps the fields sent (photos as their file ids) in the account's application, creating it if need be. */
    private Object saveApplication(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        JsonObject saved = ToolsApi.applications.compute(u.id, (id, a) -> {
            if (a == null) {
                a = new JsonObject();
                a.addProperty("_id", "apply" + id);
                a.addProperty("user_id", String.valueOf(id));
            }
            for (String key : ToolsApi.APPLY_FIELDS) {
                if (req.param(key) != null) {
                    a.addProperty(key, req.param(key));
                }
            }
            String[][] renamed = {{"user_id", "user_id"}, {"avatar", "avatar_id"}, {"image", "image_id"}};
            for (String[] r : renamed) {
                if (req.param(r[0]) != null) {
                    a.addProperty(r[1], req.param(r[0]));
                }
            }
            return a;
        });
        return ok(saved);
    }

    /** The signature a signed-in account's photo upload carries: HMAC-SHA1 of the upload's terms with the secret key,
     *  then the terms. */
    private Object uploadSign(StubServer.Req req) throws Exception {
        if (req.user() == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        String appKey = req.param("app_key", "");
        if (appKey.isEmpty()) {
            return fail(401, "缺少 app_key");
        }
        long now = System.currentTimeMillis() / 1000;
        String terms = "a=" + appKey + "&b=countrydoc&e=" + (now + 3600) + "&t=" + now + "&r=" + (int) (Math.random() * 1e9);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] hash = mac.doFinal(terms.getBytes(StandardCharsets.UTF_8));
        byte[] plain = terms.getBytes(StandardCharsets.UTF_8);
        byte[] signed = new byte[hash.length + plain.length];
        System.arraycopy(hash, 0, signed, 0, hash.length);
        System.arraycopy(plain, 0, signed, hash.length, plain.length);
        JsonObject data = new JsonObject();
        data.addProperty("sign", Base64.getEncoder().encodeToString(signed));
        signs.put(data.get("sign").getAsString(), now + 3600);
        return ok(data);
    }

    /** The photo upload (Tencent upload's stand-in sends here): the body is the file, Authorization a signature this
     *  server gave that has not expired. Answers the photo's file id and the URL that serves it. */
    private Object uploadPhoto(StubServer.Req req) throws Exception {
        Long expires = signs.get(String.valueOf(req.header("Authorization")));
        if (expires == null || expires < System.currentTimeMillis() / 1000) {
            return fail(401, "签名无效或已过期");
        }
        byte[] body = StubServer.readAll(req.exchange.getRequestBody());
        if (body.length == 0) {
            return fail(422, "文件为空");
        }
        String id = "photo-" + photoIds.incrementAndGet();
        photos.put(id, new StubServer.Raw(Objects.requireNonNullElse(req.header("Content-Type"), "image/jpeg"), body));
        JsonObject data = new JsonObject();
        data.addProperty("fileid", id);
        data.addProperty("url", photoUrl(s, id));
        return ok(data);
    }

    /** The URL that serves an uploaded photo, or "" for an id that is none. */
    static String photoUrl(StubServer s, String id) {
        return photos.containsKey(id) ? s.baseUrl() + "upload/file?id=" + id : "";
    }

    // ---- health network ----

    /** Sorted by service count (hot), date (new) or distance from latitude/longitude (distance). */
    private Object yellowList(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        String sort = req.param("sort", "hot");
        if (!YELLOW_SORTS.contains(sort)) {
            return fail(422, "排序只能是 " + YELLOW_SORTS);
        }
        Comparator<JsonObject> order;
        if (sort.equals("hot")) {
            order = Comparator.comparingInt((JsonObject y) -> y.get("service_num").getAsInt()).reversed();
        } else if (sort.equals("new")) {
            order = Comparator.comparing((JsonObject y) -> y.get("date").getAsString()).reversed();
        } else {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(req.param("latitude", ""));
                lng = Double.parseDouble(req.param("longitude", ""));
            } catch (NumberFormatException e) {
                return fail(422, "缺少位置");
            }
            order = Comparator.comparingDouble(y -> km(lat, lng, y));
        }
        List<JsonObject> sorted = new ArrayList<>(yellow);
        sorted.sort(order);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject y : sorted) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "name", "type_name", "intro"}) {
                o.add(key, y.get(key));
            }
            o.addProperty("icon", pictureUrl(y.get("icon").getAsString(), 96, 96));
            out.add(o);
        }
        return page(out, req.intParam("page", 1), perPage);
    }

    /** Great-circle distance in km from (lat, lng) to the entry. */
    private static double km(double lat, double lng, JsonObject y) {
        double la1 = Math.toRadians(lat);
        double la2 = Math.toRadians(y.get("lat").getAsDouble());
        double dLng = Math.toRadians(y.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private Object yellowDetail(StubServer.Req req) {
        JsonObject y = find(yellow, "id", req.param("id", ""));
        if (y == null) {
            return fail(404, "没有这个项目");
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"type", "type_name", "intro", "name", "description", "service"}) {
            data.add(key, y.get(key));
        }
        data.addProperty("service_num", y.get("service_num").getAsString());
        data.addProperty("icon", pictureUrl(y.get("icon").getAsString(), 96, 96));
        data.addProperty("download_url", "app".equals(y.get("type").getAsString())
                ? s.baseUrl() + "files/yellow-" + y.get("id").getAsString() + ".apk" : "");
        return ok(data);
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
