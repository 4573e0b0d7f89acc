package com.valdavel.doctorQH.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

import static com.valdavel.doctorQH.standin.StandInServer.fail;
import static com.valdavel.doctorQH.standin.StandInServer.ok;
import static com.valdavel.doctorQH.standin.StandInServer.string;

/**
 * The stand-in server's calls for sign-up, password, family members, permissions.
 * <ul>
 * <li>A_0100 sends an SMS code: it is kept in the list "sms" ({phone, vcode}, the newest last),
 * where a test reads it; A_0101 checks a code against the newest one sent to that phone.</li>
 * <li>T_00010 registers a user into server.users; T_00040 changes the logged-in user's password.</li>
 * <li>S_03010 lists the logged-in user's family members, S_03021 adds one (a registered user,
 * result 2 when the ID number has no account yet), S_03022 deletes one: list "family"
 * ({user_id, member_id}).</li>
 * <li>T_00043 stores a user's exam/treat permission for family members (list "permissions"),
 * S_00044 reads a family member's.</li>
 * </ul>
 */
public class AccountModule implements StandInServer.Module {

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StandInServer server) {
        JsonObject account = server.section("account");

        server.web("A_0100", req -> {
            String phone = string(req, "phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return fail("请输入正确的手机号码");
            }
            int length = account.get("sms_code_length").getAsInt();
            StringBuilder vcode = new StringBuilder();
            for (int i = 0; i < length; i++) {
                vcode.append(random.nextInt(10));
            }
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            sms.addProperty("vcode", vcode.toString());
            synchronized (server.users) {
                server.list("sms").add(sms);
            }
            return ok(null);
        });

        server.web("A_0101", req -> {
            String phone = string(req, "phone");
            String sent = null;
            synchronized (server.users) {
                for (JsonElement e : server.list("sms")) {
                    if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                        sent = e.getAsJsonObject().get("vcode").getAsString();
                    }
                }
            }
            if (sent == null) {
                return fail("请先获取短信验证码");
            }
            return sent.equals(string(req, "vcode")) ? ok(null) : fail("短信验证码错误");
        });

        server.web("T_00010", req -> {
            String phone = string(req, "phone");
            String identyId = string(req, "identyId");
            String name = string(req, "name");
            if (phone == null || identyId == null || name == null || string(req, "password") == null) {
                return fail("注册信息不完整");
            }
            synchronized (server.users) {
                if (server.users.containsKey(phone)) {
                    return fail("该手机号码已注册");
                }
                if (userById(server, identyId) != null) {
                    return fail("该证件号码已注册");
                }
                JsonObject user = new JsonObject();
                user.addProperty("user_phone", phone);
                user.addProperty("user_name", name);
                user.addProperty("identyId", identyId);
                user.addProperty("password", string(req, "password"));
                user.addProperty("sex", string(req, "sex"));
                user.addProperty("brithDate", string(req, "brithDate"));
                user.addProperty("cityCode", string(req, "cityCode"));
                user.addProperty("hoscode", string(req, "hoscode"));
                server.users.put(phone, user);
            }
            JsonObject data = new JsonObject();
            data.addProperty("identity_no", identyId);
            JsonObject reply = ok(data);
            reply.addProperty("message", "注册成功");
            return reply;
        });

        server.web("T_00040", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return fail("登录已失效，请重新登录");
            }
            synchronized (server.users) {
                if (!user.get("password").getAsString().equals(string(req, "old_password"))) {
                    return fail("原密码错误");
                }
                user.addProperty("password", string(req, "nw_password"));
            }
            JsonObject reply = ok(null);
            reply.addProperty("message", "密码修改成功");
            return reply;
        });

        server.web("S_03010", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return fail("登录已失效，请重新登录");
            }
            JsonArray members = new JsonArray();
            synchronized (server.users) {
                for (JsonElement e : server.list("family")) {
                    JsonObject link = e.getAsJsonObject();
                    JsonObject member = userById(server, string(link, "member_id"));
                    if (string(user, "identyId").equals(string(link, "user_id")) && member != null) {
                        members.add(familyInfo(member));
                    }
                }
            }
            return ok(members);
        });

        server.web("S_03021", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return fail("登录已失效，请重新登录");
            }
            String userId = string(user, "identyId");
            String memberId = string(req, "member_id");
            synchronized (server.users) {
                JsonObject member = userById(server, memberId);
                if (member == null) {
                    JsonObject reply = fail("该成员尚未注册");
                    reply.addProperty("result", 2);
                    return reply;
                }
                if (!member.get("user_name").getAsString().equals(string(req, "member_name"))) {
                    return fail("姓名与身份证号码不符");
                }
                if (userId.equals(memberId) || link(server, userId, memberId) != null) {
                    return fail("该成员已在家庭成员中");
                }
                JsonObject link = new JsonObject();
                link.addProperty("user_id", userId);
                link.addProperty("member_id", memberId);
                server.list("family").add(link);
            }
            return ok(null);
        });

        server.web("S_03022", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return fail("登录已失效，请重新登录");
            }
            synchronized (server.users) {
                JsonObject link = link(server, string(user, "identyId"), string(req, "member_id"));
                if (link == null) {
                    return fail("该成员不在家庭成员中");
                }
                server.list("family").remove(link);
            }
            return ok(null);
        });

        server.web("T_00043", req -> {
            String identyId = string(req, "identy_id");
            if (identyId == null) {
                return fail("请先登录");
            }
            synchronized (server.users) {
                JsonObject permission = permission(server, identyId);
                if (permission == null) {
                    permission = new JsonObject();
                    permission.addProperty("identy_id", identyId);
                    server.list("permissions").add(permission);
                }
                permission.addProperty("exam_open", string(req, "exam_open"));
                permission.addProperty("treat_open", string(req, "treat_open"));
            }
            return ok(null);
        });

        server.web("S_00044", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return fail("登录已失效，请重新登录");
            }
            String memberId = string(req, "identy_id");
            synchronized (server.users) {
                if (link(server, string(user, "identyId"), memberId) == null) {
                    return fail("该成员不在家庭成员中");
                }
                JsonObject permission = permission(server, memberId);
                JsonObject data = account.getAsJsonObject("default_permission").deepCopy();
                if (permission != null) {
                    data.add("exam_open", permission.get("exam_open"));
                    data.add("treat_open", permission.get("treat_open"));
                }
                return ok(data);
            }
        });
    }

    private static JsonObject userById(StandInServer server, String identyId) {
        for (JsonObject user : server.users.values()) {
            if (identyId != null && identyId.equalsIgnoreCase(string(user, "identyId"))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject link(StandInServer server, String userId, String memberId) {
        for (JsonElement e : server.list("family")) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("user_id").getAsString().equals(userId) && link.get("member_id").getAsString().equalsIgnoreCase(memberId)) {
                return link;
            }
        }
        return null;
    }

    private static JsonObject permission(StandInServer server, String identyId) {
        for (JsonElement e : server.list("permissions")) {
            if (e.getAsJsonObject().get("identy_id").getAsString().equals(identyId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A member as the app's FamilyInfo reads it; sex and age come from an 18-digit ID number. */
    private static JsonObject familyInfo(JsonObject user) {
        String id = string(user, "identyId");
        JsonObject info = new JsonObject();
        info.addProperty("name", string(user, "user_name"));
        info.addProperty("identyId", id);
        info.addProperty("phone", string(user, "user_phone"));
        if (id.length() == 18) {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            info.addProperty("sex", (id.charAt(16) - '0') % 2 == 1 ? "男性" : "女性");
            info.addProperty("age", Period.between(birth, LocalDate.now()).getYears());
        }
        return info;
    }
}
