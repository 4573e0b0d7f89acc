package com.valdavel.doctorQH.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The stand-in server's calls for the health-card SOAP service (HealthCardUtil: method "invoke",
 * arg0 a header with the trade code, arg1 the content). Cards, family links and newborn records
 * start from data.json's "healthcard" section; applications, changes, QR codes, cancellations,
 * newborn registrations and bindings are kept and come back in later replies. Replies are
 * {@code <root><result>success|fail</result><desc>..</desc>..</root>} with no white space.
 */
public class HealthCardModule implements StandInServer.Module {

    private JsonObject data;
    private JsonArray cards;
    private JsonArray family;

    @Override
    public void register(StandInServer server) {
        data = server.section("healthcard");
        cards = server.list("healthcards");
        family = server.list("healthfamily");
        for (JsonElement card : data.getAsJsonArray("cards")) {
            cards.add(card.deepCopy());
        }
        for (JsonElement link : data.getAsJsonArray("family")) {
            family.add(link.deepCopy());
        }
        server.soap("invoke", this::handle);
    }

    private synchronized String handle(String header, String content) throws Exception {
        Map<String, String> req = fields(content);
        String trade = fields(header).get("trade_code");
        switch (trade == null ? "" : trade) {
            case "RHC_E0001": return register(req);
            case "RHC_E0002": return qrCode(req);
            case "RHC_E0003": return status(req);
            case "RHC_E0004": return modify(req);
            case "RHC_E0005": return cancel(req);
            case "RHC_E0010": return familyCards(req);
            case "RHC_E0015": return newborns(req);
            case "RHC_E0016": return registerNewborn(req);
            case "RHC_E0007": return bind(req);
            default: return fail("未知交易:" + trade);
        }
    }

    /** Status query, by id_card or by id_type and id_number; no card is status 5. */
    private String status(Map<String, String> req) {
        if (empty(req.get("id_card")) && empty(req.get("id_number"))) {
            return fail("证件号码不能为空");
        }
        JsonObject card = find(req);
        return ok("查询成功", card == null ? "<ehc_cardinfo><ehc_card_status>5</ehc_card_status></ehc_cardinfo>" : cardInfo(card));
    }

    /** Application: encoded fields decoded; the card waits for review with the data's apply_status. */
    private String register(Map<String, String> req) {
        String[] required = {"name", "cellphone", "telephone", "id_type", "id_number", "nation", "sex", "birthday",
                "address", "unit", "photo_front", "photo_reverse", "photo_face"};
        for (String key : required) {
            if (empty(req.get(key))) {
                return fail("申请信息不完整:" + key);
            }
        }
        decode(req, "name", "cellphone", "telephone", "id_number", "id_card", "nation", "birthday");
        JsonObject card = find(req.get("id_type"), req.get("id_number"));
        if (card != null && status(card).matches("[124]")) {
            return fail("该证件已申请居民健康卡");
        }
        if (card == null) {
            card = newCard();
        }
        for (String key : required) {
            card.addProperty(key, key.equals("birthday") ? date(req.get(key)) : req.get(key));
        }
        card.remove("qr_code");
        card.remove("qr_code_imgtext");
        card.addProperty("ehc_card_status", data.get("apply_status").getAsString());
        card.addProperty("applied_at", System.currentTimeMillis());
        return ok("办卡申请已提交，请等待审核", "");
    }

    private String modify(Map<String, String> req) {
        decode(req, "name", "cellphone", "telephone", "id_number", "id_card", "nation", "birthday", "ecardId");
        JsonObject card = null;
        for (JsonElement e : cards) {
            if (e.getAsJsonObject().get("ehealth_card_id").getAsString().equals(req.get("ecardId"))) {
                card = e.getAsJsonObject();
            }
        }
        if (card == null) {
            return fail("未查询到健康卡");
        }
        for (String key : new String[]{"cellphone", "telephone", "nation", "sex", "birthday", "address", "unit"}) {
            if (empty(req.get(key))) {
                return fail("修改信息不完整:" + key);
            }
            card.addProperty(key, key.equals("birthday") ? date(req.get(key)) : req.get(key));
        }
        return ok("修改成功", "");
    }

    private String cancel(Map<String, String> req) {
        JsonObject card = find(req);
        if (card == null || !"1".equals(status(card)) || !string(card, "qr_code").equals(req.get("qr_code"))) {
            return fail("健康卡信息不符，注销失败");
        }
        card.addProperty("ehc_card_status", "0");
        card.remove("qr_code");
        card.remove("qr_code_imgtext");
        return ok("注销成功", "");
    }

    /** QR code for a card that passed review (status 4); the card is then in use (status 1). */
    private String qrCode(Map<String, String> req) throws Exception {
        JsonObject card = find(req);
        if (card == null) {
            return fail("未查询到健康卡");
        }
        if ("1".equals(status(card))) {
            return fail("该居民已申请过静态二维码", "<resultCode>2004</resultCode>");
        }
        if (!"4".equals(status(card))) {
            return fail("健康卡未通过审核，不能申请二维码");
        }
        card.addProperty("ehc_card_status", "1");
        return ok("二维码申请成功", "<ehc_cardinfo>" + element("ehealth_card_id", string(card, "ehealth_card_id"))
                + element("qr_code", qr(card)) + element("qr_code_imgtext", string(card, "qr_code_imgtext")) + "</ehc_cardinfo>");
    }

    /** A new card with the next serial number, kept with the others. */
    private JsonObject newCard() {
        JsonObject card = new JsonObject();
        String serial = String.format("%07d", cards.size() + 1);
        card.addProperty("ehealth_card_id", "EHC630" + serial);
        card.addProperty("main_index", "MI630" + serial);
        cards.add(card);
        return card;
    }

    /** RHC_E0010: the cards of the family members bound to id_number. */
    private String familyCards(Map<String, String> req) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : family) {
            JsonObject link = e.getAsJsonObject();
            if (!string(link, "owner").equals(req.get("id_number"))) {
                continue;
            }
            JsonObject card = find(string(link, "id_type"), string(link, "id_number"));
            sb.append("<personinfo>").append(element("name", string(link, "name")))
                    .append(element("id_type", string(link, "id_type"))).append(element("id_number", string(link, "id_number")))
                    .append(element("relation", string(link, "relation")))
                    .append(element("ehc_card_status", card == null ? "5" : status(card))).append("</personinfo>");
        }
        return ok("查询成功", sb.toString());
    }

    /** RHC_E0015: the birth records whose parent is id_number. */
    private String newborns(Map<String, String> req) {
        StringBuilder sb = new StringBuilder("<personinfos>");
        for (JsonElement e : data.getAsJsonArray("newborns")) {
            JsonObject born = e.getAsJsonObject();
            if (string(born, "parent").equals(req.get("id_number"))) {
                sb.append(personInfo(born, "relation"));
            }
        }
        return ok("查询成功", sb.append("</personinfos>").toString());
    }

    /** RHC_E0016: a newborn's card, ready for a QR code (the data's neonate_status); again gives the same card. */
    private String registerNewborn(Map<String, String> req) {
        for (String key : new String[]{"name", "id_type", "id_number", "sex", "nation", "birthday"}) {
            if (empty(req.get(key))) {
                return fail("新生儿信息不完整:" + key);
            }
        }
        JsonObject card = find(req.get("id_type"), req.get("id_number"));
        if (card == null || "0".equals(status(card))) {
            if (card == null) {
                card = newCard();
            }
            for (String key : new String[]{"name", "id_type", "id_number", "sex", "nation", "birthday", "telephone", "address"}) {
                card.addProperty(key, key.equals("birthday") ? date(req.get(key)) : req.get(key));
            }
            card.addProperty("ehc_card_status", data.get("neonate_status").getAsString());
        }
        return ok("注册成功", personInfo(card));
    }

    /** RHC_E0007: binds a registered newborn to the parent self_id_number as a family member. */
    private String bind(Map<String, String> req) {
        JsonObject card = find(req.get("id_type"), req.get("id_number"));
        if (empty(req.get("self_id_number")) || empty(req.get("relation"))) {
            return fail("绑定信息不完整");
        }
        if (card == null) {
            return fail("请先注册健康卡");
        }
        for (JsonElement e : family) {
            JsonObject link = e.getAsJsonObject();
            if (string(link, "owner").equals(req.get("self_id_number")) && string(link, "id_number").equals(req.get("id_number"))) {
                return ok("已绑定", "");
            }
        }
        JsonObject link = new JsonObject();
        link.addProperty("owner", req.get("self_id_number"));
        link.addProperty("name", string(card, "name"));
        link.addProperty("id_type", req.get("id_type"));
        link.addProperty("id_number", req.get("id_number"));
        link.addProperty("relation", req.get("relation"));
        family.add(link);
        return ok("绑定成功", "");
    }

    /** The card's status; an application older than the data's review_seconds has passed review (4). */
    private String status(JsonObject card) {
        String status = string(card, "ehc_card_status");
        if (data.get("apply_status").getAsString().equals(status) && card.has("applied_at")
                && System.currentTimeMillis() - card.get("applied_at").getAsLong() >= data.get("review_seconds").getAsLong() * 1000) {
            status = "4";
            card.addProperty("ehc_card_status", status);
        }
        return status;
    }

    /** The card as the app reads it: code lists as their names, no empty elements. */
    private String cardInfo(JsonObject card) {
        String status = status(card);
        StringBuilder sb = new StringBuilder("<ehc_cardinfo>");
        sb.append(element("ecardId", string(card, "ehealth_card_id"))).append(element("ehealth_card_id", string(card, "ehealth_card_id")))
                .append(element("main_index", string(card, "main_index"))).append(element("name", string(card, "name")))
                .append(element("id_type", name("id_types", string(card, "id_type"))))
                .append(element("id_number", string(card, "id_number")));
        if ("01".equals(string(card, "id_type"))) {
            sb.append(element("identity_id", string(card, "id_number")));
        }
        sb.append(element("sex", name("sexes", string(card, "sex"))))
                .append(element("nation", nation(string(card, "nation")))).append(element("birthday", string(card, "birthday")))
                .append(element("cellphone", string(card, "cellphone"))).append(element("telephone", string(card, "telephone")))
                .append(element("address", string(card, "address"))).append(element("unit", string(card, "unit")))
                .append(element("ehc_card_status", status));
        if ("1".equals(status)) {
            sb.append(element("qr_code", qr(card))).append(element("qr_code_imgtext", string(card, "qr_code_imgtext")));
        }
        return sb.append("</ehc_cardinfo>").toString();
    }

    private String personInfo(JsonObject person, String... extra) {
        StringBuilder sb = new StringBuilder("<personinfo>");
        for (String key : new String[]{"name", "sex", "nation", "birthday", "id_type", "id_number", "telephone", "address"}) {
            sb.append(element(key, string(person, key)));
        }
        for (String key : extra) {
            sb.append(element(key, string(person, key)));
        }
        return sb.append("</personinfo>").toString();
    }

    /** The card's QR code text, made with its Base64 PNG image on first use. */
    private String qr(JsonObject card) {
        if (!card.has("qr_code")) {
            String text = string(card, "ehealth_card_id") + ":" + UUID.randomUUID().toString().replace("-", "");
            try {
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                card.addProperty("qr_code", text);
                card.addProperty("qr_code_imgtext", Base64.getEncoder().encodeToString(png.toByteArray()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return string(card, "qr_code");
    }

    private JsonObject find(Map<String, String> req) {
        return empty(req.get("id_card")) ? find(req.get("id_type"), req.get("id_number")) : find("01", req.get("id_card"));
    }

    private JsonObject find(String idType, String idNumber) {
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            if (string(card, "id_number").equalsIgnoreCase(String.valueOf(idNumber)) && string(card, "id_type").equals(idType)) {
                return card;
            }
        }
        return null;
    }

    private String name(String list, String code) {
        JsonElement name = data.getAsJsonObject(list).get(code);
        return name == null ? code : name.getAsString();
    }

    private String nation(String code) {
        JsonArray nations = data.getAsJsonArray("nations");
        try {
            return nations.get(Integer.parseInt(code) - 1).getAsString();
        } catch (RuntimeException e) {
            return code;
        }
    }

    /** The app's field encoding (HealthCardUtil.encrypt): Base64 of the UTF-8 text. */
    private static void decode(Map<String, String> req, String... keys) {
        for (String key : keys) {
            if (!empty(req.get(key))) {
                req.put(key, new String(Base64.getDecoder().decode(req.get(key)), StandardCharsets.UTF_8));
            }
        }
    }

    /** yyyyMMdd or yyyy-MM-dd as yyyy-MM-dd. */
    private static String date(String text) {
        return text.matches("\\d{8}") ? text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6) : text;
    }

    /** The text of each child element of the root. */
    private static Map<String, String> fields(String xml) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (xml == null || xml.isEmpty()) {
            return map;
        }
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                map.put(node.getNodeName(), node.getTextContent().trim());
            }
        }
        return map;
    }

    private static String string(JsonObject obj, String key) {
        String value = StandInServer.string(obj, key);
        return value == null ? "" : value;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An element, left out when the value is empty (the app's parsers need text in each). */
    private static String element(String tag, String value) {
        return empty(value) ? "" : "<" + tag + ">" + StandInServer.escape(value) + "</" + tag + ">";
    }

    private static String ok(String desc, String body) {
        return "<root><result>success</result><desc>" + StandInServer.escape(desc) + "</desc>" + body + "</root>";
    }

    private static String fail(String desc, String... body) {
        return "<root><result>fail</result><desc>" + StandInServer.escape(desc) + "</desc>" + String.join("", body) + "</root>";
    }
}
