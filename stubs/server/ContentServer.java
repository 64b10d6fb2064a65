/*
 * Stands in for the app's content server (R.string.client_url) and the XW ad service, which can't
 * be had. Answers from its data folder (version.json, list.json, ad.json, files/); "{base}" in the
 * json files becomes this server's base URL. Binds 127.0.0.1 only.
 *
 * GET /api/version        {"code":0,"data":version.json}
 * GET /api/list           {"code":0,"data":list.json}
 * GET /api/sms?phone=N    prints a 6-digit code on stdout (the "SMS"); {"code":0,"msg":"sent"},
 *                         or {"code":1,"msg":"invalid phone"}
 * GET /ad?slot=S&adid=A   {"code":0,"data":[ad.json with {slot},{adid},{base} filled in]}
 * GET /track?...          204, logged on stdout
 * GET /files/NAME         files/NAME, with Range (bytes=a-b, bytes=a-): 206, 416, 404
 * anything else           404
 *
 * Run: java -cp OUT server.ContentServer [dataDir=stubs/server/data] [port=18080]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    private static final Pattern PHONE = Pattern.compile("1[34578]\\d{9}");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();

    private ContentServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static ContentServer start(File dataDir, int port) throws IOException {
        return new ContentServer(dataDir, port);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        ContentServer s = start(dir, port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("serving " + dir.getAbsolutePath() + " at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/api/version")) {
                sendJson(ex, "{\"code\":0,\"data\":" + readJson("version.json") + "}");
            } else if (path.equals("/api/list")) {
                sendJson(ex, "{\"code\":0,\"data\":" + readJson("list.json") + "}");
            } else if (path.equals("/api/sms")) {
                String phone = query.getOrDefault("phone", "");
                if (PHONE.matcher(phone).matches()) {
                    System.out.println("sms to " + phone + ": code " + String.format("%06d", random.nextInt(1000000)));
                    sendJson(ex, "{\"code\":0,\"msg\":\"sent\"}");
                } else {
                    sendJson(ex, "{\"code\":1,\"msg\":\"invalid phone\"}");
                }
            } else if (path.equals("/ad")) {
                String ad = readJson("ad.json")
                        .replace("{slot}", URLEncoder.encode(query.getOrDefault("slot", ""), StandardCharsets.UTF_8))
                        .replace("{adid}", URLEncoder.encode(query.getOrDefault("adid", ""), StandardCharsets.UTF_8));
                sendJson(ex, "{\"code\":0,\"data\":[" + ad + "]}");
            } else if (path.equals("/track")) {
                System.out.println("track " + ex.getRequestURI().getRawQuery());
                ex.sendResponseHeaders(204, -1);
            } else if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private String readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.trim().replace("{base}", baseUrl());
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "files"), name);
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(Long.parseLong(m.group(2)), length - 1);
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
