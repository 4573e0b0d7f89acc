package com.valdavel.doctorQH.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;

/**
 * The stand-in server's calls for birth registration (proxy service). 0101 answers a code with a
 * parentId: the code lists of data.json's "birth" section, the address levels, and the submitted
 * registrations (by the woman's ID number, or one registration's children by its birth notice
 * code). 0102 stores a registration with its children.
 */
public class BirthModule implements StandInServer.Module {

    /** Free-text fields that the app encodes with DoctorUtil.convert (URL encoding) before sending. */
    private static final String[] ENCODED = {"sourceid", "womanname", "womenworkunit", "womendomicileplace",
            "womencurrentplace", "remarks", "manname", "menworkunit", "maledomicileplace", "malecurrentplace"};

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.proxy("0101", this::query);
        server.proxy("0102", this::submit);
    }

    private JsonObject query(JsonObject data) {
        String code = StandInServer.string(data, "code");
        String parentId = StandInServer.string(data, "parentId");
        JsonObject birth = server.section("birth");
        JsonArray list = new JsonArray();
        if ("province_code_name".equals(code) || "address_code_name".equals(code)) {
            String parent = "province_code_name".equals(code) ? "" : parentId;
            for (JsonElement address : birth.getAsJsonArray("addresses")) {
                if (address.getAsJsonObject().get("parentid").getAsString().equals(parent)) {
                    list.add(address);
                }
            }
        } else if ("group_address_code_name".equals(code)) {
            for (JsonElement group : birth.getAsJsonArray("groups")) {
                if (group.getAsJsonObject().get("parentid").getAsString().equals(parentId)) {
                    list.add(group);
                }
            }
        } else if ("femaleidentitycardnumber".equals(code) || "birthnoticecode".equals(code)) {
            JsonArray found = new JsonArray();
            synchronized (server) {
                for (JsonElement record : server.list("birth_registrations")) {
                    if (parentId != null && parentId.equals(StandInServer.string(record.getAsJsonObject(), code))) {
                        found.add(record.deepCopy());
                    }
                }
            }
            if (found.size() > 0) {
                JsonObject entity = new JsonObject();
                entity.add("managementEntityList", found);
                list.add(entity);
            }
        } else if (code != null && birth.getAsJsonObject("dictionaries").has(code)) {
            list = birth.getAsJsonObject("dictionaries").getAsJsonArray(code);
        } else {
            return StandInServer.proxyFail("未知代码:" + code);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("code", "000");
        payLoad.add("data", list);
        return StandInServer.proxyOk(payLoad);
    }

    private JsonObject submit(JsonObject data) {
        JsonObject record = data.deepCopy();
        for (String field : ENCODED) {
            record.addProperty(field, decode(StandInServer.string(record, field)));
        }
        record.addProperty("birthnoticecode", "BN" + System.currentTimeMillis() + (int) (Math.random() * 1000));
        record.addProperty("auditstatus", "1");
        record.addProperty("womennationname", name("nation", StandInServer.string(record, "womennation")));
        record.addProperty("mennationname", name("nation", StandInServer.string(record, "mennation")));
        JsonArray children = new JsonArray();
        String childrenText = StandInServer.string(record, "childrenInfos");
        if (childrenText != null && !childrenText.isEmpty()) {
            for (JsonElement element : JsonParser.parseString(childrenText).getAsJsonArray()) {
                JsonObject child = element.getAsJsonObject();
                child.addProperty("name", decode(StandInServer.string(child, "name")));
                child.addProperty("sexname", name("sex", StandInServer.string(child, "sex")));
                children.add(child);
            }
        }
        record.remove("childrenInfos");
        record.add("childEntityList", children);
        synchronized (server) {
            server.list("birth_registrations").add(record);
        }
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("code", "000");
        payLoad.addProperty("message", "提交成功");
        return StandInServer.proxyOk(payLoad);
    }

    /** The name of a code in one of the code lists, or null. */
    private String name(String list, String code) {
        for (JsonElement item : server.section("birth").getAsJsonObject("dictionaries").getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("code").getAsString().equals(code)) {
                return item.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** Reverses DoctorUtil.convert. */
    private static String decode(String text) {
        try {
            return text == null ? null : URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
