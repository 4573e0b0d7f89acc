package com.valdavel.doctorQH.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the hospital back end, which can't be had: a small working replacement on the
 * JDK's HTTP server. It answers by path, whatever host a request names:
 * <ul>
 * <li>{@code .../rmc/mobile/web}: form fields bs_code and reqData (JSON), reply
 * {result, message, data, data_list, total_pages, c_page};</li>
 * <li>{@code .../proxyserver/proxy}: JSON body {no, data}, reply {code, mesg, payLoad};</li>
 * <li>any other POST with a SOAP 1.1 envelope: the health-card service, arguments arg0 (header
 * XML) and arg1 (content XML), reply an XML string.</li>
 * </ul>
 * Reference data comes from stubs/server/data.json; what users register, bind, submit or order is
 * kept in memory and comes back in later replies. Each area of the app registers its calls in its
 * own module.
 */
public class StandInServer {

    /** A call of the web service: the parsed reqData in, a reply built with ok/fail/page out. */
    public interface WebService {
        JsonObject handle(JsonObject req) throws Exception;
    }

    /** A call of the proxy service: the request's data in, a reply built with proxyOk/proxyFail. */
    public interface ProxyService {
        JsonObject handle(JsonObject data) throws Exception;
    }

    /** A call of the SOAP service: the header and content XML in, the reply XML string out. */
    public interface SoapService {
        String handle(String header, String content) throws Exception;
    }

    public interface Module {
        void register(StandInServer server);
    }

    public static final Gson GSON = new Gson();

    /** The reference data file, one section per module. */
    public final JsonObject data;
    /** Users by phone number (the login name); seeded from data.json and added to by sign-up. */
    public final Map<String, JsonObject> users = new HashMap<>();
    /** Logged-in users by token. */
    public final Map<String, JsonObject> tokens = new HashMap<>();
    /** What users submit (orders, bindings, registrations...), one list per kind, shared by modules. */
    public final JsonObject state = new JsonObject();

    private final Map<String, WebService> web = new HashMap<>();
    private final Map<String, ProxyService> proxy = new HashMap<>();
    private final Map<String, SoapService> soap = new HashMap<>();
    private HttpServer http;

    public StandInServer() throws IOException {
        this(Paths.get(System.getProperty("standin.data", "stubs/server/data.json")).toString());
    }

    public StandInServer(String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement user : section("core").getAsJsonArray("users")) {
            JsonObject copy = user.getAsJsonObject().deepCopy();
            users.put(copy.get("user_phone").getAsString(), copy);
        }
        Module[] modules = {new CoreModule(), new AccountModule(), new BookingModule(), new OrderModule(),
                new HealthCardModule(), new BirthModule(), new FamilyModule(), new ReportModule()};
        for (Module module : modules) {
            module.register(this);
        }
    }

    /** The shared list of one kind of submitted records, made on first use. */
    public synchronized JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    public JsonObject section(String name) {
        return data.getAsJsonObject(name);
    }

    public void web(String bsCode, WebService service) {
        web.put(bsCode, service);
    }

    public void proxy(String no, ProxyService service) {
        proxy.put(no, service);
    }

    public void soap(String method, SoapService service) {
        soap.put(method, service);
    }

    /** The user whose token the request carries, or null. */
    public JsonObject user(JsonObject req) {
        String token = string(req, "token");
        return token == null ? null : tokens.get(token);
    }

    public static String string(JsonObject obj, String name) {
        JsonElement e = obj == null ? null : obj.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.addProperty("message", "成功");
        if (data != null && data.isJsonArray()) {
            reply.add("data_list", data);
        } else if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    public static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        reply.addProperty("message", message);
        return reply;
    }

    /** One page of a list, by the request's page and pagesize (default 1 and 10). */
    public static JsonObject page(JsonArray all, JsonObject req) {
        int page = req.has("page") ? req.get("page").getAsInt() : 1;
        int size = req.has("pagesize") ? req.get("pagesize").getAsInt() : 10;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            list.add(all.get(i));
        }
        JsonObject reply = ok(list);
        reply.addProperty("total_pages", (all.size() + size - 1) / size);
        reply.addProperty("c_page", page);
        return reply;
    }

    public static JsonObject proxyOk(JsonElement payLoad) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "000");
        reply.addProperty("mesg", "成功");
        reply.add("payLoad", payLoad);
        return reply;
    }

    public static JsonObject proxyFail(String mesg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "999");
        reply.addProperty("mesg", mesg);
        return reply;
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String reply;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            if (path.endsWith("/rmc/mobile/web")) {
                Map<String, String> form = parseForm(body);
                WebService service = web.get(form.get("bs_code"));
                String reqData = form.get("reqData");
                JsonObject req = reqData == null || reqData.isEmpty() ? new JsonObject()
                        : JsonParser.parseString(reqData).getAsJsonObject();
                reply = (service == null ? fail("未知业务:" + form.get("bs_code")) : service.handle(req)).toString();
            } else if (path.endsWith("/proxyserver/proxy")) {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                ProxyService service = proxy.get(string(req, "no"));
                JsonObject data = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
                reply = (service == null ? proxyFail("未知服务:" + string(req, "no")) : service.handle(data)).toString();
            } else if (body.contains("Envelope")) {
                type = "text/xml;charset=utf-8";
                reply = serveSoap(body);
            } else {
                status = 404;
                reply = "not found";
                type = "text/plain";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
            type = "text/plain";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final Pattern SOAP_METHOD = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:(\\w+):)?(\\w+)[\\s>]");

    private String serveSoap(String envelope) throws Exception {
        Matcher m = SOAP_METHOD.matcher(envelope);
        if (!m.find()) {
            throw new IOException("no SOAP method");
        }
        String method = m.group(2);
        SoapService service = soap.get(method);
        if (service == null) {
            throw new IOException("unknown SOAP method " + method);
        }
        String result = service.handle(xmlArg(envelope, "arg0"), xmlArg(envelope, "arg1"));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns:" + method + "Response xmlns:ns=\"" + soapNamespace(envelope, m.group(1)) + "\"><return>"
                + escape(result) + "</return></ns:" + method + "Response></soap:Body></soap:Envelope>";
    }

    private static String soapNamespace(String envelope, String prefix) {
        Matcher m = Pattern.compile("xmlns" + (prefix == null ? "" : ":" + prefix) + "=\"([^\"]*)\"").matcher(envelope);
        return m.find() ? m.group(1) : "";
    }

    private static String xmlArg(String envelope, String name) {
        // The argument text is taken by pattern, not parsed, so a CDATA section stays as written
        // with its markers, where an XML parser would give only its content.
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(envelope);
        return m.find() ? unescape(m.group(1)) : null;
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String unescape(String s) {
        // Only the five named entities are turned back, so numeric character references such as
        // &#60; stay as written, where an XML parser would resolve them to their characters.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in by itself: {@code StandInServer [port]} (else the standin.port property, else 8088). */
    public static void main(String[] args) throws Exception {
        int port = new StandInServer().start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8088")));
        System.out.println("stand-in server on 127.0.0.1:" + port
                + " (start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }
}
