// Part of the stand-in for the app's own server: the start, home, feedback, news tabs and the other screens of the app's main cycle.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class ScreenApi {
    static void register(StubServer s) {
        JsonObject seed = Store.seed("screens");
        List<JsonObject> tabs = Store.list(seed, "news_tabs");
        // The news articles that NEWS_LIST lists, with their bodies.
        List<JsonObject> articles = Store.list(Store.seed("profile"), "news");
        articles.removeIf(a -> !a.has("content"));

        // The tabs of one kind of news (type), grouped under the key the app reads them by (tab).
        s.route("news/tabs", req -> {
            JsonObject groups = new JsonObject();
            for (JsonObject t : tabs) {
                if (t.get("type").getAsString().equals(req.param("type"))) {
                    String group = t.get("tab").getAsString();
                    if (!groups.has(group)) {
                        groups.add(group, new JsonArray());
                    }
                    JsonObject tab = new JsonObject();
                    tab.add("name", t.get("name"));
                    tab.add("category", t.get("category"));
                    groups.getAsJsonArray(group).add(tab);
                }
            }
            return ok(groups);
        });

        // The page of one news article; each view counts.
        s.route("news/detail", req -> {
            String id = req.param("id", "");
            for (JsonObject a : articles) {
                if (a.get("id").getAsString().equals(id)) {
                    int views;
                    synchronized (a) {
                        views = a.get("view_count").getAsInt() + 1;
                        a.addProperty("view_count", views);
                    }
                    return page(200, a.get("title").getAsString(), "<h2>" + escape(a.get("title").getAsString()) + "</h2>"
                            + "<p class=\"info\">" + escape(a.get("author").getAsString()) + "  " + a.get("created_at").getAsString().substring(0, 10)
                            + "  阅读 " + views + "</p><article class=\"article\">" + a.get("content").getAsString() + "</article>");
                }
            }
            return page(404, "文章不存在", "<p>文章不存在</p>");
        });

        new ScreenApi(s, seed).home();
    }

    private final StubServer s;
    private final JsonObject seed;
    private final List<JsonObject> modules;
    /** Module names with news that each account has not opened yet (the seed's list to start with). */
    private final Map<Store.User, Set<String>> unseen = new ConcurrentHashMap<>();
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    /** Each account's feedback, newest first; an account starts with the seed's entries for its phone. */
    private final Map<Store.User, List<JsonObject>> feedback = new ConcurrentHashMap<>();

    private ScreenApi(StubServer s, JsonObject seed) {
        this.s = s;
        this.seed = seed;
        modules = Store.list(seed, "modules");
    }

    /** The start and the home screen: version check, banner, module grid, red dots, clicks; the feedback behind the dot. */
    private void home() {
        for (JsonObject f : Store.list(seed, "files")) {
            byte[] body = (f.get("name").getAsString() + "\n").repeat(f.get("size").getAsInt() / 16).getBytes(StandardCharsets.UTF_8);
            BookApi.serve(s, f.get("name").getAsString(), "application/vnd.android.package-archive", () -> body);
        }
        for (JsonObject b : Store.list(seed, "banners")) {
            BookApi.serve(s, "banner-" + b.get("id").getAsString() + ".png", "image/png",
                    () -> BookApi.png(Integer.parseInt(b.get("color").getAsString(), 16), 720, 320));
        }
        s.route("app/update", this::update);
        s.route("main/pictures", this::banners);
        s.route("main/columns", this::columns);
        s.route("main/module-page", req -> {
            JsonObject m = find(modules, "module_name", req.param("module_name", ""));
            return m == null ? page(404, "栏目不存在", "<p>栏目不存在</p>") : page(200, m.get("name").getAsString(),
                    "<h2>" + escape(m.get("name").getAsString()) + "</h2><p>" + escape(m.get("intro").getAsString()) + "</p>");
        });
        s.route("main/column-update", this::dots);
        s.route("main/column-click", this::click);
        s.route("feedback/add", this::addFeedback);
        s.route("feedback/list", req -> req.user() == null ? fail(403, "登录已过期") : ok(feedbackOf(req.user())));
        s.route("feedback/read", this::readFeedback);
    }

    /** The newest version for the platform asked, with where to download it. */
    private Object update(StubServer.Req req) {
        for (JsonObject v : Store.list(seed, "app_versions")) {
            if (v.get("platform").getAsString().equals(req.param("platform"))) {
                JsonObject data = new JsonObject();
                data.add("version", v.get("version"));
                data.add("description", v.get("description"));
                data.addProperty("app_url", s.baseUrl() + "files/" + v.get("file").getAsString());
                return ok(data);
            }
        }
        return fail(404, "没有这个平台的版本");
    }

    private Object banners(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期");
        }
        JsonArray out = new JsonArray();
        for (JsonObject b : Store.list(seed, "banners")) {
            JsonObject o = new JsonObject();
            o.add("title", b.get("title"));
            o.addProperty("image_url", s.baseUrl() + "files/banner-" + b.get("id").getAsString() + ".png");
            o.addProperty("url", b.has("module") ? modulePage(b.get("module").getAsString()) : "");
            o.add("article_id", b.get("article_id"));
            out.add(o);
        }
        return ok(out);
    }

    /** The grid in its order; a web module links to its page here. */
    private Object columns(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期");
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : modules) {
            JsonObject o = m.deepCopy();
            o.remove("intro");
            o.addProperty("url", "web".equals(m.get("type").getAsString()) ? modulePage(m.get("module_name").getAsString()) : "");
            out.add(o);
        }
        return ok(out);
    }

    /** Red dots: the modules with news the account has not opened, and the personal center while a reply is unread. */
    private Object dots(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        List<String> out = new ArrayList<>(unseen(u));
        if (unreadReplies(u) > 0) {
            out.add("module_center");
        }
        return ok(out);
    }

    private Object click(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        String name = req.param("module_name", "");
        if (find(modules, "module_name", name) == null && !"module_center".equals(name)) {
            return fail(404, "栏目不存在");
        }
        unseen(u).remove(name);
        JsonObject data = new JsonObject();
        data.addProperty("module_name", name);
        data.addProperty("clicks", clicks.merge(name, 1, Integer::sum));
        return ok(data);
    }

    private Set<String> unseen(Store.User u) {
        return unseen.computeIfAbsent(u, k -> {
            Set<String> set = ConcurrentHashMap.newKeySet();
            for (JsonElement e : seed.getAsJsonArray("column_updates")) {
                set.add(e.getAsString());
            }
            return set;
        });
    }

    private String modulePage(String module) {
        return s.baseUrl() + "main/module-page?module_name=" + module;
    }

    private Object addFeedback(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        if (req.param("text", "").trim().isEmpty()) {
            return fail(422, "内容不能为空");
        }
        JsonObject f = new JsonObject();
        f.addProperty("text", req.param("text").trim());
        f.addProperty("reply", "");
        f.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        f.addProperty("is_read", true);
        feedbackOf(u).add(0, f);
        return ok(f);
    }

    /** Opening the feedback screen reads every reply. */
    private Object readFeedback(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(403, "登录已过期");
        }
        JsonObject data = new JsonObject();
        data.addProperty("read", unreadReplies(u));
        for (JsonObject f : feedbackOf(u)) {
            f.addProperty("is_read", true);
        }
        return ok(data);
    }

    private List<JsonObject> feedbackOf(Store.User u) {
        return feedback.computeIfAbsent(u, k -> {
            List<JsonObject> list = new CopyOnWriteArrayList<>();
            JsonObject seeded = seed.getAsJsonObject("feedback");
            if (seeded.has(u.username)) {
                for (JsonElement e : seeded.getAsJsonArray(u.username)) {
                    list.add(e.getAsJsonObject().deepCopy());
                }
            }
            return list;
        });
    }

    private int unreadReplies(Store.User u) {
        int n = 0;
        for (JsonObject f : feedbackOf(u)) {
            n += !f.get("reply").getAsString().isEmpty() && !f.get("is_read").getAsBoolean() ? 1 : 0;
        }
        return n;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static StubServer.Raw page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title>"
                + "<style>.article img{max-width:100%}.info{color:#666}</style></head><body>" + body + "</body></html>";
        StubServer.Raw raw = new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        raw.status = status;
        return raw;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
