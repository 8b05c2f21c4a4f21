// Stand-in for the BelveDor API server, which cannot be had here: a small working server on 127.0.0.1 (JDK's
// com.sun.net.httpserver) serving, under /api/, what CollectApi calls and the files that the app downloads:
//   POST upload?uploadType=img   multipart parts named "photo"; stores each, answers [{fileName, uri, previewUri}]
//   POST collects                a JSON array of collects; keeps them, answers [{collectType, collectDate, collectId}]
//   POST collects/{id}           {collectType, photos}; attaches the photos to that record, 404 for an unknown id
//   GET  files/<name>            a stored file
// A request without an Authorization header, or with an empty one, answers 401. It keeps what it received in
// collects and files, so that a run can read it (and put files there to serve).
package com.belvedor.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer implements HttpHandler {
    private static final String ROOT = "/api/";

    /** The collects received, in order, each with its "collectId" and, once attached, its "photos". */
    public final List<Map<String, Object>> collects = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** The stored files by name, served at files/name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final AtomicInteger photoCount = new AtomicInteger();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(ROOT, this);
        server.start();
    }

    public String getBaseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("API server stand-in at " + new ApiServer().getBaseUri());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (method.equals("GET") && path.startsWith("files/") && files.containsKey(path.substring(6))) {
            send(exchange, 200, files.get(path.substring(6)));
        } else if (method.equals("GET") || authorization == null || authorization.isEmpty()) {
            send(exchange, method.equals("GET") ? 404 : 401, new byte[0]);
        } else if (method.equals("POST") && path.equals("upload")) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            List<Map<String, String>> results = new ArrayList<>();
            for (byte[] photo : photoParts(body, contentType.substring(contentType.indexOf("boundary=") + 9))) {
                String name = "photo-" + photoCount.incrementAndGet() + ".jpg";
                files.put(name, photo);
                Map<String, String> result = new LinkedHashMap<>();
                result.put("fileName", name);
                result.put("uri", getBaseUri() + "files/" + name);
                result.put("previewUri", getBaseUri() + "files/" + name);
                results.add(result);
            }
            sendJson(exchange, 200, results);
        } else if (method.equals("POST") && path.equals("collects")) {
            List<Map<String, Object>> received = gson.fromJson(new String(body, StandardCharsets.UTF_8),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map<String, Object> collect : received) {
                String id = String.valueOf(collects.size() + 1);
                collect.put("collectId", id);
                collects.add(collect);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("collectType", collect.get("collectType"));
                result.put("collectDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                result.put("collectId", id);
                results.add(result);
            }
            sendJson(exchange, 200, results);
        } else if (method.equals("POST") && path.startsWith("collects/")) {
            Map<String, Object> update = gson.fromJson(new String(body, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
            Map<String, Object> collect = findCollect(path.substring("collects/".length()));
            if (collect == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            collect.put("photos", update.get("photos"));
            sendJson(exchange, 200, collect);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private Map<String, Object> findCollect(String id) {
        synchronized (collects) {
            for (Map<String, Object> collect : collects) {
                if (id.equals(collect.get("collectId")))
                    return collect;
            }
        }
        return null;
    }

    /** The contents of the multipart parts named "photo", in order. */
    private static List<byte[]> photoParts(byte[] body, String boundary) {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(data, delimiter, headersStart);
            if (next < 0)
                break;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"photo\""))
                parts.add(Arrays.copyOfRange(data, headersEnd + 4, next));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, int status, Object value) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
