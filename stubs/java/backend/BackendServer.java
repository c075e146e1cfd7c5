// Stands in for the app's servers (IPTV lists, TV channels, sign-in and code, advertising, package check, movies, views,
// news), the movie database (search, videos, credits) and the playlist hosts: a loopback HTTP server over stubs/backend/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/** Start with start() (port: system property backend.port, default 8089; data: backend.data, default stubs/backend). */
public final class BackendServer {
    private static final int PAGE_SIZE = 10;
    /** Kept in the system properties so one server serves the whole JVM, also across Robolectric's class loaders. */
    private static final String KEY = "backend.server";
    private static Path dir;
    private static JsonArray links, channels, tvGenres, genres, movies, movieDb;
    private static JsonObject advertising, packages, news;
    private static String newUserCode;
    private static final Map<String, JsonObject> users = new LinkedHashMap<>();
    private static byte[] png;

    private BackendServer() { }

    /** Starts the server once per JVM with the data files read afresh; a second call returns the running one. */
    public static synchronized HttpServer start() throws IOException {
        Object running = System.getProperties().get(KEY);
        if (running instanceof HttpServer) return (HttpServer) running;
        dir = Paths.get(System.getProperty("backend.data", "stubs/backend"));
        links = read("links.json").getAsJsonArray();
        channels = read("channels.json").getAsJsonArray();
        tvGenres = read("tv-genres.json").getAsJsonArray();
        genres = read("genres.json").getAsJsonArray();
        movies = read("movies.json").getAsJsonArray();
        movieDb = read("moviedb.json").getAsJsonArray();
        advertising = read("advertising.json").getAsJsonObject();
        packages = read("packages.json").getAsJsonObject();
        news = read("news.json").getAsJsonObject();
        JsonObject u = read("users.json").getAsJsonObject();
        newUserCode = u.get("newUserCode").getAsString();
        users.clear();
        for (JsonElement e : u.getAsJsonArray("users")) users.put(str(e, "provider"), e.getAsJsonObject());
        int port = Integer.getInteger("backend.port", 8089);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.getProperties().put(KEY, server);
        return server;
    }

    public static synchronized void stop() {
        Object running = System.getProperties().remove(KEY);
        if (running instanceof HttpServer) ((HttpServer) running).stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend en http://localhost:" + start().getAddress().getPort() + "/ (datos: " + dir.toAbsolutePath() + ")");
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object r = route(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceFirst("^/+", "").split("/", -1),
                    query(ex.getRequestURI().getRawQuery()), ex);
            if (r instanceof Reply) { status = ((Reply) r).status; r = ((Reply) r).body; }
            if (r instanceof byte[]) {
                String p = ex.getRequestURI().getPath();
                type = p.endsWith(".png") ? "image/png" : p.endsWith(".m3u") ? "audio/x-mpegurl" : "text/html; charset=utf-8";
                body = (byte[]) r;
            } else body = r.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = error(e.toString()).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Object route(String m, String[] p, Map<String, String> q, HttpExchange ex) throws IOException {
        String query = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        int page = Math.max(1, num(q.get("page")));
        boolean get = m.equals("GET");
        if (get && is(p, "api/advertising")) return advertising;
        if (get && is(p, "api/tv/genres")) return tvGenres;
        if (get && is(p, "api/lists/*/links")) return pageOf(filter(links, e -> str(e, "name").toLowerCase(Locale.ROOT).contains(query)), page);
        if (get && is(p, "api/tv")) return pageOf(filter(channels, e -> str(e, "name").toLowerCase(Locale.ROOT).contains(query)), page);
        if (get && is(p, "api/tv/genres/*/channels")) return pageOf(filter(channels, e -> str(e, "category").equals(p[3])
                && str(e, "name").toLowerCase(Locale.ROOT).contains(query)), page);
        if (m.equals("POST") && is(p, "api/users/sign-in"))
            return signIn(JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
        if (m.equals("PUT") && is(p, "api/users/*/code/*")) return checkCode(p[2], p[4]);
        if (get && is(p, "api/apps/*/package"))
            return packages.has(p[2]) ? packages.get(p[2]) : new Reply(404, error("aplicación desconocida"));
        if (get && is(p, "movies-api/genres")) return genres;
        Predicate<JsonObject> byTitle = e -> str(e, "title").toLowerCase(Locale.ROOT).contains(query);
        if (get && is(p, "movies-api/movies"))
            return moviesPage(filter(movies, e -> byTitle.test(e) || str(e, "permanLink").equalsIgnoreCase(query)), page);
        if (get && is(p, "movies-api/movies/popular")) {
            List<JsonObject> l = filter(movies, byTitle);
            l.sort(Comparator.comparingInt((JsonObject e) -> e.get("views").getAsInt()).reversed());
            return moviesPage(l, page);
        }
        if (get && is(p, "movies-api/movies/recent")) {
            List<JsonObject> l = filter(movies, byTitle);
            l.sort(Comparator.comparing((JsonObject e) -> str(e, "releaseDate")).reversed());
            return moviesPage(l, page);
        }
        if (get && is(p, "movies-api/genres/*/movies")) return moviesPage(filter(movies, e -> byTitle.test(e)
                && filter(e.getAsJsonArray("genres"), g -> str(g, "_id").equals(p[2])).size() > 0), page);
        if (m.equals("PUT") && is(p, "movies-api/movies/*/views")) {
            for (JsonObject e : filter(movies, e -> str(e, "_id").equals(p[2]))) {
                e.addProperty("views", e.get("views").getAsInt() + 1);
                return JsonParser.parseString("{\"views\":" + e.get("views") + "}");
            }
            return new Reply(404, error("película desconocida"));
        }
        if (get && is(p, "news/articles")) return news;
        if (get && is(p, "news/pages/*")) return file("news", p[2], ".html");
        if (get && is(p, "playlists/*")) return file("playlists", p[1], ".m3u");
        // TMDB's search takes a page parameter and answers with total_pages. This stub ignores
        // page, always reports page 1 with every match at once, and sends no total_pages.
        if (get && is(p, "tmdb/3/search/movie")) {
            JsonArray results = new JsonArray();
            for (JsonObject e : filter(movieDb, e -> !query.isEmpty() && str(e, "original_title").toLowerCase(Locale.ROOT).contains(query))) {
                JsonObject r = new JsonObject();
                // Each result keeps only id, title and original_title. TMDB search results also
                // carry fields such as overview, release_date and poster_path.
                for (String k : new String[]{"id", "title", "original_title"}) r.add(k, e.get(k));
                results.add(r);
            }
            JsonObject o = new JsonObject();
            o.addProperty("page", 1);
            o.add("results", results);
            o.addProperty("total_results", results.size());
            return o;
        }
        // No api_key is checked on these tmdb routes, whereas TMDB answers 401 to a request
        // without a valid key.
        if (get && (is(p, "tmdb/3/movie/*/videos") || is(p, "tmdb/3/movie/*/credits"))) {
            for (JsonObject e : filter(movieDb, e -> str(e, "id").equals(p[3]))) {
                JsonObject o = new JsonObject();
                o.add("id", e.get("id"));
                // A credits answer here holds only id and cast, while TMDB's credits endpoint also
                // returns crew.
                o.add(p[4].equals("videos") ? "results" : "cast", e.get(p[4].equals("videos") ? "videos" : "cast"));
                return o;
            }
            // TMDB reports an unknown movie with status_code and status_message fields; this stub
            // puts the message under an error field instead.
            return new Reply(404, error("The resource you requested could not be found."));
        }
        if (get && p[p.length - 1].endsWith(".png")) return placeholder();
        return new Reply(404, error("no encontrado"));
    }

    /** A known user gets its stored state (blocked: 403); a new one is stored with active 0 and the new-user code. */
    private static Object signIn(JsonObject s) {
        String id = str(s, "provider");
        if (id.isEmpty()) return new Reply(400, error("falta provider"));
        JsonObject u = users.get(id);
        if (u == null) {
            u = new JsonObject();
            for (String k : new String[]{"name", "surname", "email", "photo"}) if (s.has(k)) u.add(k, s.get(k));
            u.addProperty("provider", id);
            u.addProperty("role", 0);
            u.addProperty("active", 0);
            u.addProperty("code", newUserCode);
            users.put(id, u);
        }
        if (u.get("active").getAsInt() == 3) return new Reply(403, error("usuario bloqueado"));
        JsonObject out = u.deepCopy();
        out.remove("code");
        out.add("Advertising", advertising);
        return out;
    }

    private static Object checkCode(String provider, String code) {
        JsonObject u = users.get(provider);
        if (u == null) return new Reply(401, error("usuario no encontrado"));
        if (u.get("active").getAsInt() == 3 || !str(u, "code").equals(code)) return new Reply(403, error("código no válido"));
        u.addProperty("active", 1);
        return JsonParser.parseString("{\"active\":1}");
    }

    private static Object file(String folder, String name, String ext) throws IOException {
        Path f = dir.resolve(folder).resolve(name);
        if (!name.matches("[\\w-]+" + ext.replace(".", "\\.")) || !Files.isRegularFile(f)) return new Reply(404, error("no encontrado"));
        return Files.readAllBytes(f);
    }

    /** One solid-colour square, for every image URL on this server. */
    private static byte[] placeholder() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, 0x607D8B);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private static JsonArray pageOf(List<JsonObject> l, int page) {
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(l.size(), page * PAGE_SIZE); i++) a.add(l.get(i));
        return a;
    }

    private static JsonObject moviesPage(List<JsonObject> l, int page) {
        int pages = (l.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonObject o = new JsonObject();
        o.add("results", pageOf(l, page));
        JsonArray ps = new JsonArray();
        for (int i = 1; i <= pages; i++) ps.add(i);
        o.add("pages", ps);
        o.addProperty("totalPages", pages);
        o.addProperty("totalRows", l.size());
        o.addProperty("current", page);
        o.addProperty("limit", PAGE_SIZE);
        o.addProperty("nextPage", page < pages ? page + 1 : 0);
        o.addProperty("hasNextPage", page < pages);
        o.addProperty("hasPreviousPage", page > 1);
        return o;
    }

    private static List<JsonObject> filter(JsonArray a, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    /** Path match, "*" standing for one segment. */
    private static boolean is(String[] p, String pattern) {
        String[] s = pattern.split("/");
        if (s.length != p.length) return false;
        for (int i = 0; i < s.length; i++) if (!s[i].equals("*") && !s[i].equals(p[i])) return false;
        return true;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), decode(kv.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 1;
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }
}
