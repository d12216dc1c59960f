// Stand-in for the app's API server (http://k.api-host.example/api/v1/...): a small in-memory JVM HTTP server.
package com.mappkit.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    private static final String PREFIX = "/api/v1/";

    /** A registered user; the password (md5 hex) is never sent back. */
    static class User {
        String uid, name, phone, iconUrl;
        transient String password;
    }

    /** A baby profile as the app sends it (BabyInfoBean). */
    static class Baby {
        String uid, name;
        int sex;
        long birthday;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final int port;
    private final JsonObject data;
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Baby> babies = new HashMap<>();
    private final List<String[]> feedbacks = new ArrayList<>();
    private int nextUid = 1;
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer(int port, Path dataFile) {
        this.port = port;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            this.data = gson.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/api_data.json");
        int bound = new ApiServer(port, file).start();
        System.out.println("API server stand-in listening on http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + bound);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            if (route.startsWith("media/") && route.length() > 6) {
                String name = route.substring(6);
                send(ex, 200, mediaType(name), mediaBytes(name));
            } else if (route.equals("protocol")) {
                sendHtml(ex, "服务协议与隐私政策", PROTOCOL);
            } else if (route.startsWith("page/") && route.length() > 5) {
                String name = route.substring(5);
                sendHtml(ex, name, "<p>这是「" + escape(name) + "」页面。宝宝儿歌故事，陪伴宝宝快乐成长。</p>");
            } else {
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || !type.toLowerCase(Locale.ROOT).contains("json")) {
                    params.putAll(parseForm(text));
                }
                JsonObject result = route(route, params, text);
                byte[] bytes = (result == null ? "Not Found" : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
                send(ex, result == null ? 404 : 200, result == null ? "text/plain; charset=utf-8"
                        : "application/json; charset=utf-8", bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** Answers a JSON endpoint, or null when the path is unknown. */
    private synchronized JsonObject route(String route, Map<String, String> p, String body) {
        switch (route) {
            case "cards": return cards(p);
            case "album": return album(p);
            case "search": return search(p);
            case "version": return ok(data.get("version"));
            case "feedback": return feedback(p);
            case "user/check": return check(p);
            case "user/code": return code(p);
            case "user/phone": return phone(p);
            case "user/wx": return openId("wx", p);
            case "user/qq": return openId("qq", p);
            case "user/baby/query": return babyQuery(p);
            case "user/baby/update": return babyUpdate(body);
            default: return null;
        }
    }

    private JsonObject cards(Map<String, String> p) {
        JsonObject channels = data.getAsJsonObject("channels");
        String channel = p.get("channel");
        if (channel == null || !channels.has(channel)) return error("频道不存在");
        List<JsonObject> albums = new ArrayList<>();
        for (JsonElement id : channels.getAsJsonArray(channel)) {
            JsonObject album = findAlbum(id.getAsLong());
            if (album != null) albums.add(album);
        }
        return ok(page(albums, p));
    }

    private JsonObject album(Map<String, String> p) {
        JsonObject album = findAlbum(toLong(p.get("id"), -1));
        return album == null ? error("专辑不存在") : ok(album);
    }

    private JsonObject search(Map<String, String> p) {
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (JsonElement e : data.getAsJsonArray("albums")) {
                JsonObject album = e.getAsJsonObject();
                boolean match = contains(album, keyword);
                for (JsonElement a : articles(album)) match |= contains(a.getAsJsonObject(), keyword);
                if (match) found.add(album);
            }
        }
        return ok(page(found, p));
    }

    private JsonObject feedback(Map<String, String> p) {
        if (isEmpty(p.get("content")) || isEmpty(p.get("contact"))) return error("反馈内容和联系方式不能为空");
        feedbacks.add(new String[]{p.get("app_id"), p.get("content"), p.get("contact")});
        return ok(null);
    }

    private JsonObject check(Map<String, String> p) {
        boolean registered = usersByPhone.containsKey(p.get("phone"));
        JsonObject d = new JsonObject();
        d.addProperty("isregister", registered);
        return result(0, registered ? "该手机号已注册" : "ok", d);
    }

    private JsonObject code(Map<String, String> p) {
        String phone = p.get("phone");
        String operation = p.get("operation");
        if (isEmpty(phone)) return error("手机号不能为空");
        if ("register".equals(operation)) {
            if (usersByPhone.containsKey(phone)) return error("该手机号已注册");
        } else if ("update".equals(operation)) {
            if (!usersByPhone.containsKey(phone)) return error("该手机号未注册");
        } else {
            return error("操作类型错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + operation, code);
        // Unlike a live SMS service, no message goes out: the six-digit code is only printed to
        // standard output, and user/phone accepts it only with the same phone and operation.
        System.out.println("SMS to " + phone + ": code " + code);
        return ok(null);
    }

    private JsonObject phone(Map<String, String> p) {
        String phone = p.get("phone");
        String password = p.get("password");
        String operation = p.get("operation");
        User user = phone == null ? null : usersByPhone.get(phone);
        if ("login".equals(operation)) {
            if (user == null || !user.password.equals(password)) return error("手机号或密码错误");
            return ok(gson.toJsonTree(user));
        }
        if (!"register".equals(operation) && !"update".equals(operation)) return error("操作类型错误");
        if ("register".equals(operation) && user != null) return error("该手机号已注册");
        if ("update".equals(operation) && user == null) return error("该手机号未注册");
        if (isEmpty(password)) return error("密码不能为空");
        String key = phone + "|" + operation;
        String code = p.get("code");
        if (isEmpty(code) || !code.equals(codes.get(key))) return error("验证码错误");
        codes.remove(key);
        if (user == null) {
            user = newUser(phone, "");
            user.phone = phone;
            usersByPhone.put(phone, user);
        }
        user.password = password;
        return ok(gson.toJsonTree(user));
    }

    private JsonObject openId(String platform, Map<String, String> p) {
        String openId = p.get("open_id");
        if (isEmpty(openId)) return error("授权信息错误");
        String key = platform + "|" + openId;
        User user = usersByOpenId.get(key);
        if (user == null) {
            user = newUser(p.get("name"), p.get("icon_url"));
            usersByOpenId.put(key, user);
        }
        return ok(gson.toJsonTree(user));
    }

    private JsonObject babyQuery(Map<String, String> p) {
        String uid = p.get("uid");
        if (uid == null || !usersByUid.containsKey(uid)) return error("用户不存在");
        Baby baby = babies.get(uid);
        return ok(baby == null ? new JsonObject() : gson.toJsonTree(baby));
    }

    private JsonObject babyUpdate(String body) {
        final Baby baby;
        try {
            baby = gson.fromJson(body, Baby.class);
        } catch (JsonSyntaxException e) {
            return error("数据格式错误");
        }
        if (baby == null || baby.uid == null || !usersByUid.containsKey(baby.uid)) return error("用户不存在");
        if (isEmpty(baby.name)) return error("宝宝姓名不能为空");
        babies.put(baby.uid, baby);
        return ok(gson.toJsonTree(baby));
    }

    private User newUser(String name, String iconUrl) {
        User user = new User();
        user.uid = "u" + nextUid++;
        user.name = name;
        user.iconUrl = iconUrl;
        usersByUid.put(user.uid, user);
        return user;
    }

    private JsonObject findAlbum(long id) {
        for (JsonElement e : data.getAsJsonArray("albums")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray articles(JsonObject album) {
        return album.has("artilces") ? album.getAsJsonArray("artilces") : new JsonArray();
    }

    private static boolean contains(JsonObject o, String keyword) {
        return o.has("title") && o.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword);
    }

    /** One card per album, paged by page (1-based) and size (default 20). */
    private static JsonArray page(List<JsonObject> albums, Map<String, String> p) {
        int page = (int) Math.max(1, toLong(p.get("page"), 1));
        int size = (int) Math.max(1, toLong(p.get("size"), 20));
        JsonArray cards = new JsonArray();
        for (int i = (page - 1) * size; i < albums.size() && i < page * size; i++) {
            JsonObject album = albums.get(i);
            JsonObject card = new JsonObject();
            card.addProperty("typeId", 1);
            card.add("album", album);
            JsonArray items = new JsonArray();
            if (articles(album).size() > 0) items.add(articles(album).get(0));
            card.add("itemList", items);
            cards.add(card);
        }
        return cards;
    }

    private static JsonObject ok(JsonElement d) {
        return result(0, "ok", d);
    }

    private static JsonObject error(String msg) {
        return result(1, msg, null);
    }

    private static JsonObject result(int status, String msg, JsonElement d) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        r.add("data", d);
        return r;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return map;
    }

    private static long toLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String mediaType(String name) {
        return name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    /** A few hundred bytes that depend only on the name. */
    private static byte[] mediaBytes(String name) {
        byte[] bytes = new byte[384];
        int seed = name.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            seed = seed * 1103515245 + 12345;
            bytes[i] = (byte) (seed >>> 16);
        }
        return bytes;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendHtml(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final String PROTOCOL = "<h2>服务协议</h2><p>本应用为儿童提供儿歌、故事和动画内容，请在家长陪同下使用。"
            + "请妥善保管您的密码。</p><h2>隐私政策</h2><p>我们仅收集提供服务所必需的信息：手机号、宝宝昵称、性别和生日，"
            + "以及您提交的意见反馈；未经您的同意，不会向第三方提供。</p>";
}
