// Part of the stand-in for the app's own server: home, news tabs, videos and the other screens of the app's main cycle.
package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

class ScreenApi {
    static void register(StubServer s) {
        JsonObject seed = Store.seed("screens");
        List<JsonObject> tabs = Store.list(seed, "news_tabs");
        // The bodies of the news articles that NEWS_LIST lists (same ids).
        List<JsonObject> articles = Store.list(seed, "articles");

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
                            + "<p class=\"info\">" + escape(a.get("author").getAsString()) + "  " + a.get("date").getAsString()
                            + "  阅读 " + views + "</p><article class=\"article\">" + a.get("content").getAsString() + "</article>");
                }
            }
            return page(404, "文章不存在", "<p>文章不存在</p>");
        });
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
