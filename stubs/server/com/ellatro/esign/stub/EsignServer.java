/*
 * Stand-in of the app's backend (the real service cannot be had): plain Java on the JDK's HTTP
 * server with its data in memory. It answers /ecapi/api/<controller>/<method>, routed on <method>
 * (the app calls one method under several controllers), reading the form fields the app posts and
 * answering the JSON fields the app reads. It also serves the pages and pictures it hands out
 * (events, surveys, head images) and the help, terms and recharge pages at its own address. SMS
 * codes are printed on the console.
 */
package com.ellatro.esign.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EsignServer {

    /** One backend method: reads the request, answers JSON. Runs with the data locked. */
    interface Endpoint {
        JSONObject handle(Req r) throws JSONException;
    }

    /** A request's form fields (query and url-encoded body) and the stand-in's own address. */
    static final class Req {
        final Map<String, String> params;
        final String base;

        Req(Map<String, String> params, String base) {
            this.params = params;
            this.base = base;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        String s(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final Pattern API = Pattern.compile("^/ecapi/api/[^/]+/([^/]+)/?$");

    private final EsignData data = new EsignData();
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private HttpServer server;
    private ExecutorService executor;

    public EsignServer() {
        AccountEndpoints.register(routes, data);
        EventEndpoints.register(routes, data);
        SignEndpoints.register(routes, data);
    }

    /** Starts on 127.0.0.1 at port (0: a free one) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "esign-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        EsignServer s = new EsignServer();
        int bound = s.start(port);
        System.out.println("E-Sign backend stand-in listening on http://127.0.0.1:" + bound
                + " (run the app with -Design.server=http://127.0.0.1:" + bound + ")");
    }

    // ---- what a test's own Java call may read or set (values the app shows but never sets) ----

    /** The last SMS code made for this phone, or null. */
    public String lastCode(String phone) {
        synchronized (data) {
            EsignData.SmsCode c = data.codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** Adds to an organiser's balance; account is the euserid, phone or e-mail. */
    public void addBalance(String account, double amount) {
        synchronized (data) {
            EsignData.Account a = need(data.account(account), account);
            a.balance = a.balance.add(BigDecimal.valueOf(amount));
        }
    }

    /** Leaves an organiser with no balance at all, which the server sends as null. */
    public void clearBalance(String account) {
        synchronized (data) {
            need(data.account(account), account).balance = null;
        }
    }

    /** Adds a speaker to an event and returns the speaker's id. */
    public String addSpeaker(String eventId, String name, String company, String position) {
        synchronized (data) {
            need(data.event(eventId), eventId);
            EsignData.Speaker s = new EsignData.Speaker();
            s.id = data.newId();
            s.eventId = eventId;
            s.name = name;
            s.company = company;
            s.position = position;
            s.headimage = "";
            data.speakers.add(s);
            return s.id;
        }
    }

    /** The newest app version that checkVersion answers (versionCode 0 until set). */
    public void setNewestVersion(int code, String name, String url) {
        synchronized (data) {
            data.newestVersionCode = code;
            data.newestVersionName = name;
            data.newestVersionUrl = url;
        }
    }

    /** An organiser's role (an id of roleList) and its expiry date as userStatus shows it. */
    public void setRole(String account, String roleId, String expirationTime) {
        synchronized (data) {
            EsignData.Account a = need(data.account(account), account);
            a.roleId = roleId;
            a.expirationTime = expirationTime;
        }
    }

    /** An attendee's VIP mark (userType "1", else "2"), seat (remarks) and "registered by" (groupname). */
    public void setAttendeeDetails(String attendeeId, boolean vip, String seat, String registeredBy) {
        synchronized (data) {
            EsignData.Attendee a = need(data.attendee(attendeeId), attendeeId);
            a.userType = vip ? "1" : "2";
            a.remarks = seat;
            a.groupname = registeredBy;
        }
    }

    /** An event as saveEvent kept it (title, begintime, endtime, summary, address, city, county, eventCode, eventType). */
    public Map<String, String> event(String eventId) {
        synchronized (data) {
            EsignData.Event e = need(data.event(eventId), eventId);
            return EsignData.row("title", e.title, "begintime", e.begintime, "endtime", e.endtime,
                    "summary", e.summary, "address", e.address, "city", e.city, "county", e.county,
                    "eventCode", e.eventCode, "eventType", e.eventType);
        }
    }

    /** The installs that installStats recorded, each with the fields the app sent. */
    public List<Map<String, String>> installs() {
        synchronized (data) {
            return new ArrayList<Map<String, String>>(data.installs);
        }
    }

    /** The SMS and e-mails that sendSmsByApp/sendEmailByApp would have sent (channel, to, title, content, eventId). */
    public List<Map<String, String>> messages() {
        synchronized (data) {
            return new ArrayList<Map<String, String>>(data.messages);
        }
    }

    /** The attendee-list exports that exportUser would have e-mailed (euserid, eventId, email). */
    public List<Map<String, String>> exports() {
        synchronized (data) {
            return new ArrayList<Map<String, String>>(data.exports);
        }
    }

    private static <T> T need(T t, String key) {
        if (t == null) {
            throw new IllegalArgumentException("unknown: " + key);
        }
        return t;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + server.getAddress().getPort();
            }
            String base = "http://" + host;
            Matcher m = API.matcher(path);
            if (m.matches() && routes.containsKey(m.group(1))) {
                Map<String, String> params = new LinkedHashMap<String, String>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                    parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
                }
                JSONObject out;
                synchronized (data) {
                    out = routes.get(m.group(1)).handle(new Req(params, base));
                }
                send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] page = null;
            String pageType = "text/html; charset=UTF-8";
            synchronized (data) {
                if (path.startsWith("/images/")) {
                    String name = path.substring(8);
                    int at = name.indexOf('@');   // the app appends resize suffixes ("@1e_80w_...jpg")
                    if (at >= 0) {
                        name = name.substring(0, at);
                    }
                    page = data.images.get(name);
                    pageType = name.endsWith(".png") ? "image/png" : "image/jpeg";
                } else if (path.startsWith("/event/")) {
                    page = EventEndpoints.eventPage(data, path.substring(7), base);
                } else if (path.startsWith("/survey/")) {
                    page = EventEndpoints.surveyPage(data, path.substring(8));
                } else if (path.equals("/qdhelp/qdhelp.html")) {
                    page = EventEndpoints.html("帮助", "<h1>帮助</h1><p>签到人员可凭签到码、手机号或扫描二维码为参会人员签到。</p>");
                } else if (path.equals("/clause/clause.html")) {
                    page = EventEndpoints.html("使用条款", "<h1>使用条款</h1><p>使用本应用即表示您同意遵守本条款。</p>");
                } else if (path.equals("/app/login")) {
                    // stands in for the payment service: it names the account (posted or in the query) and takes no payment
                    Map<String, String> query = new HashMap<String, String>();
                    parseForm(ex.getRequestURI().getRawQuery(), query);
                    parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), query);
                    page = EventEndpoints.html("充值", "<h1>充值</h1><p>账户：" + EventEndpoints.esc(query.get("loginname"))
                            + "</p><p>此处不收取付款，余额不会改变。</p>");
                }
            }
            if (page == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, pageType, page);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---- helpers shared by the endpoint files ----

    static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("result", code);
    }

    /** One page (currentpage from 1, maxresult rows); currentpage missing or below 1 gives all. */
    static <T> List<T> page(List<T> all, Req r, int defaultMax) {
        int page = r.i("currentpage", 0);
        if (page < 1) {
            return all;
        }
        int max = r.i("maxresult", defaultMax);
        int from = Math.min((page - 1) * max, all.size());
        return new ArrayList<T>(all.subList(from, Math.min(from + max, all.size())));
    }

    static boolean matches(String keywords, String... values) {
        if (keywords == null || keywords.trim().isEmpty()) {
            return true;
        }
        for (String v : values) {
            if (v != null && v.contains(keywords.trim())) {
                return true;
            }
        }
        return false;
    }

    static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) {
            a.put(o);
        }
        return a;
    }
}
