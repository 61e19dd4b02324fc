/*
 * Stand-in for the app's backend, which cannot be had here: an HTTP server on 127.0.0.1 that the
 * JVM's proxy settings (http.proxyHost/http.proxyPort) send the app's plain-HTTP requests to, and
 * that answers by path whatever host the request names: the JSON endpoints (Api), the port-80 web
 * pages, stored images, the chat login check of the chat SDK stand-in, and Qiniu's upload service
 * (the region query for uc.qbox.me over TLS on 127.0.0.1:443, then the form upload).
 * Tests call start() and read codes and data through smsCode(), emailCode() and store().
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static Store store;
    private static HttpServer server;
    private static Map<String, Api.Route> routes;
    private static KeyPair rsa;
    private static String accessKey;
    private static byte[] secretKey;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private BackendServer() {
    }

    /** Starts the server once, on the port of the system property http.proxyPort. */
    public static synchronized void start() {
        if (server == null) {
            start(Integer.getInteger("http.proxyPort"));
        }
    }

    /** Back to the seed data, for tests that must not see each other's changes. */
    public static synchronized void reset() {
        try {
            store = Store.load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        routes = Api.routes(store);
    }

    /** Standalone start: the port is the argument, or else the system property http.proxyPort. */
    public static void main(String[] args) {
        start(args.length > 0 ? Integer.valueOf(args[0]) : Integer.getInteger("http.proxyPort"));
    }

    private static synchronized void start(Integer port) {
        if (port == null) {
            throw new IllegalStateException("no port: set -Dhttp.proxyPort or pass it as the argument");
        }
        try {
            store = Store.load();
            routes = Api.routes(store);
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsa = g.generateKeyPair();
            accessKey = Store.random(24);
            secretKey = Store.random(40).getBytes(UTF_8);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", BackendServer::handle);
            http.setExecutor(EXECUTOR);
            http.start();
            server = http;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port, e);
        }
        System.out.println("[backend] listening on 127.0.0.1:" + port);
        startTls();
    }

    /** The Qiniu region query for uc.qbox.me, with the key and certificate of the trust store. */
    private static void startTls() {
        String path = System.getProperty("javax.net.ssl.trustStore");
        try {
            if (path == null) {
                throw new IOException("no javax.net.ssl.trustStore");
            }
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(path)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", BackendServer::handle);
            https.setExecutor(EXECUTOR);
            https.start();
            System.out.println("[backend] uc.qbox.me served on 127.0.0.1:443");
        } catch (IOException | GeneralSecurityException e) {
            System.out.println("[backend] warning: uc.qbox.me not served on 127.0.0.1:443, Qiniu uploads will fail: " + e);
        }
    }

    public static Store store() {
        return store;
    }

    /** The last SMS code issued to a phone. */
    public static String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** The last e-mail code issued to an address. */
    public static String emailCode(String address) {
        synchronized (store) {
            return store.emailCodes.get(address);
        }
    }

    // ---- HTTP

    static final class Unauthorized extends RuntimeException {
    }

    static final class Req {
        final String method;
        final String path;
        final Headers headers;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    params.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
                }
            }
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/json") && body.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, UTF_8);
        }

        String p(String name) {
            return params.get(name);
        }

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, JsonElement json) {
        return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (store) {
                reply = route(r);
            }
        } catch (Unauthorized e) {
            reply = json(401, Api.fail("登录已失效，请重新登录"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, Api.fail("服务器错误：" + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("X-Reqid", Store.random(16));
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(Req r) {
        Api.Route api = routes.get(r.path);
        if (api != null) {
            return json(200, (JsonElement) api.handle(r));
        }
        if (r.path.startsWith("/files/")) {
            byte[] file = store.files.get(r.path.substring("/files/".length()));
            return file != null ? new Reply(200, imageType(file), file) : notFound();
        }
        switch (r.path) {
            case "/agreement/agreement.html":
                return agreement(r);
            case "/im/login":
                return json(200, imLogin(r));
            case "/v1/query":
                return regionQuery(r);
            case "/":
                return "POST".equals(r.method) ? upload(r) : notFound();
            default:
                JsonElement page = store.pages.get(r.path.substring(1).trim());
                if (page == null) {
                    return notFound();
                }
                StringBuilder b = new StringBuilder();
                for (int i = 1; i < page.getAsJsonArray().size(); i++) {
                    b.append("<p>").append(escape(page.getAsJsonArray().get(i).getAsString())).append("</p>");
                }
                return html(200, page.getAsJsonArray().get(0).getAsString(), b.toString());
        }
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
    }

    private static String imageType(byte[] file) {
        if (file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
            return "image/png";
        }
        return file.length > 1 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
    }

    // ---- web pages

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title)
                + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    private static void row(StringBuilder b, String label, String value) {
        if (value != null) {
            b.append("<p><b>").append(label).append("：</b>")
                    .append(escape(value).replace("\\n", "<br>").replace("\n", "<br>")).append("</p>");
        }
    }

    /** The service agreement of an order, for its customer's token; the button opens e-mail binding. */
    private static Reply agreement(Req r) {
        String user = store.userOfToken(r.p("token"));
        JsonObject o = user == null ? null : Api.own(store, user, r.p("ticketId"));
        if (o == null) {
            return html(401, "服务协议", "<p>登录已失效或订单不存在，请重新登录后查看。</p>");
        }
        StringBuilder b = new StringBuilder();
        row(b, "订单号", Store.str(o, "ticketNo"));
        row(b, "服务名称", Store.str(o, "serviceName"));
        row(b, "订单状态", Store.str(o, "status"));
        JsonObject engineer = store.engineers.get(Store.str(o, "_chosen"));
        if (engineer != null) {
            row(b, "服务工程师", Store.str(engineer, "appellation") + "　工号：" + Store.str(engineer, "jobNumber"));
        }
        if (Store.str(o, "plan") == null) {
            b.append("<p>服务协议尚未生成。</p>");
        } else {
            JsonObject plan = JsonParser.parseString(Store.str(o, "plan")).getAsJsonObject();
            row(b, "服务时间", Store.str(plan, "serviceTime"));
            row(b, "服务地区", Store.str(plan, "region"));
            row(b, "详细地址", Store.str(plan, "detailAddress"));
            row(b, "服务要求", Store.str(plan, "requirement"));
            row(b, "服务内容", Store.str(plan, "supplement"));
            row(b, "设备清单", Store.str(plan, "devices"));
            row(b, "服务费用", Store.str(o, Store.str(o, "revenue") != null ? "revenue" : "totalprice") + " 元");
        }
        b.append("<p><button onclick=\"window.gotoMy.gotoMy()\">绑定邮箱，接收协议文本</button></p>");
        return html(200, "服务协议", b.toString());
    }

    // ---- chat accounts, for the chat SDK stand-in

    private static JsonObject imLogin(Req r) {
        String password = store.chatPassword(String.valueOf(r.p("username")));
        JsonObject j = new JsonObject();
        if (password != null && password.equals(r.p("password"))) {
            j.addProperty("result", "success");
        } else {
            j.addProperty("result", "failed");
            j.addProperty("message", "用户名或密码错误");
        }
        return j;
    }

    // ---- order signing

    static String sign(String text) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(rsa.getPrivate());
            s.update(text.getBytes(UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Qiniu: upload tokens, region query, form upload

    private static String urlBase64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return urlBase64(mac.doFinal(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** accessKey:sign:policy, the policy naming the bucket and a deadline an hour away. */
    static String uploadToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", store.bucket);
        policy.addProperty("deadline", Instant.now().getEpochSecond() + 3600);
        String encoded = urlBase64(policy.toString().getBytes(UTF_8));
        return accessKey + ":" + hmac(encoded) + ":" + encoded;
    }

    private static boolean validUploadToken(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !accessKey.equals(parts[0]) || !hmac(parts[2]).equals(parts[1])) {
            return false;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), UTF_8)).getAsJsonObject();
        return store.bucket.equals(policy.get("scope").getAsString())
                && policy.get("deadline").getAsLong() >= Instant.now().getEpochSecond();
    }

    private static JsonObject error(String message) {
        JsonObject j = new JsonObject();
        j.addProperty("error", message);
        return j;
    }

    /** The upload hosts of the bucket: this server's own HTTP port. */
    private static Reply regionQuery(Req r) {
        if (!accessKey.equals(r.p("ak")) || !store.bucket.equals(r.p("bucket"))) {
            return json(400, error("no such bucket"));
        }
        String up = "http://127.0.0.1:" + server.getAddress().getPort();
        String hosts = "{\"up\":[\"" + up + "\",\"" + up + "\",\"-H up " + up + "\"],\"io\":[\"" + up + "\"]}";
        return json(200, JsonParser.parseString("{\"ttl\":86400,\"http\":" + hosts + ",\"https\":" + hosts + "}"));
    }

    /** The SDK's form upload: multipart fields token, file and optional key. */
    private static Reply upload(Req r) {
        Map<String, byte[]> parts = multipart(r.body, String.valueOf(r.header("Content-Type")));
        if (!parts.containsKey("token") || !validUploadToken(new String(parts.get("token"), UTF_8))) {
            return json(401, error("bad token"));
        }
        byte[] file = parts.get("file");
        if (file == null) {
            return json(400, error("file is required"));
        }
        String hash;
        try {
            // The hash given back is the URL-safe Base64 of a plain SHA-1 of the whole file. Qiniu
            // instead returns its etag, which puts a marker byte before the digest and, for files
            // over one 4 MB block, hashes the blocks' digests rather than the file itself.
            hash = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        String key = parts.containsKey("key") ? new String(parts.get("key"), UTF_8) : hash;
        store.files.put(key, file);
        JsonObject j = new JsonObject();
        j.addProperty("key", key);
        j.addProperty("hash", hash);
        return json(200, j);
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        int at = indexOf(b, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < b.length && b[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int content = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = content < 0 ? -1 : indexOf(b, delimiter, content + 4);
            if (next < 0) {
                break;
            }
            String head = new String(b, start, content - start, UTF_8);
            parts.put(head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1"), Arrays.copyOfRange(b, content + 4, next));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A small PNG, a frame in a colour taken from the name, for the seed's images. */
    static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = name.hashCode() & 0x7f7f7f | 0x404040;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, x > 11 && x < 52 && y > 11 && y < 52 ? 0xf4f4f4 : colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
