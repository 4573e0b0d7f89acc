package com.valdavel.doctorQH.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The stand-in server's calls for family doctor and preventive care (proxy service). data.json's
 * "family" section holds, keyed by the user's card number, the doctor contracts (each with its
 * service packages and their items), the pregnant woman's file and the child's file.
 */
public class FamilyModule implements StandInServer.Module {

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        // 0001: the card's contracts, without their packages
        server.proxy("0001", data -> listOk(strip(cardArray(data, "contracts"), "packages")));
        // 0002: one contract's text, by casId
        server.proxy("0002", data -> {
            JsonObject contract = find("contracts", "id", StandInServer.string(data, "casId"));
            return contract == null ? StandInServer.proxyFail("协议不存在") : listOk(stripOne(contract, "packages"));
        });
        // 0003: a contract's service packages, without their items
        server.proxy("0003", data -> {
            JsonObject contract = find("contracts", "id", StandInServer.string(data, "casId"));
            return listOk(strip(contract == null ? new JsonArray() : contract.getAsJsonArray("packages"), "items"));
        });
        // 0004: a package's items, by itemId (the package id)
        server.proxy("0004", data -> {
            JsonObject pack = find("packages", "id", StandInServer.string(data, "itemId"));
            return listOk(pack == null ? new JsonArray() : pack.getAsJsonArray("items"));
        });
        server.proxy("0201", data -> file(data, "pregnant", "未查询到孕产妇档案"));
        server.proxy("0203", data -> file(data, "child", "未查询到儿童档案"));
    }

    private JsonObject card(JsonObject data) {
        JsonElement card = server.section("family").get(String.valueOf(StandInServer.string(data, "cardNo")));
        return card == null ? new JsonObject() : card.getAsJsonObject();
    }

    private JsonArray cardArray(JsonObject data, String name) {
        JsonObject card = card(data);
        return card.has(name) ? card.getAsJsonArray(name) : new JsonArray();
    }

    /** A contract (kind "contracts") or package (kind "packages") of any card, by id. */
    private JsonObject find(String kind, String key, String value) {
        for (Map.Entry<String, JsonElement> card : server.section("family").entrySet()) {
            JsonArray contracts = card.getValue().getAsJsonObject().getAsJsonArray("contracts");
            for (JsonElement c : contracts == null ? new JsonArray() : contracts) {
                if ("contracts".equals(kind) && value != null && value.equals(StandInServer.string(c.getAsJsonObject(), key))) {
                    return c.getAsJsonObject();
                }
                for (JsonElement p : c.getAsJsonObject().getAsJsonArray("packages")) {
                    if ("packages".equals(kind) && value != null && value.equals(StandInServer.string(p.getAsJsonObject(), key))) {
                        return p.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static JsonArray strip(JsonArray list, String member) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            out.add(stripOne(e.getAsJsonObject(), member));
        }
        return out;
    }

    private static JsonObject stripOne(JsonObject obj, String member) {
        JsonObject copy = obj.deepCopy();
        copy.remove(member);
        return copy;
    }

    /** payLoad {code, data} as the family doctor screens read it. */
    private static JsonObject listOk(JsonElement data) {
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("code", "000");
        payLoad.add("data", data);
        return StandInServer.proxyOk(payLoad);
    }

    /** payLoad {success, message, result {personinfo}} as the preventive care screens read it. */
    private JsonObject file(JsonObject data, String name, String missing) {
        JsonObject card = card(data);
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("success", card.has(name) ? "1" : "0");
        payLoad.addProperty("message", card.has(name) ? "成功" : missing);
        if (card.has(name)) {
            JsonObject result = new JsonObject();
            result.add("personinfo", card.get(name));
            payLoad.add("result", result);
        }
        return StandInServer.proxyOk(payLoad);
    }
}
