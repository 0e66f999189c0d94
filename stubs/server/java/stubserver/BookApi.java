// Part of the stand-in for the app's own server: books, reading time and file downloads with Range.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class BookApi {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    static void register(StubServer s) {
        JsonObject seed = Store.seed("books");
        int perPage = seed.get("per_page").getAsInt();
        JsonArray books = seed.getAsJsonArray("books");
        Map<String, Integer> readTime = new ConcurrentHashMap<>();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("read_time").entrySet()) {
            readTime.put(e.getKey(), e.getValue().getAsInt());
        }

        s.route("ebook/list", req -> list(s, req, books, "", perPage));
        s.route("ebook/search", req -> list(s, req, books, req.param("keyword", ""), perPage));
        s.route("ebook/get-time", req -> {
            Store.User u = req.user();
            if (u == null) {
                return StubServer.fail(401, "请先登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("read_duration", String.valueOf(readTime.getOrDefault(u.username, 0)));
            return StubServer.ok(data);
        });
        s.route("ebook/set-time", req -> {
            Store.User u = req.user();
            if (u == null) {
                return StubServer.fail(401, "请先登录");
            }
            int seconds = req.intParam("read_duration", -1);
            if (seconds < 0) {
                return StubServer.fail(422, "阅读时长有误");
            }
            readTime.put(u.username, seconds);
            return StubServer.ok(null);
        });
        for (JsonElement e : books) {
            JsonObject book = e.getAsJsonObject();
            String id = book.get("id").getAsString();
            serve(s, id + ".epub", "application/epub+zip", () -> epub(book));
            int rgb = Integer.parseInt(book.get("cover").getAsString(), 16);
            serve(s, id + "-small.png", "image/png", () -> png(rgb, 60, 80));
            serve(s, id + "-large.png", "image/png", () -> png(rgb, 300, 400));
        }
    }

    /** The books whose name or author holds the keyword, one page of them. Success carries no status_code. */
    private static Object list(StubServer s, StubServer.Req req, JsonArray books, String keyword, int perPage) {
        if (req.user() == null) {
            return StubServer.fail(403, "登录超时，请重新登录");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : books) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("name").getAsString().contains(keyword) || b.get("author").getAsString().contains(keyword)) {
                String files = s.baseUrl() + "files/" + b.get("id").getAsString();
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "name", "author", "publisher"}) {
                    row.add(key, b.get(key));
                }
                row.addProperty("epub_url", files + ".epub");
                row.addProperty("cover_image_small", files + "-small.png");
                row.addProperty("cover_image_large", files + "-large.png");
                found.add(row);
            }
        }
        JsonObject page = StubServer.page(found, req.intParam("page", 1), perPage);
        page.remove("status_code");
        page.remove("message");
        return page;
    }

    /** GET files/NAME: the whole file, or with "Range: bytes=FROM-[TO]" the part asked for (206), at the pace below. */
    static void serve(StubServer s, String name, String type, Callable<byte[]> maker) {
        s.route("files/" + name, req -> {
            byte[] all = maker.call();
            long pace = pace(type, all.length);
            String range = req.header("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m == null || !m.matches()) {
                StubServer.Raw raw = new StubServer.Raw(type, all);
                raw.pace = pace;
                return raw;
            }
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(m.group(2)), all.length - 1);
            if (from >= all.length || from > to) {
                StubServer.Raw none = new StubServer.Raw(type, new byte[0]);
                none.status = 416;
                none.headers.put("Content-Range", "bytes */" + all.length);
                return none;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(all, from, part, 0, part.length);
            StubServer.Raw raw = new StubServer.Raw(type, part);
            raw.status = 206;
            raw.pace = pace;
            raw.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
            return raw;
        });
    }

    /** Bytes a second at which a whole file of this length takes the setting stub.file.seconds (default 20) to send,
     *  so that a download can be paused by hand; 0 (at once) for pictures and when the setting is 0. */
    private static long pace(String type, int length) {
        double seconds = Double.parseDouble(System.getProperty("stub.file.seconds", "20"));
        return type.startsWith("image/") || seconds <= 0 ? 0 : (long) Math.ceil(length / seconds);
    }

    /** An EPUB 2 of the book: one XHTML file per chapter, in the spine and in the NCX table of contents. */
    private static byte[] epub(JsonObject book) throws IOException {
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.setLevel(0);
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            JsonArray chapters = book.getAsJsonArray("chapters");
            for (int i = 0; i < chapters.size(); i++) {
                JsonObject c = chapters.get(i).getAsJsonObject();
                String title = c.get("title").getAsString();
                StringBuilder html = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><html "
                        + "xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body><h2>"
                        + title + "</h2>");
                for (JsonElement p : c.getAsJsonArray("paragraphs")) {
                    html.append("<p>").append(p.getAsString()).append("</p>");
                }
                put(zip, "OEBPS/ch" + i + ".xhtml", html.append("</body></html>").toString());
                manifest.append("<item id=\"ch").append(i).append("\" href=\"ch").append(i)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"ch").append(i).append("\"/>");
                nav.append("<navPoint id=\"nav").append(i).append("\" playOrder=\"").append(i + 1)
                        .append("\"><navLabel><text>").append(title).append("</text></navLabel><content src=\"ch")
                        .append(i).append(".xhtml\"/></navPoint>");
            }
            String name = book.get("name").getAsString();
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package "
                    + "xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\"><metadata "
                    + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bookid\">"
                    + book.get("id").getAsString() + "</dc:identifier><dc:title>" + name + "</dc:title><dc:creator>"
                    + book.get("author").getAsString() + "</dc:creator><dc:publisher>"
                    + book.get("publisher").getAsString() + "</dc:publisher><dc:language>zh</dc:language></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx "
                    + "xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>" + name
                    + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        return bos.toByteArray();
    }

    /** Entries carry a fixed time, so that every request gives the same bytes (a resumed download goes on the same file). */
    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A cover: a plain picture in the book's colour. */
    static byte[] png(int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        return bos.toByteArray();
    }
}
