/*
 * Stand-in for the two outside HTTP servers the app talks to, on one JDK HttpServer on loopback:
 * - the catalog server (/AppAdmin/): the three catalog actions answer from stubs/data/catalog.json;
 *   the registration query lists no registrations;
 * - the licence server (/Admin/): it always refuses a registration code, answering encoded as
 *   RegisterActivity decodes it, and serves a plain buy-list page.
 * start() points the app's server.api.url and server.admin.url properties at it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import custom.encrypt.Encrypt;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpStandIn {
    /** The key the app encrypts registrations with (RegisterActivity.registerSubject). */
    static final String APP_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    private final HttpServer server;
    private final JSONObject catalog;

    public HttpStandIn(String catalogFile) throws IOException, JSONException {
        catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(catalogFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/AppAdmin/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, catalogAction(exchange));
            }
        });
        server.createContext("/Admin/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, licenceAction(exchange));
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("server.api.url", base + "/AppAdmin/");
        System.setProperty("server.admin.url", base + "/Admin/");
    }

    private String catalogAction(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(readBody(exchange));
        JSONArray result = new JSONArray();
        try {
            if (path.endsWith("zhucemaAction!queryRegistration.action")) {
                return "{\"data\":[]}";
            } else if (path.endsWith("subejctCatecoryAction!query.action")) {
                select(catalog.getJSONArray("categories"), "up_subject_category_id", "-1", result);
            } else if (path.endsWith("subejctCatecoryAction!queryTwo.action")) {
                select(catalog.getJSONArray("categories"), "up_subject_category_id", form.get("up_subject_category_id"), result);
            } else if (path.endsWith("subjectAction!querySubjectByCategoryTwo.action")) {
                select(catalog.getJSONArray("subjects"), "subject_category_id", form.get("subject_category_id"), result);
            } else {
                // Any other action under /AppAdmin/ gets null, which answer turns into a 404 with
                // the body "not found".
                return null;
            }
            return new JSONObject().put("total", result.length()).put("data", result).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void select(JSONArray rows, String field, String value, JSONArray result) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // optString gives an empty string for a missing field, and a missing form field gives
            // null, which matches no row.
            if (row.optString(field).equals(value))
                result.put(row);
        }
    }

    private String licenceAction(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (path.endsWith("zhucemaAction!buyList.action")) {
            return "<html><body>购买注册码: 科目 " + query.get("subject_id") + "</body></html>";
        }
        if (!path.endsWith("zhucemaAction!queryApp.action")) {
            return null;
        }
        Encrypt encrypt = new Encrypt(APP_KEY, 16);
        String message;
        try {
            // Any JSON or runtime failure while decoding gives the fallback message, so a
            // malformed request still gets a refusal with status 200.
            JSONObject request = new JSONObject(encrypt.decodeJSON(query.get("data"), query.get("key")));
            message = "注册码 " + request.getString("regcode") + " 无效";
        } catch (JSONException | RuntimeException e) {
            message = "注册信息无法解读";
        }
        try {
            String key = Encrypt.getRandomKey(10);
            String data = encrypt.encodeJSON(new JSONObject().put("success", false).put("msg", message).toString(), key);
            return new JSONObject().put("data", percentEncode(data)).put("key", key).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Every byte but letters and digits as %XX, which custom.net.URLDecoder takes back. */
    private static String percentEncode(String text) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            if (Character.isLetterOrDigit(b))
                buffer.append((char) b);
            else
                buffer.append(String.format("%%%02X", b & 0xff));
        }
        return buffer.toString();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (form == null || form.isEmpty())
            return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped, and a repeated name keeps its
            // last value.
            if (eq > 0)
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
