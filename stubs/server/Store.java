/*
 * Stand-in for the app's backend, which cannot be had here: its in-memory store, seeded from
 * stubs/server/seed.json (customers, engineers, customer-service staff, orders, rights cases,
 * feedback threads, help pages), and the data the endpoints of Api read and change.
 * Keys starting with "_" are the store's own and never leave it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> TWO_STEP = List.of("远程专家服务", "售前方案服务");
    static final List<String> DOING = List.of("订单进行中", "已签到", "实施中", "等待验收", "维权中");
    static final List<String> TENDERING = List.of("报名中", "已选择", "请您生成协议", "工程师生成协议中",
            "工程师确认协议中", "请您确认协议", "请您托管服务费");
    static final List<String> FINISHED = List.of("完成", "取消");
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, JsonObject> customers = new LinkedHashMap<>();
    public final Map<String, JsonObject> engineers = new LinkedHashMap<>();
    public final Map<String, JsonObject> staff = new LinkedHashMap<>();
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    public final Map<String, JsonObject> rights = new LinkedHashMap<>();
    public final Map<String, JsonObject> advices = new LinkedHashMap<>();
    /** customer userId → collected engineer ids */
    public final Map<String, Set<String>> collects = new HashMap<>();
    /** phone → device token sent by server/xgPush/getDeviceToken */
    public final Map<String, String> deviceTokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, String> emailCodes = new HashMap<>();
    /** access token → customer userId */
    final Map<String, String> tokens = new HashMap<>();
    /** customer userId → chat id of the staff member allotted */
    final Map<String, String> allotted = new HashMap<>();
    /** stored files by name or upload key; seed images are generated at load */
    final Map<String, byte[]> files = new HashMap<>();
    public final JsonObject version;
    final JsonObject pages;
    final String fileBase;
    final String bucket;

    Store(JsonObject seed) {
        fileBase = seed.get("fileBase").getAsString();
        bucket = seed.get("bucket").getAsString();
        images(seed);
        version = seed.getAsJsonObject("version");
        pages = seed.getAsJsonObject("pages");
        index(seed, "customers", "userId", customers);
        index(seed, "engineers", "userId", engineers);
        index(seed, "staff", "userId", staff);
        index(seed, "orders", "ticketId", orders);
        for (JsonObject o : orders.values()) {
            if (!o.has("_applicants")) {
                o.add("_applicants", new JsonArray());
            }
            if (!o.has("_pictures")) {
                o.add("_pictures", new JsonObject());
            }
        }
        index(seed, "rights", "rightsId", rights);
        index(seed, "advices", "adviceId", advices);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("collects").entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                collected(e.getKey()).add(id.getAsString());
            }
        }
    }

    static Store load() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    private static void index(JsonObject seed, String name, String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(name)) {
            into.put(e.getAsJsonObject().get(key).getAsString(), e.getAsJsonObject());
        }
    }

    /** Replaces every "img:NAME" string of the seed by the URL of a PNG generated for NAME. */
    private void images(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (isImage(m.getValue())) {
                    m.setValue(new JsonPrimitive(image(m.getValue().getAsString().substring(4))));
                } else {
                    images(m.getValue());
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (isImage(a.get(i))) {
                    a.set(i, new JsonPrimitive(image(a.get(i).getAsString().substring(4))));
                } else {
                    images(a.get(i));
                }
            }
        }
    }

    private static boolean isImage(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsString().startsWith("img:");
    }

    private String image(String name) {
        files.computeIfAbsent(name, BackendServer::png);
        return fileBase + name;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String random(int hexDigits) {
        StringBuilder b = new StringBuilder();
        while (b.length() < hexDigits) {
            b.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return b.toString();
    }

    static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    Set<String> collected(String userId) {
        return collects.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    String nextId(Map<String, JsonObject> map) {
        long max = 0;
        for (String id : map.keySet()) {
            max = Math.max(max, Long.parseLong(id));
        }
        return String.valueOf(max + 1);
    }

    // ---- accounts

    public JsonObject customerByPhone(String phone) {
        for (JsonObject c : customers.values()) {
            if (c.get("phonenumber").getAsString().equals(phone)) {
                return c;
            }
        }
        return null;
    }

    JsonObject register(String phone) {
        JsonObject c = new JsonObject();
        String id = nextId(customers);
        c.addProperty("userId", id);
        c.addProperty("phonenumber", phone);
        c.addProperty("acount", "kh" + id);
        c.addProperty("hxPassword", random(8));
        c.addProperty("isRealname", "0");
        customers.put(id, c);
        return c;
    }

    /** A new access token for the customer; every token issued stays valid. */
    public String token(String userId) {
        String t = random(32);
        tokens.put(t, userId);
        return t;
    }

    String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** A chat account known here: customer (by acount), engineer or staff (by userId). */
    JsonObject chatUser(String id) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", id);
        JsonObject o = engineers.containsKey(id) ? engineers.get(id) : staff.get(id);
        if (o != null) {
            u.add("appellation", o.get("appellation"));
            u.add("headPortrait", o.get("headPortrait"));
            return u;
        }
        for (JsonObject c : customers.values()) {
            if (id.equals(str(c, "acount"))) {
                String name = str(c, "fullName");
                u.addProperty("appellation", name != null ? name : c.get("phonenumber").getAsString());
                u.add("headPortrait", c.get("headPortrait"));
                return u;
            }
        }
        return null;
    }

    /** The chat password of a chat id, or null when no such account exists. */
    String chatPassword(String id) {
        JsonObject o = engineers.containsKey(id) ? engineers.get(id) : staff.get(id);
        if (o != null) {
            return str(o, "_hxPassword");
        }
        for (JsonObject c : customers.values()) {
            if (id.equals(str(c, "acount"))) {
                return str(c, "hxPassword");
            }
        }
        return null;
    }

    // ---- engineers and their ratings

    /** Ratings received: seeded earlier projects plus the store's rated orders, newest first. */
    List<JsonObject> ratings(String engineerId) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject e = engineers.get(engineerId);
        for (JsonElement h : e.getAsJsonArray("_history")) {
            if (h.getAsJsonObject().has("engineerScore")) {
                list.add(h.getAsJsonObject());
            }
        }
        for (JsonObject o : orders.values()) {
            if (engineerId.equals(str(o, "_chosen")) && o.has("engineerScore")) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"engineerScore", "ticketNo", "ticketId", "totalprice", "finishDate", "serviceName"}) {
                    r.add(k, o.get(k));
                }
                list.add(r);
            }
        }
        list.sort(Comparator.comparing((JsonObject r) -> str(r, "finishDate")).reversed());
        return list;
    }

    /** "2" good, "1" middling, "0" bad, from the mean of the two star counts. */
    static String ratingType(JsonObject rating) {
        JsonObject s = rating.getAsJsonObject("engineerScore");
        double mean = (s.get("satisfaction").getAsInt() + s.get("speciality").getAsInt()) / 2.0;
        return mean >= 4 ? "2" : mean >= 3 ? "1" : "0";
    }

    JsonObject engineerJson(String engineerId, String viewer) {
        JsonObject e = engineers.get(engineerId);
        JsonObject j = publicCopy(e);
        List<JsonObject> ratings = ratings(engineerId);
        int[] counts = new int[3];
        double stars = 0;
        JsonArray scores = new JsonArray();
        for (JsonObject r : ratings) {
            counts[Integer.parseInt(ratingType(r))]++;
            JsonObject s = r.getAsJsonObject("engineerScore");
            stars += s.get("satisfaction").getAsInt() + s.get("speciality").getAsInt();
            scores.add(s);
        }
        int projects = e.getAsJsonArray("_history").size();
        for (JsonObject o : orders.values()) {
            if (engineerId.equals(str(o, "_chosen")) && "完成".equals(str(o, "status"))) {
                projects++;
            }
        }
        int collectors = 0;
        for (Set<String> s : collects.values()) {
            collectors += s.contains(engineerId) ? 1 : 0;
        }
        j.addProperty("goodNum", String.valueOf(counts[2]));
        j.addProperty("midNum", String.valueOf(counts[1]));
        j.addProperty("badNum", String.valueOf(counts[0]));
        j.addProperty("score", ratings.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", stars / ratings.size() / 2));
        j.add("engineerScoreList", scores);
        j.addProperty("projectNum", String.valueOf(projects));
        j.addProperty("collectNum", String.valueOf(collectors));
        j.addProperty("isCollect", viewer != null && collected(viewer).contains(engineerId) ? "1" : "0");
        return j;
    }

    // ---- orders

    public JsonObject order(String ticketId) {
        return ticketId == null ? null : orders.get(ticketId);
    }

    static JsonObject publicCopy(JsonObject o) {
        JsonObject j = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                j.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return j;
    }

    static boolean inTab(String status, String tab) {
        switch (tab) {
            case "1":
                return DOING.contains(status);
            case "2":
                return TENDERING.contains(status);
            case "3":
                return FINISHED.contains(status);
            default:
                return true;
        }
    }

    JsonObject orderJson(JsonObject o) {
        String customer = str(o, "_customer");
        JsonObject j = publicCopy(o);
        JsonArray applicants = new JsonArray();
        for (JsonElement id : o.getAsJsonArray("_applicants")) {
            applicants.add(engineerJson(id.getAsString(), customer));
        }
        j.add("engineerList", applicants);
        j.addProperty("signUpNum", String.valueOf(applicants.size()));
        if (str(o, "_chosen") != null) {
            j.add("chosenEngineer", engineerJson(str(o, "_chosen"), customer));
        }
        j.addProperty("isEvaluate", o.has("engineerScore") ? "1" : "0");
        j.addProperty("sysCurrrentTime", now());
        JsonArray urls = new JsonArray();
        if (str(o, "orderPhoto") != null) {
            for (String key : str(o, "orderPhoto").split(",")) {
                if (!key.isEmpty()) {
                    urls.add(fileBase + key);
                }
            }
        }
        j.add("orderPhotoUrlList", urls);
        j.add("statusRecordsList", records(o));
        return j;
    }

    /**
     * The progress rows: sign-in, start, finish and acceptance (or, for remote and pre-sales
     * work, finish and acceptance). condition "1" = done, "2" = the latest step done, "0" = not yet.
     */
    static JsonArray records(JsonObject o) {
        String[] steps = TWO_STEP.contains(str(o, "serviceType"))
                ? new String[]{"waitingTime", "finishDate"}
                : new String[]{"signTime", "implementTime", "waitingTime", "finishDate"};
        JsonArray list = new JsonArray();
        int last = -1;
        for (int i = 0; i < steps.length; i++) {
            last = str(o, steps[i]) != null ? i : last;
        }
        for (int i = 0; i < steps.length; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("operationDate", str(o, steps[i]));
            r.addProperty("condition", i == last ? "2" : str(o, steps[i]) != null ? "1" : "0");
            list.add(r);
        }
        return list;
    }

    JsonObject newOrder(String customer) {
        JsonObject o = new JsonObject();
        String id = nextId(orders);
        o.addProperty("ticketId", id);
        o.addProperty("ticketNo", "DD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + id);
        o.addProperty("status", "报名中");
        o.addProperty("creatDate", now());
        o.addProperty("_customer", customer);
        o.add("_applicants", new JsonArray());
        o.add("_pictures", new JsonObject());
        orders.put(id, o);
        return o;
    }

    /** Drops the chosen engineer and the agreement made with them: the order is open again. */
    void reopen(JsonObject o) {
        o.remove("_chosen");
        o.remove("plan");
        o.remove("revenue");
        o.addProperty("status", "报名中");
    }

    JsonObject rightsJson(JsonObject r) {
        JsonObject j = publicCopy(r);
        JsonObject o = orders.get(str(r, "ticketId"));
        for (String k : new String[]{"ticketNo", "serviceName", "waitingTime"}) {
            j.add(k, o.get(k));
        }
        return j;
    }
}
