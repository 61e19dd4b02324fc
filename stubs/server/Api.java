/*
 * Stand-in for the app's backend, which cannot be had here: its JSON endpoints, one route per
 * path, answered from the Store in the envelope {"result","message","body"} that the app reads.
 * Calls that send a token have it checked (header access_token); a bad or missing one is a 401.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.Store.str;

final class Api {
    interface Route {
        Object handle(BackendServer.Req r);
    }

    static final String REGISTER = "/api/user/register.json";
    static final String CHANGE_PHONE = "/server/user/changePhoneNumber";

    private Api() {
    }

    static JsonObject ok(String message, Object body) {
        JsonObject j = new JsonObject();
        j.addProperty("result", "success");
        j.addProperty("message", message);
        if (body != null) {
            j.add("body", body instanceof JsonElement ? (JsonElement) body : new JsonPrimitive(body.toString()));
        }
        return j;
    }

    static JsonObject ok(Object body) {
        return ok("成功", body);
    }

    static JsonObject fail(String message) {
        JsonObject j = new JsonObject();
        j.addProperty("result", "failed");
        j.addProperty("message", message);
        return j;
    }

    static String user(Store s, String token) {
        String u = s.userOfToken(token);
        if (u == null) {
            throw new BackendServer.Unauthorized();
        }
        return u;
    }

    static String user(Store s, BackendServer.Req r) {
        return user(s, r.header("access_token"));
    }

    static JsonObject own(Store s, String user, String ticketId) {
        JsonObject o = s.order(ticketId);
        return o != null && user.equals(str(o, "_customer")) ? o : null;
    }

    static boolean in(JsonObject o, String... statuses) {
        return Arrays.asList(statuses).contains(str(o, "status"));
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static JsonArray page(List<? extends JsonElement> all, BackendServer.Req r) {
        int index = Integer.parseInt(r.p("pageIndex"));
        int size = Integer.parseInt(r.p("pageSize"));
        JsonArray a = new JsonArray();
        for (int i = index * size; i < Math.min(all.size(), (index + 1) * size); i++) {
            a.add(all.get(i));
        }
        return a;
    }

    static JsonObject loginReturn(Store s, JsonObject c, String message) {
        JsonObject j = new JsonObject();
        j.addProperty("access_token", s.token(c.get("userId").getAsString()));
        for (String k : new String[]{"userId", "phonenumber", "isRealname", "acount", "eMail", "fullName", "hxPassword",
                "idCardPicture", "idNumber", "validperiod", "headPortrait"}) {
            j.add(k, c.get(k));
        }
        j.addProperty("hasPassword", str(c, "password") != null ? "1" : "0");
        return ok(message, j);
    }

    /** Checks a code against the last one issued for a phone or an address. */
    static boolean useCode(Map<String, String> codes, String to, String code) {
        return to != null && code != null && code.equals(codes.get(to));
    }

    static Map<String, Route> routes(Store s) {
        Map<String, Route> m = new HashMap<>();

        // ---- accounts
        m.put("/api/v2/user/login.json", r -> {
            JsonObject c = s.customerByPhone(r.p("phonenumber"));
            if (c == null) {
                return fail("该手机号尚未注册");
            }
            if (str(c, "password") == null) {
                return fail("该账号尚未设置密码，请使用验证码登录");
            }
            return str(c, "password").equals(r.p("password")) ? loginReturn(s, c, "登录成功") : fail("密码错误");
        });
        m.put("/api/v2/user/register.json", r -> {
            String phone = r.p("phonenumber");
            if (!useCode(s.smsCodes, phone, r.p("code"))) {
                return fail("验证码错误");
            }
            JsonObject c = s.customerByPhone(phone);
            return c != null ? loginReturn(s, c, "登录成功") : loginReturn(s, s.register(phone), "注册成功");
        });
        m.put("/api/SMSVerification/sendSMS", r -> {
            String phone = r.p("accessPhonenumber");
            String use = r.p("useInterface");
            if (CHANGE_PHONE.equals(use)) {
                user(s, r);
                if (s.customerByPhone(phone) != null) {
                    return fail("该手机号已被注册");
                }
            }
            if (phone == null || !phone.matches("1\\d{10}")) {
                return fail("手机号格式不正确");
            }
            String code = Store.code();
            s.smsCodes.put(phone, code);
            System.out.println("[backend] SMS code for " + phone + " (" + use + "): " + code);
            return ok("验证码已发送", null);
        });
        m.put("/api/EmailVerification/sendEmail", r -> {
            user(s, r);
            String address = r.p("accessEmail");
            if (address == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail("邮箱格式不正确");
            }
            String code = Store.code();
            s.emailCodes.put(address, code);
            System.out.println("[backend] e-mail code for " + address + ": " + code);
            return ok("验证码已发送", null);
        });
        m.put("/comsumer/info", r -> {
            JsonObject c = s.customers.get(user(s, r));
            JsonObject j = new JsonObject();
            for (String k : new String[]{"userId", "isRealname", "fullName", "eMail", "phonenumber", "headPortrait"}) {
                j.add(k, c.get(k));
            }
            return ok(j);
        });
        m.put("/server/user/changePassword", r -> {
            JsonObject c = s.customers.get(user(s, r));
            if (str(c, "password") != null && !str(c, "password").equals(r.p("password"))) {
                return fail("原密码错误");
            }
            if (empty(r.p("resetPassword"))) {
                return fail("新密码不能为空");
            }
            c.addProperty("password", r.p("resetPassword"));
            return ok("密码修改成功", null);
        });
        m.put(CHANGE_PHONE, r -> {
            JsonObject c = s.customers.get(user(s, r));
            String phone = r.p("changePhonenumber");
            if (!useCode(s.smsCodes, phone, r.p("code"))) {
                return fail("验证码错误");
            }
            if (s.customerByPhone(phone) != null) {
                return fail("该手机号已被注册");
            }
            c.addProperty("phonenumber", phone);
            return ok("手机号修改成功", null);
        });
        m.put("/server/user/bindingEmail", r -> {
            JsonObject c = s.customers.get(user(s, r));
            if (!useCode(s.emailCodes, r.p("eMail"), r.p("code"))) {
                return fail("验证码错误");
            }
            s.emailCodes.remove(r.p("eMail"));
            c.addProperty("eMail", r.p("eMail"));
            return ok("邮箱绑定成功", null);
        });
        m.put("/server/comsumer/saveIdentify", r -> {
            JsonObject c = s.customers.get(user(s, r));
            if (empty(r.p("fullName")) || empty(r.p("idNumber"))) {
                return fail("请填写姓名和身份证号");
            }
            for (String k : new String[]{"fullName", "idNumber", "idCardPicture", "validperiod"}) {
                if (r.p(k) != null) {
                    c.addProperty(k, r.p(k));
                }
            }
            c.addProperty("isRealname", "2");
            return ok("已提交审核", null);
        });
        m.put("/server/xgPush/getDeviceToken", r -> {
            user(s, r);
            s.deviceTokens.put(r.p("phonenumber"), r.p("deviceToken"));
            return ok(null);
        });
        m.put("/server/version/versionInfo", r -> {
            user(s, r);
            return ok(s.version.deepCopy());
        });

        // ---- customer service and chat users
        m.put("/server/customerService/allotCustomerService", r -> {
            String u = user(s, r);
            JsonObject staff = s.staff.get(s.allotted.get(u));
            if (staff == null || staff.get("busy").getAsBoolean()) {
                staff = null;
                for (JsonObject f : s.staff.values()) {
                    if (!f.get("busy").getAsBoolean() && (staff == null || load(s, f) < load(s, staff))) {
                        staff = f;
                    }
                }
            }
            JsonObject j = new JsonObject();
            if (staff == null) {
                j.addProperty("status", "busyness");
                j.addProperty("message", "客服人员正忙，请稍后再试");
                return ok(j);
            }
            s.allotted.put(u, str(staff, "userId"));
            j.addProperty("status", "success");
            j.addProperty("staffname", str(staff, "userId"));
            j.addProperty("message", "已为您分配客服" + str(staff, "appellation"));
            return ok(j);
        });
        m.put("/server/user/simpleUserInfo", r -> {
            user(s, r);
            JsonObject u = s.chatUser(String.valueOf(r.p("userId")));
            return u != null ? ok(u) : fail("用户不存在");
        });
        m.put("/server/user/userInfoList", r -> {
            user(s, r);
            JsonArray a = new JsonArray();
            for (String id : String.valueOf(r.p("userIdArray")).split(",")) {
                JsonObject u = s.chatUser(id);
                if (u != null) {
                    a.add(u);
                }
            }
            return ok(a);
        });

        // ---- orders
        m.put("/orders/list", r -> {
            String u = user(s, r);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject o : s.orders.values()) {
                if (u.equals(str(o, "_customer")) && Store.inTab(str(o, "status"), String.valueOf(r.p("tabName")))) {
                    all.add(o);
                }
            }
            all.sort(Comparator.comparing((JsonObject o) -> str(o, "creatDate"))
                    .thenComparing(o -> Long.parseLong(str(o, "ticketId"))).reversed());
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject o : all) {
                shown.add(s.orderJson(o));
            }
            return ok(page(shown, r));
        });
        m.put("/orders/detail", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            return o != null ? ok(s.orderJson(o)) : fail("订单不存在");
        });
        m.put("/server/orders/readjustPrices", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o == null || !in(o, "报名中")) {
                return fail("当前订单不能调整价格");
            }
            String price = r.p("totalprice");
            if (!isNumber(price) || Double.parseDouble(price) <= Double.parseDouble(str(o, "totalprice"))) {
                return fail("新的预算须高于原预算");
            }
            o.addProperty("totalprice", price);
            return ok("加价成功", null);
        });
        m.put("/api/demand/submit.json", r -> {
            String u = user(s, r);
            if (empty(r.p("serviceType")) || !isNumber(r.p("totalprice"))) {
                return fail("请填写服务类型和预算");
            }
            JsonObject o = s.newOrder(u);
            for (String k : new String[]{"serviceType", "serviceName", "serviceCategory", "serviceContent", "describeInfo",
                    "describePhoto", "orderPhoto", "serviceDate", "isEmergent", "serviceLocation", "fullAddress", "street",
                    "totalprice", "supplementJson"}) {
                if (r.p(k) != null) {
                    o.addProperty(k, r.p(k));
                }
            }
            if (str(o, "serviceName") == null) {
                o.addProperty("serviceName", r.p("serviceType"));
            }
            if (str(o, "isEmergent") == null) {
                o.addProperty("isEmergent", "0");
            }
            return ok("需求发布成功", s.orderJson(o));
        });

        // ---- order lifecycle
        m.put("/user/select", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            String engineer = r.p("userId");
            if (o == null) {
                return fail("订单不存在");
            }
            if ("1".equals(r.p("selectStatus"))) {
                if (!in(o, "报名中") || !o.getAsJsonArray("_applicants").contains(new JsonPrimitive(String.valueOf(engineer)))) {
                    return fail("不能选择该工程师");
                }
                o.addProperty("_chosen", engineer);
                o.addProperty("_selectCount", (o.has("_selectCount") ? o.get("_selectCount").getAsInt() : 0) + 1);
                o.addProperty("status", "已选择");
                return ok("选择成功", null);
            }
            String reason = r.p("cancelReason") != null ? r.p("cancelReason") : r.p("cancelDescribe");
            if (!in(o, "已选择", "请您生成协议", "工程师生成协议中", "工程师确认协议中", "请您确认协议", "请您托管服务费")
                    || !String.valueOf(engineer).equals(str(o, "_chosen")) || empty(reason)) {
                return fail("不能取消选择该工程师");
            }
            s.reopen(o);
            o.addProperty("_cancelReason", reason);
            return ok("已取消选择", null);
        });
        m.put("/user/judgeCancel", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o == null || str(o, "_chosen") == null) {
                return fail("订单未选择工程师");
            }
            JsonObject j = new JsonObject();
            j.addProperty("judgeCancel", in(o, "已选择") ? "0" : "1");
            j.addProperty("totalSelected", String.valueOf(o.has("_selectCount") ? o.get("_selectCount").getAsInt() : 1));
            return ok(j);
        });
        m.put("/server/ticket/goBackStatus", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            String reason = r.p("cancelReason") != null ? r.p("cancelReason") : r.p("cancelDescribe");
            if (o == null) {
                return fail("订单不存在");
            }
            if (reason == null) {
                if (!in(o, "已选择")) {
                    return fail("请填写取消原因");
                }
                s.reopen(o);
                return ok("已取消选择", null);
            }
            if (!Store.TENDERING.contains(str(o, "status")) || empty(reason)) {
                return fail("当前订单不能取消");
            }
            o.addProperty("status", "取消");
            o.addProperty("_cancelReason", reason);
            return ok("订单已取消", null);
        });
        m.put("/server/orders/chooseGenerators", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o != null && "CONSUMER".equals(r.p("orderGenerators")) && in(o, "已选择", "请您生成协议")) {
                o.addProperty("status", "请您生成协议");
            } else if (o != null && "ENGINEER".equals(r.p("orderGenerators")) && in(o, "已选择")) {
                o.addProperty("status", "工程师生成协议中");
            } else {
                return fail("当前订单不能选择协议生成方");
            }
            return ok(null);
        });
        m.put("/ticket/savePlan", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o == null || !in(o, "请您生成协议", "工程师确认协议中")) {
                return fail("当前订单不能生成协议");
            }
            if (!isNumber(r.p("revenue"))) {
                return fail("请填写正确的服务金额");
            }
            try {
                JsonParser.parseString(r.p("plan")).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail("协议内容有误");
            }
            o.addProperty("plan", r.p("plan"));
            o.addProperty("revenue", r.p("revenue"));
            o.addProperty("status", "工程师确认协议中");
            return ok("协议已提交", null);
        });
        m.put("/server/ticket/confirmOrder", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o == null || !in(o, "请您确认协议")) {
                return fail("当前订单不能确认协议");
            }
            if ("1".equals(r.p("isConfirmOrder"))) {
                o.addProperty("status", "请您托管服务费");
                o.addProperty("confirmTime", Store.now());
            } else {
                o.addProperty("status", "工程师生成协议中");
            }
            return ok(null);
        });
        m.put("/orders/sign", r -> {
            user(s, r);
            if (empty(r.p("orderString"))) {
                return fail("缺少订单信息");
            }
            JsonObject j = new JsonObject();
            j.addProperty("signedOrder", BackendServer.sign(r.p("orderString")));
            return ok(j);
        });
        m.put("/server/generateOrder", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o == null || !in(o, "请您托管服务费")) {
                return fail("当前订单不能托管服务费");
            }
            o.addProperty("status", "订单进行中");
            return ok(null);
        });
        m.put("/ticket/confirm", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o == null || !in(o, "等待验收", "维权中") || !"Y".equals(r.p("confirmStatus"))) {
                return fail("当前订单不能验收");
            }
            o.addProperty("status", "完成");
            o.addProperty("finishDate", Store.now());
            for (JsonObject rights : s.rights.values()) {
                if (str(o, "ticketId").equals(str(rights, "ticketId"))) {
                    rights.addProperty("rightsStatus", "已结束");
                }
            }
            return ok("验收成功", null);
        });
        m.put("/server/ticket/getImplementPictures", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o == null) {
                return fail("订单不存在");
            }
            JsonElement pictures = o.getAsJsonObject("_pictures").get(String.valueOf(r.p("photoCategory")));
            JsonObject j = new JsonObject();
            j.add("pictureList", pictures != null ? pictures.deepCopy() : new JsonArray());
            return ok(j);
        });

        // ---- engineers and ratings
        m.put("/user/detail", r -> {
            String u = user(s, r);
            return s.engineers.containsKey(r.p("userId")) ? ok(s.engineerJson(r.p("userId"), u)) : fail("工程师不存在");
        });
        m.put("/server/engineerCollect/save", r -> {
            String u = user(s, r);
            if (!s.engineers.containsKey(r.p("engineerId"))) {
                return fail("工程师不存在");
            }
            if ("1".equals(r.p("collectStatus"))) {
                s.collected(u).add(r.p("engineerId"));
                return ok("收藏成功", null);
            }
            s.collected(u).remove(r.p("engineerId"));
            return ok("已取消收藏", null);
        });
        m.put("/server/engineerCollect/getEngineer", r -> {
            String u = user(s, r);
            JsonArray a = new JsonArray();
            for (String id : s.collected(u)) {
                a.add(s.engineerJson(id, u));
            }
            return ok(a);
        });
        m.put("/engineerScore/saveEngineerScore", r -> {
            JsonObject o = own(s, user(s, r), r.p("ticketId"));
            if (o == null || !in(o, "完成") || o.has("engineerScore")) {
                return fail("该订单不能评价");
            }
            String satisfaction = r.p("satisfaction");
            String speciality = r.p("speciality");
            if (satisfaction == null || !satisfaction.matches("[0-5]") || speciality == null || !speciality.matches("[0-5]")) {
                return fail("请为工程师评分");
            }
            JsonObject score = new JsonObject();
            score.addProperty("satisfaction", satisfaction);
            score.addProperty("speciality", speciality);
            score.addProperty("comment", r.p("comment"));
            o.add("engineerScore", score);
            return ok("评价成功", null);
        });
        m.put("/server/ticket/evaluateTicketList", r -> {
            user(s, r);
            if (!s.engineers.containsKey(r.p("userId"))) {
                return fail("工程师不存在");
            }
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject rating : s.ratings(r.p("userId"))) {
                if (Store.ratingType(rating).equals(r.p("evaluateType"))) {
                    shown.add(rating.deepCopy());
                }
            }
            return ok(page(shown, r));
        });

        // ---- rights
        m.put("/server/protectRights", r -> {
            String u = user(s, r);
            JsonObject o = own(s, u, r.p("ticketId"));
            if (o == null || !in(o, "等待验收")) {
                return fail("当前订单不能维权");
            }
            if (empty(r.p("reason")) || empty(r.p("rightPhoto"))) {
                return fail("请填写维权原因并上传图片");
            }
            JsonObject rights = new JsonObject();
            rights.addProperty("rightsId", s.nextId(s.rights));
            rights.addProperty("ticketId", str(o, "ticketId"));
            rights.addProperty("rightsStatus", "进行中");
            rights.addProperty("reason", r.p("reason"));
            rights.addProperty("createDate", Store.now());
            JsonArray photos = new JsonArray();
            for (String key : r.p("rightPhoto").split(",")) {
                photos.add(s.fileBase + key);
            }
            rights.add("rightPhotoList", photos);
            rights.addProperty("_customer", u);
            rights.addProperty("_engineer", r.p("userId"));
            s.rights.put(str(rights, "rightsId"), rights);
            o.addProperty("status", "维权中");
            return ok("维权已提交", null);
        });
        m.put("/server/rightsList", r -> {
            String u = user(s, r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject rights : s.rights.values()) {
                if (u.equals(str(rights, "_customer"))) {
                    mine.add(s.rightsJson(rights));
                }
            }
            mine.sort(Comparator.comparing((JsonObject j) -> str(j, "createDate")).reversed());
            JsonArray a = new JsonArray();
            mine.forEach(a::add);
            return ok(a);
        });
        m.put("/server/rightsDetails", r -> {
            JsonObject rights = s.rights.get(String.valueOf(r.p("rightsId")));
            return rights != null && user(s, r).equals(str(rights, "_customer")) ? ok(s.rightsJson(rights)) : fail("维权记录不存在");
        });

        // ---- feedback
        m.put("/server/advice/createAdvice", r -> {
            String u = user(s, r);
            if (empty(r.p("adviceTitle")) || empty(r.p("describeInfo"))) {
                return fail("请填写标题和内容");
            }
            JsonObject a = new JsonObject();
            a.addProperty("adviceId", s.nextId(s.advices));
            for (String k : new String[]{"adviceTitle", "describeInfo", "contantMail", "canContant"}) {
                a.addProperty(k, r.p(k));
            }
            a.addProperty("createDate", Store.now());
            a.add("infoList", new JsonArray());
            a.addProperty("_customer", u);
            s.advices.put(str(a, "adviceId"), a);
            return ok("提交成功", null);
        });
        m.put("/server/advice/adviceList", r -> {
            String u = user(s, r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject a : s.advices.values()) {
                if (u.equals(str(a, "_customer"))) {
                    JsonObject j = Store.publicCopy(a);
                    j.remove("infoList");
                    mine.add(j);
                }
            }
            mine.sort(Comparator.comparing((JsonObject j) -> str(j, "createDate")).reversed());
            JsonArray list = new JsonArray();
            mine.forEach(list::add);
            return ok(list);
        });
        m.put("/server/advice/adviceInfo", r -> {
            JsonObject a = s.advices.get(String.valueOf(r.p("adviceId")));
            return a != null && user(s, r).equals(str(a, "_customer")) ? ok(Store.publicCopy(a)) : fail("反馈不存在");
        });
        m.put("/server/advice/replyAdvice", r -> {
            JsonObject a = s.advices.get(String.valueOf(r.p("adviceId")));
            if (a == null || !user(s, r).equals(str(a, "_customer")) || empty(r.p("adviceInfo"))) {
                return fail("请填写反馈内容");
            }
            JsonObject info = new JsonObject();
            info.addProperty("requestType", "Q");
            info.addProperty("adviceInfo", r.p("adviceInfo"));
            info.addProperty("requestDate", Store.now());
            a.getAsJsonArray("infoList").add(info);
            return ok("提交成功", null);
        });

        // ---- pictures
        m.put("/server/picture/token", r -> {
            user(s, r.p("access_token"));
            return ok(BackendServer.uploadToken());
        });
        return m;
    }

    private static int load(Store s, JsonObject staff) {
        int n = 0;
        for (String id : s.allotted.values()) {
            n += id.equals(str(staff, "userId")) ? 1 : 0;
        }
        return n;
    }
}
