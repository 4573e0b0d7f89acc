package com.valdavel.doctorQH.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The stand-in server's calls for orders and payment. The orders are the ones booking's T_01011
 * stores in server.list("orders") (see BookingModule: order_no, state "0" unpaid, "1" confirmed,
 * "2" cancelled, "3" refunded, pay_mode, pay_name, pay_fee, user_phone of the token owner...).
 * data.json's "order" section holds the payment hints, refund reasons and the channels' merchant
 * ids. The stand-in can't see the pay channels (they are billing stand-ins in the app): a confirm
 * (T_02031) marks the order confirmed. The hospitals' unpaid outpatient items (data.json report
 * "payments": order_number, fee, state "0" unpaid, "1" paid) are paid through the same calls; their
 * T_02030 reply serves every channel, as the item names none. S_02010 lists the token owner's
 * orders as {order_number, order_state, hos_code, hos_name, dept_name, doctor_name, identy_id, user_name,
 * treat_date, treat_time, pay_mode, pay_name, pay_fee}.
 */
public class OrderModule implements StandInServer.Module {

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        // 订单列表: the logged-in user's orders, newest first
        server.web("S_02010", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return StandInServer.fail("请先登录");
            }
            String phone = StandInServer.string(user, "user_phone");
            JsonArray list = new JsonArray();
            synchronized (server) {
                JsonArray orders = server.list("orders");
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JsonObject order = orders.get(i).getAsJsonObject();
                    if (phone != null && phone.equals(StandInServer.string(order, "user_phone"))) {
                        list.add(summary(order));
                    }
                }
            }
            return StandInServer.ok(list);
        });
        // 订单可支付检测
        server.web("S_02011", req -> {
            JsonObject order = order(req);
            if (order == null) {
                return StandInServer.fail("订单不存在");
            }
            return "0".equals(state(order)) ? StandInServer.ok(summary(order)) : StandInServer.fail("订单已支付或已取消，不能支付");
        });
        // 支付提示信息, by business type
        server.web("S_06039", req -> {
            String bsType = StandInServer.string(req, "bs_type");
            JsonElement hint = bsType == null ? null : section().getAsJsonObject("pay_hints").get(bsType);
            if (hint == null) {
                return StandInServer.fail("无支付提示");
            }
            JsonObject reply = StandInServer.ok(null);
            reply.addProperty("message", hint.getAsString());
            return reply;
        });
        // 支付信息, for the order's pay mode
        server.web("T_02030", req -> {
            JsonObject order = order(req);
            if (order == null || !"0".equals(state(order))) {
                return StandInServer.fail(order == null ? "订单不存在" : "订单已支付或已取消");
            }
            String orderNumber = number(order);
            String payMode = StandInServer.string(order, "pay_mode");  // null for an outpatient item
            String fee = String.format("%.2f", fee(order));
            JsonObject data = new JsonObject();
            JsonObject infos = new JsonObject();
            if (payMode == null || "21".equals(payMode)) {
                JsonObject weixin = section().getAsJsonObject("weixin");
                infos.addProperty("appId", StandInServer.string(weixin, "appId"));
                infos.addProperty("partnerId", StandInServer.string(weixin, "partnerId"));
                // The prepay id is made here from the order number, whereas in WeChat Pay the
                // prepay id is issued by WeChat's own order call and cannot be derived from the
                // merchant's order number.
                infos.addProperty("prepayId", "wx" + orderNumber);
                infos.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
                infos.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                infos.addProperty("packageValue", "Sign=WXPay");
                // The sign here is an MD5 of the info object's JSON text with the fee appended,
                // whereas WeChat Pay's app sign is an MD5 or HMAC over the key=value fields in
                // sorted order joined with the merchant key.
                infos.addProperty("sign", sign(infos.toString() + fee));
            }
            if (payMode == null || "ST".equals(payMode)) {
                String content = "app_id=" + StandInServer.string(section().getAsJsonObject("alipay"), "app_id")
                        + "&out_trade_no=" + orderNumber + "&total_amount=" + fee;
                // The string here carries only app_id, out_trade_no and total_amount and is signed
                // with MD5, whereas Alipay's app order string also carries method, charset,
                // sign_type, timestamp and biz_content, and is signed with the app's RSA key.
                data.addProperty("pay_info", content + "&sign=" + sign(content));
            }
            if (payMode == null || "08".equals(payMode)) {
                infos.addProperty("tn", orderNumber + System.currentTimeMillis());
            }
            if (infos.size() > 0) {
                data.add("pay_infos", infos);
            }
            return data.size() == 0 ? StandInServer.fail("该支付方式无需获取支付信息") : StandInServer.ok(data);
        });
        // 确认支付: marks the order confirmed
        server.web("T_02031", req -> {
            JsonObject order = order(req);
            if (order == null || !"0".equals(state(order))) {
                return StandInServer.fail(order == null ? "订单不存在" : "订单已支付或已取消");
            }
            if (StandInServer.string(req, "pay_mode") != null) {
                order.addProperty("pay_mode", StandInServer.string(req, "pay_mode"));
            }
            order.addProperty("state", "1");
            JsonObject data = new JsonObject();
            data.addProperty("order_number", number(order));
            JsonObject reply = StandInServer.ok(data);
            reply.addProperty("message", "01".equals(StandInServer.string(order, "pay_mode")) ? "预约成功，请按时到医院窗口取号" : "支付成功");
            return reply;
        });
        // 取消订单: unpaid ones, and confirmed ones with nothing paid online
        server.web("T_02021", req -> {
            JsonObject order = order(req);
            if (order == null || !("0".equals(state(order)) || "1".equals(state(order)) && (onSite(order) || fee(order) <= 0))) {
                return StandInServer.fail(order == null ? "订单不存在" : "该订单不能取消");
            }
            order.addProperty("state", "2");
            return withMessage(StandInServer.ok(null), "订单已取消");
        });
        // 可退款原因: confirmed orders paid online
        server.web("S_02016", req -> {
            JsonObject order = order(req);
            if (order == null || !refundable(order)) {
                return StandInServer.fail(order == null ? "订单不存在" : "该订单不能退款");
            }
            return StandInServer.ok(section().getAsJsonArray("refund_reasons"));
        });
        // 订单退款
        server.web("T_02080", req -> {
            JsonObject order = order(req);
            if (order == null || !refundable(order)) {
                return StandInServer.fail(order == null ? "订单不存在" : "该订单不能退款");
            }
            order.addProperty("state", "3");
            order.addProperty("refund_reason", StandInServer.string(req, "reason"));
            return withMessage(StandInServer.ok(null), "退款申请成功");
        });
    }

    private JsonObject section() {
        return server.section("order");
    }

    private static JsonObject withMessage(JsonObject reply, String message) {
        reply.addProperty("message", message);
        return reply;
    }

    /** The stored order, or else the outpatient item, that the request's order_number names, or null. */
    private JsonObject order(JsonObject req) {
        String number = StandInServer.string(req, "order_number");
        synchronized (server) {
            for (JsonElement e : server.list("orders")) {
                if (number != null && number.equals(number(e.getAsJsonObject()))) {
                    return e.getAsJsonObject();
                }
            }
            for (JsonElement e : server.section("report").getAsJsonArray("payments")) {
                if (number != null && number.equals(number(e.getAsJsonObject()))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String number(JsonObject order) {
        return StandInServer.string(order, order.has("order_no") ? "order_no" : "order_number");
    }

    private static String state(JsonObject order) {
        return StandInServer.string(order, "state");
    }

    private static boolean onSite(JsonObject order) {
        return "01".equals(StandInServer.string(order, "pay_mode"));
    }

    private static boolean refundable(JsonObject order) {
        return "1".equals(state(order)) && !onSite(order) && fee(order) > 0;
    }

    /** What the patient pays: the doctor's fee less the deductions, or the outpatient item's fee. */
    private static double fee(JsonObject order) {
        return order.get(order.has("pay_fee") ? "pay_fee" : "fee").getAsDouble();
    }

    private JsonObject summary(JsonObject order) {
        JsonObject item = new JsonObject();
        item.addProperty("order_number", number(order));
        item.addProperty("order_state", state(order));
        for (String name : new String[]{"hos_code", "hos_name", "dept_name", "doctor_name", "identy_id", "user_name",
                "treat_date", "treat_time", "pay_mode", "pay_name"}) {
            item.addProperty(name, StandInServer.string(order, name));
        }
        item.addProperty("pay_fee", fee(order));
        return item;
    }

    private static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
