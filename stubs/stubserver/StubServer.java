// Stand-in for the app server (the real one can't be had): HTTP side of a small working replacement.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app server, which can't be had: a small working HTTP server over an in-memory
 * store (see Store). POST /&lt;method&gt; with a JSON object of params, or multipart/form-data for
 * uploads; GET /files/&lt;name&gt; serves uploads and seed images, GET /h5/&lt;table&gt;/&lt;id&gt; a
 * plain page for a row. Seed data: stubserver/seed.json and stubserver/files/ on the class path,
 * else under the folder named by system property "stubserver.dir" (default "stubs/stubserver").
 */
public class StubServer {

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;

    /** A server on the given port (0 = a free one); call start(). */
    public StubServer(int port) {
        try (InputStream in = open("seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            store = new Store(seed, Files.createTempDirectory("stubserver").toFile());
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last SMS code sent to a phone number, or null. */
    public String lastCode(String tel) {
        return store.lastCode(tel);
    }

    public static void main(String[] args) {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        s.start();
        System.out.println("Stub server at http://localhost:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/h5/")) {
                servePage(ex, path.substring(4).split("/"));
            } else if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, String> params = new HashMap<>();
                Map<String, Store.Upload> files = new HashMap<>();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                    if (b.find()) {
                        parseMultipart(body, b.group(1), params, files);
                    }
                } else if (body.length > 0) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                            .getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
                String method = path.length() > 1 ? path.substring(1) : params.get("method");
                reply(ex, answer(String.valueOf(method), params, files), base);
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String method, Map<String, String> params, Map<String, Store.Upload> files) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject response = store.call(method, params, files);
            reply.addProperty("msgcode", 0);
            reply.addProperty("msg", response == null ? "已是最新版本" : "成功");
            if (response != null) {
                reply.add("response", response);
            }
        } catch (Store.ApiError e) {
            reply.addProperty("msgcode", e.code);
            reply.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("msgcode", 500);
            reply.addProperty("msg", "服务器内部错误");
        }
        System.out.println("POST /" + method + " -> " + reply.get("msgcode"));
        return reply;
    }

    private void reply(HttpExchange ex, JsonObject reply, String base) throws IOException {
        String json = absolute(reply.deepCopy(), base).toString();
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Turns relative "files/..." and "h5/..." strings into URLs on this server. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                x.setValue(absolute(x.getValue(), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, absolute(a.get(i), base));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && (e.getAsString().startsWith("files/") || e.getAsString().startsWith("h5/"))) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File upload = new File(store.uploadDir(), name);
        InputStream in = name.contains("/") || name.contains("..") ? null
                : upload.isFile() ? new FileInputStream(upload) : open("files/" + name);
        if (in == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        try (InputStream i = in) {
            send(ex, 200, type, i.readAllBytes());
        }
    }

    private void servePage(HttpExchange ex, String[] parts) throws IOException {
        JsonObject row = parts.length == 2 ? store.find(parts[0], parts[0].equals("goodses") ? "goodsId" : "id", parts[1]) : null;
        if (row == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = html(Store.s(row, "title") + Store.s(row, "name"));
        String text = html(Store.s(row, "content") + Store.s(row, "description"));
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Text fields go to params, file parts (those with a filename) to files. Binary-safe. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Store.Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            int head = indexOf(body, headEnd, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    files.put(name.group(1), new Store.Upload(filename.group(1), content));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        outer:
        for (int i = from; i <= data.length - find.length; i++) {
            for (int j = 0; j < find.length; j++) {
                if (data[i + j] != find[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A seed resource from the class path, else from the seed folder; null when missing. */
    private static InputStream open(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in != null) {
            return in;
        }
        File f = new File(System.getProperty("stubserver.dir", "stubs/stubserver"), name);
        return f.isFile() ? new FileInputStream(f) : null;
    }
}
