// Part of the stand-in for the app's own server: heart-brain videos and the video column (lists, banners, search,
// play counts, favourites per account, the play log) and the video files and pictures they point at.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class VideoApi {
    /** Bytes of each video file the server makes. */
    static final int VIDEO_BYTES = 300 * 1024;

    private final StubServer server;
    private final int heartPerPage;
    private final int heartRelatedPerPage;
    private final int perPage;
    private final int relatedPerPage;
    private final List<JsonObject> categories;
    private final List<JsonObject> heartVideos;
    /** The video column's state, seeded from seed/video.json; tests change and restore it. */
    public static List<JsonObject> columns;
    public static List<JsonObject> keywords;
    public static List<JsonObject> articles;
    /** Account id -> the article ids it keeps as favourites, the latest first. */
    private final Map<Integer, List<String>> favourites = new HashMap<>();
    /** One entry per play logged through log/add-log-and-count. */
    private final List<JsonObject> logs = new ArrayList<>();

    private VideoApi(StubServer server) {
        this.server = server;
        JsonObject seed = Store.seed("video");
        JsonObject heart = seed.getAsJsonObject("heart");
        JsonObject obs = seed.getAsJsonObject("observation");
        heartPerPage = heart.get("per_page").getAsInt();
        heartRelatedPerPage = heart.get("related_per_page").getAsInt();
        perPage = obs.get("per_page").getAsInt();
        relatedPerPage = obs.get("related_per_page").getAsInt();
        categories = Store.list(heart, "categories");
        heartVideos = Store.list(heart, "videos");
        columns = Store.list(obs, "columns");
        keywords = Store.list(obs, "keywords");
        articles = Store.list(obs, "articles");
    }

    static void register(StubServer s) {
        VideoApi v = new VideoApi(s);
        s.route("heart/categories", req -> ok(v.categories));
        s.route("heart/banner", v::heartBanner);
        s.route("heart/list", v::heartList);
        s.route("heart/detail", v::heartDetail);
        s.route("heart/related", v::heartRelated);
        s.route("observation/column-list", req -> ok(columns));
        s.route("observation/column-force", v::columnForce);
        s.route("observation/article-list", v::articleList);
        s.route("observation/keyword-list", req -> ok(keywords));
        s.route("observation/keyword-like", v::keywordLike);
        s.route("observation/keyword-articles", v::keywordArticles);
        s.route("observation/recommends", v::recommends);
        s.route("observation/play-detail", v::playDetail);
        s.route("observation/play-list", v::playList);
        s.route("observation/favorites-add", v::addFavourite);
        s.route("observation/favorites-is", v::isFavourite);
        s.route("observation/favorites-del", v::delFavourites);
        s.route("observation/favorites-list", v::favouriteList);
        s.route("log/add-log-and-count", v::addLog);
        for (JsonObject h : v.heartVideos) {
            v.files("heart-" + h.get("_id").getAsString());
        }
        for (JsonObject a : articles) {
            v.files("video-" + a.get("id").getAsString());
        }
    }

    // ---- heart-brain videos ----

    /** The banner of a category: its videos marked focus. */
    private synchronized Object heartBanner(StubServer.Req req) {
        if (req.user() == null) {
            return fail(403, "登录已过期,请重新登录");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : inCategory(req.param("categories"))) {
            if (h.get("focus").getAsBoolean()) {
                String id = h.get("_id").getAsString();
                JsonObject row = new JsonObject();
                row.addProperty("video_id", id);
                row.addProperty("focus_img", file("heart-" + id + "-focus.png"));
                row.add("title", h.get("title"));
                out.add(row);
            }
        }
        return ok(out);
    }

    private synchronized Object heartList(StubServer.Req req) {
        return ok(paginator(heartRows(inCategory(req.param("categories"))), req.intParam("page", 1), heartPerPage,
                "heart/list?categories=" + req.param("categories", "")));
    }

    /** One video with the views before this one; the call counts this view. */
    private synchronized Object heartDetail(StubServer.Req req) {
        JsonObject h = find(heartVideos, "_id", req.param("video_id"));
        if (h == null) {
            return fail(404, "视频不存在");
        }
        JsonObject out = ok(heartRow(h));
        h.addProperty("view_count", h.get("view_count").getAsInt() + 1);
        return out;
    }

    /** The other videos of the video's category. */
    private synchronized Object heartRelated(StubServer.Req req) {
        JsonObject h = find(heartVideos, "_id", req.param("video_id"));
        if (h == null) {
            return fail(404, "视频不存在");
        }
        List<JsonObject> others = inCategory(h.get("category").getAsString());
        others.remove(h);
        return ok(paginator(heartRows(others), req.intParam("page", 1), heartRelatedPerPage,
                "heart/related?video_id=" + h.get("_id").getAsString()));
    }

    private List<JsonObject> inCategory(String category) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : heartVideos) {
            if (h.get("category").getAsString().equals(category)) {
                out.add(h);
            }
        }
        return out;
    }

    private List<JsonObject> heartRows(List<JsonObject> videos) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : videos) {
            rows.add(heartRow(h));
        }
        return rows;
    }

    private JsonObject heartRow(JsonObject h) {
        String name = "heart-" + h.get("_id").getAsString();
        JsonObject row = new JsonObject();
        for (String key : new String[]{"_id", "title", "duration", "created_at", "updated_at", "view_count"}) {
            row.add(key, h.get(key));
        }
        row.addProperty("url", file(name + ".mp4"));
        row.addProperty("thumbnail", file(name + ".png"));
        return row;
    }

    // ---- the video column ----

    /** The banner of a column: its articles marked focus. */
    private synchronized Object columnForce(StubServer.Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : inColumn(req.param("column_id"))) {
            if (a.get("focus").getAsBoolean()) {
                rows.add(row(a));
            }
        }
        return ok(rows);
    }

    private synchronized Object articleList(StubServer.Req req) {
        return page(rows(inColumn(req.param("column_id"))), req.intParam("page", 1), perPage);
    }

    /** Articles whose title, summary or keyword holds the text; none found answers HTTP 404. */
    private synchronized Object keywordLike(StubServer.Req req) {
        String text = req.param("keyword_name", "").trim();
        if (text.isEmpty()) {
            return fail(401, "请输入关键字");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles) {
            boolean byKeyword = false;
            for (JsonElement k : a.getAsJsonArray("keywords")) {
                byKeyword |= find(keywords, "id", k.getAsString()).get("keyword").getAsString().contains(text);
            }
            if (byKeyword || a.get("title").getAsString().contains(text) || a.get("summary").getAsString().contains(text)) {
                found.add(a);
            }
        }
        if (found.isEmpty()) {
            StubServer.Raw none = new StubServer.Raw("application/json; charset=utf-8",
                    StubServer.GSON.toJson(fail(404, "没有找到相关视频")).getBytes(StandardCharsets.UTF_8));
            none.status = 404;
            return none;
        }
        int size = req.intParam("size", perPage);
        return ok(paginator(rows(found), req.intParam("page", 1), size, "observation/keyword-like?size=" + size));
    }

    /** The articles of a hot word. */
    private synchronized Object keywordArticles(StubServer.Req req) {
        String id = req.param("id", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles) {
            for (JsonElement k : a.getAsJsonArray("keywords")) {
                if (k.getAsString().equals(id)) {
                    found.add(a);
                }
            }
        }
        return ok(paginator(rows(found), req.intParam("page", 1), perPage, "observation/keyword-articles?id=" + id));
    }

    /** The most watched articles first, with the link to the next page in meta.pagination.links. */
    private synchronized Object recommends(StubServer.Req req) {
        List<JsonObject> all = new ArrayList<>(articles);
        all.sort(Comparator.comparingInt((JsonObject a) -> a.get("browse_count").getAsInt()).reversed());
        int p = req.intParam("page", 1);
        JsonObject out = page(rows(all), p, perPage);
        JsonObject pagination = out.getAsJsonObject("meta").getAsJsonObject("pagination");
        JsonObject links = new JsonObject();
        links.addProperty("next", p < pagination.get("total_pages").getAsInt()
                ? server.baseUrl() + "observation/recommends?page=" + (p + 1) : "");
        pagination.add("links", links);
        return out;
    }

    /** One article with the plays before this one; the call counts this play. */
    private synchronized Object playDetail(StubServer.Req req) {
        JsonObject a = find(articles, "article_id", req.param("article_id"));
        if (a == null) {
            return fail(404, "视频不存在");
        }
        JsonObject out = ok(row(a));
        a.addProperty("browse_count", String.valueOf(a.get("browse_count").getAsInt() + 1));
        return out;
    }

    /** The other articles of the article's column. */
    private synchronized Object playList(StubServer.Req req) {
        JsonObject a = find(articles, "article_id", req.param("article_id"));
        if (a == null) {
            return fail(404, "视频不存在");
        }
        List<JsonObject> others = inColumn(a.get("column_id").getAsString());
        others.remove(a);
        return ok(paginator(rows(others), req.intParam("page", 1), relatedPerPage,
                "observation/play-list?article_id=" + a.get("article_id").getAsString()));
    }

    private List<JsonObject> inColumn(String column) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : articles) {
            if (a.get("column_id").getAsString().equals(column)) {
                out.add(a);
            }
        }
        return out;
    }

    private List<JsonObject> rows(List<JsonObject> list) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : list) {
            rows.add(row(a));
        }
        return rows;
    }

    /** An article as the lists give it: the column list reads create_time/update_time, the others created_at. */
    private JsonObject row(JsonObject a) {
        String name = "video-" + a.get("id").getAsString();
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "article_id", "title", "summary", "author", "duration", "browse_count",
                "created_at", "updated_at"}) {
            row.add(key, a.get(key));
        }
        row.add("create_time", a.get("created_at"));
        row.add("update_time", a.get("updated_at"));
        row.add("category", a.get("column_id"));
        row.addProperty("status", "1");
        row.addProperty("url", file(name + ".mp4"));
        row.addProperty("thumbnail", file(name + ".png"));
        row.addProperty("focus_img", file(name + "-focus.png"));
        return row;
    }

    // ---- favourites of the account of the token (user_id is not read: the token says whose) ----

    private synchronized Object addFavourite(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(401, "请先登录");
        }
        JsonObject a = find(articles, "article_id", req.param("article_id"));
        if (a == null) {
            return fail(404, "视频不存在");
        }
        List<String> mine = favourites(u);
        String id = a.get("article_id").getAsString();
        if (mine.contains(id)) {
            return fail(409, "您已收藏过该视频");
        }
        mine.add(0, id);
        JsonObject data = new JsonObject();
        data.addProperty("article_id", id);
        return ok(data);
    }

    private synchronized Object isFavourite(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(401, "请先登录");
        }
        String id = req.param("article_id", "");
        if (!favourites(u).contains(id)) {
            return fail(404, "未收藏");
        }
        JsonObject data = new JsonObject();
        data.addProperty("article_id", id);
        return ok(data);
    }

    /** Removes the favourites named in id (one, or several joined by commas). */
    private synchronized Object delFavourites(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(401, "请先登录");
        }
        List<String> mine = favourites(u);
        int removed = 0;
        for (String id : req.param("id", "").split(",")) {
            removed += mine.remove(id.trim()) ? 1 : 0;
        }
        if (removed == 0) {
            return fail(404, "收藏不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("deleted", removed);
        return ok(data);
    }

    private synchronized Object favouriteList(StubServer.Req req) {
        Store.User u = req.user();
        if (u == null) {
            return fail(402, "请先登录");
        }
        List<JsonObject> list = new ArrayList<>();
        for (String id : favourites(u)) {
            list.add(row(find(articles, "article_id", id)));
        }
        return page(list, req.intParam("page", 1), req.intParam("size", perPage));
    }

    private List<String> favourites(Store.User u) {
        return favourites.computeIfAbsent(u.id, k -> new LinkedList<>());
    }

    /** Logs one play with where it came from; answers how often the article was logged. */
    private synchronized Object addLog(StubServer.Req req) {
        JsonObject a = find(articles, "article_id", req.param("article_id"));
        if (a == null) {
            return fail(404, "视频不存在");
        }
        JsonObject log = new JsonObject();
        for (String key : new String[]{"article_id", "province", "city", "region", "ip", "anonymous_token"}) {
            log.addProperty(key, req.param(key));
        }
        logs.add(log);
        int count = 0;
        for (JsonObject l : logs) {
            count += a.get("article_id").getAsString().equals(l.get("article_id").getAsString()) ? 1 : 0;
        }
        JsonObject data = new JsonObject();
        data.add("article_id", a.get("article_id"));
        data.addProperty("count", count);
        return ok(data);
    }

    // ---- helpers ----

    /** A page in the paginator shape the beans read (data.last_page, data.next_page_url ...); next is the path
     *  with its query, to which "&page=N" is added. */
    private JsonObject paginator(List<JsonObject> all, int p, int per, String next) {
        int last = Math.max(1, (all.size() + per - 1) / per);
        int from = Math.min(all.size(), (p - 1) * per);
        List<JsonObject> part = all.subList(from, Math.min(all.size(), from + per));
        JsonObject o = new JsonObject();
        o.addProperty("current_page", p);
        o.addProperty("from", from + 1);
        o.addProperty("last_page", last);
        o.addProperty("next_page_url", p < last ? server.baseUrl() + next + "&page=" + (p + 1) : null);
        o.addProperty("per_page", per);
        o.addProperty("prev_page_url", p > 1 ? server.baseUrl() + next + "&page=" + (p - 1) : null);
        o.addProperty("to", from + part.size());
        o.addProperty("total", all.size());
        o.add("data", StubServer.GSON.toJsonTree(part));
        return o;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private String file(String name) {
        return server.baseUrl() + "files/" + name;
    }

    /** The video, its thumbnail and its banner picture, in a colour of its own. */
    private void files(String name) {
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        BookApi.serve(server, name + ".mp4", "video/mp4", () -> mp4(name));
        BookApi.serve(server, name + ".png", "image/png", () -> BookApi.png(rgb, 160, 90));
        BookApi.serve(server, name + "-focus.png", "image/png", () -> BookApi.png(rgb, 640, 300));
    }

    /** An MP4 container of VIDEO_BYTES: an ftyp box, then an mdat box of bytes drawn from the name. */
    private static byte[] mp4(String name) {
        byte[] b = new byte[VIDEO_BYTES];
        new Random(name.hashCode()).nextBytes(b);
        byte[] head = "\0\0\0\u0010ftypisom\0\0\0\u0001".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        int mdat = b.length - head.length;
        byte[] box = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
        System.arraycopy(box, 0, b, head.length, box.length);
        return b;
    }
}
