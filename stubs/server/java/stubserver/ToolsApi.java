// Part of the stand-in for the app's own server: tools, medicine, good-doctor ranking, votes and applications.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ToolsApi {
    private static final int PER_PAGE = 10;
    private static final int VOTES_PER_DAY = 10;
    /** The application fields the app sends, each kept under the same name. */
    static final String[] APPLY_FIELDS = {"name", "phone", "sex", "province", "city", "region", "organization", "content"};

    private final StubServer server;
    private final List<JsonObject> tools;
    private final List<JsonObject> medicines;
    private final List<JsonObject> doctors;
    /** module_name -> account id -> the score as sent. */
    private final Map<String, Map<Integer, String>> scores = new HashMap<>();
    /** One entry per vote: voter, doctor and day. */
    private final Set<List<String>> votes = new HashSet<>();
    /** Account id -> its good-doctor application (CareApi's GOOD_DOCTOR_SAVE stores the form here too). */
    static final Map<Integer, JsonObject> applications = new ConcurrentHashMap<>();
    /** Accounts whose application went through GOOD_DOCTOR_APPLY (a saved one alone is not submitted). */
    private static final Set<Integer> submitted = ConcurrentHashMap.newKeySet();

    private ToolsApi(StubServer server) {
        this.server = server;
        JsonObject seed = Store.seed("tools");
        tools = Store.list(seed, "tools");
        medicines = Store.list(seed, "medicines");
        doctors = Store.list(seed, "doctors");
    }

    static void register(StubServer s) {
        ToolsApi t = new ToolsApi(s);
        s.route("tools/list", t::tools);
        s.route("tools/score", t::score);
        s.route("tools/page", t::toolPage);
        s.route("medicine/list", t::medicines);
        s.route("medicine/detail", t::medicine);
        s.route("good-doctor/ranking", t::ranking);
        s.route("good-doctor/search", t::ranking);
        s.route("good-doctor/is-vote", t::isVote);
        s.route("good-doctor/vote", t::vote);
        s.route("good-doctor/apply", t::apply);
        s.route("good-doctor/change", t::change);
        s.route("good-doctor/activity-checked", t::applied);
    }

    // ---- tools: average score and count over the seed's ratings and the users' ----

    private synchronized Object tools(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : tools) {
            String module = t.get("module_name").getAsString();
            Map<Integer, String> given = scoresOf(module);
            double sum = t.get("score_sum").getAsDouble();
            for (String s : given.values()) {
                sum += Float.parseFloat(s);
            }
            int count = t.get("part_count").getAsInt() + given.size();
            JsonObject o = new JsonObject();
            for (String key : new String[]{"name", "module_name", "describe", "image_url"}) {
                o.add(key, t.get(key));
            }
            o.addProperty("url", server.baseUrl() + "tools/page?module_name=" + URLEncoder.encode(module, StandardCharsets.UTF_8));
            o.addProperty("score", String.format(Locale.ROOT, "%.1f", count == 0 ? 0 : sum / count));
            o.addProperty("part_count", String.valueOf(count));
            o.addProperty("user_score", given.getOrDefault(u.id, ""));
            out.add(o);
        }
        return ok(out);
    }

    /** One score per account and tool; a repeat is refused. */
    private synchronized Object score(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        String module = req.param("module_name", "");
        if (find(tools, "module_name", module) == null) {
            return fail(404, "没有这个工具");
        }
        float score;
        try {
            score = Float.parseFloat(req.param("score", ""));
        } catch (NumberFormatException e) {
            return fail(422, "评分无效");
        }
        if (!(score >= 0 && score <= 5)) {
            return fail(422, "评分无效");
        }
        if (scoresOf(module).containsKey(u.id)) {
            return fail(409, "您已经评过分了");
        }
        scoresOf(module).put(u.id, String.valueOf(score));
        return ok(null);
    }

    /** The tool's page that the app opens in its web view. */
    private synchronized Object toolPage(StubServer.Req req) {
        JsonObject t = find(tools, "module_name", req.param("module_name", ""));
        StubServer.Raw raw = new StubServer.Raw("text/html; charset=utf-8", (t == null ? "<p>没有这个工具</p>"
                : "<title>" + t.get("name").getAsString() + "</title><h2>" + t.get("name").getAsString() + "</h2><p>"
                + t.get("describe").getAsString() + "</p>").getBytes(StandardCharsets.UTF_8));
        raw.status = t == null ? 404 : 200;
        return raw;
    }

    private Map<Integer, String> scoresOf(String module) {
        return scores.computeIfAbsent(module, k -> new HashMap<>());
    }

    // ---- medicine ----

    private synchronized Object medicines(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期");
        }
        String keyword = req.param("keyword", "").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : medicines) {
            if (m.get("showName").getAsString().contains(keyword)) {
                JsonObject o = new JsonObject();
                o.add("drugId", m.get("drugId"));
                o.add("showName", m.get("showName"));
                out.add(o);
            }
        }
        return page(out, req.intParam("page", 1), PER_PAGE);
    }

    /** The drug's instructions as HTML. */
    private synchronized Object medicine(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期");
        }
        JsonObject m = find(medicines, "drugId", req.param("drugId", ""));
        if (m == null) {
            return fail(404, "没有这个药品");
        }
        return ok("<h3>【药品名称】</h3><p>" + m.get("showName").getAsString() + "</p><h3>【适应症】</h3><p>"
                + m.get("indication").getAsString() + "</p><h3>【用法用量】</h3><p>" + m.get("usage").getAsString() + "</p>");
    }

    // ---- good doctors: ranking by votes, votes per voter and day, applications ----

    /** The ranking (all, or those whose name or place holds the keyword); vote_id names the viewer. */
    private synchronized Object ranking(StubServer.Req req) {
        String viewer = req.param("vote_id", "");
        String keyword = req.param("keyword", "").trim();
        List<JsonObject> ranked = new ArrayList<>(doctors);
        ranked.sort((a, b) -> b.get("vote_count").getAsInt() - a.get("vote_count").getAsInt());
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject d = ranked.get(i);
            String place = d.get("name").getAsString() + d.get("province").getAsString() + d.get("city").getAsString();
            if (place.contains(keyword)) {
                JsonObject o = d.deepCopy();
                o.addProperty("position", i);
                o.addProperty("is_tou_pian", votes.contains(vote(viewer, d.get("_id").getAsString())));
                o.addProperty("is_la_piao", false);
                out.add(o);
            }
        }
        return page(out, req.intParam("page", 1), PER_PAGE);
    }

    /** 200 only when this voter voted for the doctor today. */
    private synchronized Object isVote(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        if (!votes.contains(vote(voter(req, u), req.param("vote_id", "")))) {
            return fail(404, "还没有投票");
        }
        return ok(null);
    }

    /** A voter votes once a day for a doctor (502) and at most ten times a day (503). */
    private synchronized Object vote(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        JsonObject d = find(doctors, "_id", req.param("vote_id", ""));
        if (d == null) {
            return fail(404, "没有这位医生");
        }
        String voter = voter(req, u);
        List<String> v = vote(voter, d.get("_id").getAsString());
        if (votes.contains(v)) {
            return fail(502, "只能为一个人一天投一票");
        }
        int today = 0;
        for (List<String> w : votes) {
            if (w.get(0).equals(voter) && w.get(2).equals(v.get(2))) {
                today++;
            }
        }
        if (today >= VOTES_PER_DAY) {
            return fail(503, "一个人一天只能投十票");
        }
        votes.add(v);
        d.addProperty("vote_count", d.get("vote_count").getAsInt() + 1);
        JsonObject data = new JsonObject();
        data.addProperty("vote_count", d.get("vote_count").getAsInt());
        return ok(data);
    }

    /** The voter is the user id the app sends, else the account. */
    private static String voter(StubServer.Req req, Store.User u) {
        return req.param("user_id", String.valueOf(u.id));
    }

    private static List<String> vote(String voter, String doctor) {
        return List.of(voter, doctor, LocalDate.now().toString());
    }

    /** Submits the account's application with the fields sent, in place of a saved one; once per account (a second
     *  one goes through change). */
    private synchronized Object apply(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        if (!submitted.add(u.id)) {
            return fail(409, "您已经报过名了");
        }
        JsonObject a = new JsonObject();
        a.addProperty("_id", "apply" + u.id);
        a.addProperty("user_id", req.param("user_id", String.valueOf(u.id)));
        applications.put(u.id, fill(a, req));
        return ok(a);
    }

    private synchronized Object change(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        JsonObject a = applications.get(u.id);
        if (a == null || !a.get("_id").getAsString().equals(req.param("id"))) {
            return fail(404, "没有这份报名");
        }
        return ok(fill(a, req));
    }

    /** The account's application with its photos' URLs (avatar, image), or no data. */
    private synchronized Object applied(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        JsonObject a = applications.get(u.id);
        if (a != null) {
            a = a.deepCopy();
            a.addProperty("avatar", CareApi.photoUrl(server, a.has("avatar_id") ? a.get("avatar_id").getAsString() : ""));
            a.addProperty("image", CareApi.photoUrl(server, a.has("image_id") ? a.get("image_id").getAsString() : ""));
        }
        return ok(a);
    }

    private static JsonObject fill(JsonObject a, StubServer.Req req) {
        for (String key : APPLY_FIELDS) {
            a.addProperty(key, req.param(key, ""));
        }
        a.addProperty("avatar_id", req.param("avatar", ""));
        a.addProperty("image_id", req.param("image", ""));
        return a;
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
