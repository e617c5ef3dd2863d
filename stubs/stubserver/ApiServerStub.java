// Stands in for the company's web APIs (every path of PromexApi): an HTTP server on 127.0.0.1
// answering WResponse JSON computed from StubData.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers are one JSON object: "status" ("status" when the call did its work, else "error") and
 * "message", plus the fields of the path: last_version and last_min_version; ipLocal, ipExterna
 * and dataBase; precios; notificationsClient.
 */
public class ApiServerStub {

    private final HttpServer server;
    private final StubData data = StubData.get();
    private final Gson gson = new Gson();

    private ApiServerStub(HttpServer server) {
        this.server = server;
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port). */
    public static ApiServerStub start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServerStub stub = new ApiServerStub(http);
        http.createContext("/", stub::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "ApiServerStub");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL of every API client: http://127.0.0.1:port/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public StubData data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = exchange.getRequestMethod();
            String body = read(exchange.getRequestBody());
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            answer.put("status", "status");
            synchronized (data) {
                data.table("peticiones").add(row("metodo", method, "ruta", path, "fecha", now()));
                if (path.equals("phpapi/api") && method.equals("POST")) {
                    Map<String, Object> json = gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
                    if (json == null) throw new IllegalArgumentException("Log vacío");
                    Map<String, Object> log = StubData.row(json);
                    log.put("fecha_recibido", now());
                    data.table("logs").add(log);
                    answer.put("message", "Log guardado");
                } else if (path.equals("promex")) {
                    // The stand-in SQL Server's own address when it runs.
                    Map<String, Object> connection = new LinkedHashMap<>(data.table("conexion").get(0));
                    if (data.sqlPort > 0) {
                        for (String key : new String[]{"ipLocal", "ipExterna"}) {
                            connection.put(key, String.valueOf(connection.get(key)).replaceAll(":\\d+$", "") + ":" + data.sqlPort);
                        }
                    }
                    answer.put("message", "Datos de conexión");
                    answer.putAll(connection);
                } else if (path.equals("versions/promex")) {
                    answer.put("message", "Versión actual");
                    answer.putAll(data.table("versiones").get(0));
                } else if (path.matches("precios(online)?/-?\\d+")) {
                    // Online prices are the current ones: they carry the time of the request.
                    boolean online = path.startsWith("preciosonline");
                    List<Map<String, Object>> prices = new ArrayList<>();
                    for (Map<String, Object> price : data.rows("precios", "cliente", Integer.parseInt(path.substring(path.indexOf('/') + 1)))) {
                        Map<String, Object> copy = new LinkedHashMap<>(price);
                        if (online) copy.put("fecha_actualizacion", now());
                        prices.add(copy);
                    }
                    answer.put("message", prices.size() + " precios");
                    answer.put("precios", prices);
                } else if (path.equals("api.get_notifications_client.php") && query.containsKey("id_client")) {
                    List<Map<String, Object>> notifications = new ArrayList<>();
                    for (Map<String, Object> n : data.rows("notificaciones", "cliente", Integer.parseInt(query.get("id_client").trim()))) {
                        notifications.add(new LinkedHashMap<>(n));
                    }
                    answer.put("message", notifications.size() + " notificaciones");
                    answer.put("notificationsClient", notifications);
                } else if (path.equals("api.seen_notification_client.php") && method.equals("POST")) {
                    Map<String, String> fields = form(body);
                    Map<String, Object> found = null;
                    for (Map<String, Object> n : data.rows("notificaciones", "tipo", fields.get("type"))) {
                        if (StubData.same(n.get("id"), Integer.parseInt(String.valueOf(fields.get("id")).trim()))) found = n;
                    }
                    if (found == null) {
                        code = 404;
                        answer.put("status", "error");
                        answer.put("message", "No existe la notificación");
                    } else {
                        found.put("visto", true);
                        answer.put("message", "Notificación marcada como vista");
                    }
                } else {
                    code = 404;
                    answer.put("status", "error");
                    answer.put("message", "No existe la ruta " + method + " /" + path);
                }
            }
        } catch (RuntimeException ex) {
            code = 400;
            answer.put("status", "error");
            answer.put("message", "Petición no válida: " + ex.getMessage());
        }
        byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Decodes "a=1&b=x" (a query or a form body). */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }
}
