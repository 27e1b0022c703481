// Stand-in for the app's outside servers: the manga query server (api.* hosts), the geo service
// (geo.* hosts) and the image host (any other host). The JVM's http.proxyHost/http.proxyPort send
// the app's plain-http requests here with their own Host header; every answer is computed from
// stubs/data.json and the request. Times in the data are in seconds.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is routed by the prefix of its Host header (port stripped): api hosts go to query,
 * which picks an answer by the action parameter; geo hosts get the caller's entry in the geo data
 * or its "*" entry; any other host gets a PNG generated from the path. An exception while building
 * an answer becomes a 500 response carrying the exception text. The data file is read once, in the
 * constructor, relative to the working directory, and answers never change it. stop ends both the
 * HTTP server and its thread pool, so a stopped instance cannot be reused; start makes a new one.
 */
public class StubServer {
    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data.json")),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1 at the port in the System property http.proxyPort (default 18089). */
    public static StubServer start() throws IOException, JSONException {
        return new StubServer(Integer.getInteger("http.proxyPort", 18089));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        new StubServer(port);
        System.out.println("Stub server ready on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] body;
        String type = "text/plain; charset=UTF-8";
        try {
            if (host.startsWith("api.")) {
                body = query(params(exchange.getRequestURI().getRawQuery()),
                        read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
                if (body.length > 0 && (body[0] == '[' || body[0] == '{')) {
                    type = "application/json; charset=UTF-8";
                }
            } else if (host.startsWith("geo.")) {
                JSONObject geo = data.getJSONObject("geo");
                String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
                body = geo.optString(caller, geo.getString("*")).getBytes(StandardCharsets.UTF_8);
            } else {
                body = image(path);
                type = "image/png";
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // The query actions of MangaApiService; unknown ids get plain-text answers, as the server does.
    private String query(Map<String, String> q, String body) throws JSONException {
        String action = q.get("action");
        if ("sources".equals(action)) {
            return data.getJSONArray("sources").toString();
        }
        if ("fav_sync".equals(action)) {
            // body: id:ts-id:ts; each manga whose last_update is after its ts, keyed by id
            JSONObject result = new JSONObject();
            for (String pair : body.split("-")) {
                String[] idTs = pair.split(":");
                JSONObject manga = find("mangas", Integer.parseInt(idTs[0]));
                if (manga != null && manga.getLong("last_update") > Long.parseLong(idTs[1])) {
                    result.put(idTs[0], manga(manga, true));
                }
            }
            return result.toString();
        }
        JSONObject source = find("sources", Integer.parseInt(q.get("msid")));
        if (source == null) {
            return "Invalid source id";
        }
        int msid = source.getInt("id");
        if ("retrieve_info".equals(action)) {
            // last is in milliseconds (Date.getTime()), last_update in seconds
            JSONObject manga = find("mangas", Integer.parseInt(q.get("mid")));
            if (manga == null) {
                return "Invalid manga id";
            }
            if (manga.getInt("source") != msid) {
                return "not available";
            }
            if (manga.getLong("last_update") <= Long.parseLong(q.get("last")) / 1000) {
                return "no update";
            }
            return manga(manga, true).toString();
        }
        if ("page".equals(action) || "reload".equals(action)) {
            // page URLs on the image host; reload gives them on the mirror host
            String imageHost = data.getJSONArray("image_hosts").getString("page".equals(action) ? 0 : 1);
            int cid = Integer.parseInt(q.get("cid"));
            JSONArray mangas = data.getJSONArray("mangas");
            for (int i = 0; i < mangas.length(); i++) {
                JSONArray chapters = mangas.getJSONObject(i).getJSONArray("chapters");
                for (int j = 0; j < chapters.length(); j++) {
                    JSONObject chapter = chapters.getJSONObject(j);
                    if (chapter.getInt("id") == cid && mangas.getJSONObject(i).getInt("source") == msid) {
                        JSONArray urls = new JSONArray();
                        for (int p = 1; p <= chapter.getInt("pages"); p++) {
                            urls.put("http://" + imageHost + "/" + msid + "/" + cid + "/" + p + ".png");
                        }
                        return urls.toString();
                    }
                }
            }
            return "Invalid chapter id";
        }
        // list, update and last cover the source's mangas listed for the country
        long since = q.containsKey("timestamp") ? Long.parseLong(q.get("timestamp")) : 0;
        long timestamp = since;
        JSONArray list = new JSONArray();
        JSONArray mangas = data.getJSONArray("mangas");
        for (int i = 0; i < mangas.length(); i++) {
            JSONObject manga = mangas.getJSONObject(i);
            if (manga.getInt("source") != msid
                    || !manga.getJSONArray("countries").toString().contains("\"" + q.get("country") + "\"")) {
                continue;
            }
            long lastUpdate = manga.getLong("last_update");
            timestamp = Math.max(timestamp, lastUpdate);
            if ("last".equals(action)) {
                // the newest chapter of each manga
                JSONArray chapters = manga.getJSONArray("chapters");
                JSONObject newest = chapters.getJSONObject(0);
                for (int j = 1; j < chapters.length(); j++) {
                    if (chapters.getJSONObject(j).getInt("order") > newest.getInt("order")) {
                        newest = chapters.getJSONObject(j);
                    }
                }
                list.put(new JSONObject().put("manga_id", manga.getInt("id")).put("name", manga.getString("name"))
                        .put("chapter_id", newest.getInt("id")).put("chapter_title", newest.getString("title"))
                        .put("updated_at", lastUpdate));
            } else if (lastUpdate > since) {
                list.put(manga(manga, false));
            }
        }
        if ("last".equals(action)) {
            return list.toString();
        }
        if ("list".equals(action) || "update".equals(action)) {
            return new JSONObject().put("timestamp", timestamp).put("list", list).toString();
        }
        return "Invalid action";
    }

    // The manga as the server sends it: without the stand-in's own fields (source, countries, pages).
    private JSONObject manga(JSONObject manga, boolean withChapters) throws JSONException {
        JSONObject result = new JSONObject();
        for (Iterator<String> keys = manga.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("source") && !key.equals("countries") && !key.equals("chapters")) {
                result.put(key, manga.get(key));
            }
        }
        if (withChapters) {
            JSONArray chapters = new JSONArray();
            JSONArray source = manga.getJSONArray("chapters");
            for (int i = 0; i < source.length(); i++) {
                JSONObject chapter = source.getJSONObject(i);
                chapters.put(new JSONObject().put("id", chapter.getInt("id"))
                        .put("title", chapter.getString("title")).put("order", chapter.getInt("order")));
            }
            result.put("chapters", chapters);
        }
        return result;
    }

    private JSONObject find(String table, int id) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    // A solid PNG: the colour comes from the path, the height from the page number at its end.
    private static byte[] image(String path) throws IOException {
        int page = Integer.parseInt("0" + path.substring(path.lastIndexOf('/') + 1).replaceAll("\\D", ""));
        BufferedImage image = new BufferedImage(100, 140 + 10 * (page % 10), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
