package com.valdavel.doctorQH.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The stand-in server's calls for login, news and recommended hospitals (data: data.json "core").
 * <ul>
 * <li>T_00011 login: reqData {login_name (phone or identyId), password}; checks them against
 * server.users and replies data {token, identyId, user_name, user_phone}; the token is kept in
 * server.tokens.</li>
 * <li>S_09001 news, paged by page/pagesize: data_list of {id, bt, zy, articleType, fbsj, pic}.</li>
 * <li>S_09002 news detail by article_id: data_list is the one article object, with its content.</li>
 * <li>S_00100 recommended hospitals of cityCode: data_list of {hos_code, hos_name, hos_level, hos_addr,
 * address, desp, logo_url}.</li>
 * </ul>
 */
public class CoreModule implements StandInServer.Module {

    @Override
    public void register(final StandInServer server) {
        final JsonObject core = server.section("core");

        server.web("T_00011", req -> {
            String name = StandInServer.string(req, "login_name");
            String password = StandInServer.string(req, "password");
            JsonObject user;
            synchronized (server.users) {
                user = name == null ? null : server.users.get(name);
                if (user == null) {
                    for (JsonObject u : server.users.values()) {
                        if (name != null && name.equalsIgnoreCase(StandInServer.string(u, "identyId"))) {
                            user = u;
                        }
                    }
                }
            }
            if (user == null || password == null || !password.equals(StandInServer.string(user, "password"))) {
                return StandInServer.fail("账号或密码错误");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            server.tokens.put(token, user);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("identyId", StandInServer.string(user, "identyId"));
            data.addProperty("user_name", StandInServer.string(user, "user_name"));
            data.addProperty("user_phone", StandInServer.string(user, "user_phone"));
            return StandInServer.ok(data);
        });

        server.web("S_09001", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : core.getAsJsonArray("news")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.remove("content");
                list.add(item);
            }
            return StandInServer.page(list, req);
        });

        server.web("S_09002", req -> {
            String id = StandInServer.string(req, "article_id");
            for (JsonElement e : core.getAsJsonArray("news")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    JsonObject reply = StandInServer.ok(null);
                    reply.add("data_list", e);
                    return reply;
                }
            }
            return StandInServer.fail("文章不存在");
        });

        server.web("S_00100", req -> {
            String city = StandInServer.string(req, "cityCode");
            JsonArray list = new JsonArray();
            for (JsonElement e : core.getAsJsonArray("hospitals")) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("recommend").getAsBoolean() && (city == null || city.equals(StandInServer.string(h, "city_code")))) {
                    list.add(h);
                }
            }
            return StandInServer.ok(list);
        });
    }
}
