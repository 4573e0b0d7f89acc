// Stand-in for the hospital back end's booking calls (that server can't be had); see the class comment.
package com.valdavel.doctorQH.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import static com.valdavel.doctorQH.standin.StandInServer.fail;
import static com.valdavel.doctorQH.standin.StandInServer.ok;
import static com.valdavel.doctorQH.standin.StandInServer.string;

/**
 * The stand-in server's calls for hospitals, departments, doctors, schedules, appointments and visit
 * cards. Data: data.json "booking" (per hospital, by hos_code, under "hospitals"); the hospitals
 * themselves are data.json core.hospitals.
 * <ul>
 * <li>S_00109 provinces with their cities: {provice, citys: [{city, city_code}]}.</li>
 * <li>S_00101 the hospitals of city_code: {hos_code, hos_name, hos_level, logo_url}.</li>
 * <li>S_00102 the 院区 (branches) open for booking when isRegiste is "1": {area_code, area, address}.</li>
 * <li>S_00103 the departments of hos_code: {dept_code, dept_name, intro}.</li>
 * <li>S_00104 the doctors of hos_code: by dept_code and treat_date (on duty that day), by doctor_name
 * (part of the name), or with history "1" those of the token owner's orders:
 * {doctor_code, doctor_name, doctor_zc, dept_code, dept_name}.</li>
 * <li>S_00105 the next seven days (from tomorrow) of hos_code: {treat_date, s_state} ("1" while a slot
 * is free that day).</li>
 * <li>S_00106 the slots of doctor_code (all seven days, or treat_date): {treat_date, treat_time (HH:mm),
 * treat_time_show, treat_num, treat_bc, treat_bc_name, position, treat_free, s_state ("1" free)}.
 * Each doctor has a weekly duty (ISO weekdays, a 班次 and its start times, slot_minutes each); a
 * slot is taken while an order holds it.</li>
 * <li>S_00107 the hospital's information; S_00108 its introduction items {title, content, type}.</li>
 * <li>S_00013 pay methods {pay_code, pay_name}, with bs_type 55 the online ones; S_02015 the
 * deductions from doctor_code's fee: {ss_pay, free_amt, remark, free_list: [{name, value}]}.</li>
 * <li>T_01011 books a free slot for the token owner and replies {order_number1, fee1 (the doctor's
 * fee), fee2 (0)}.</li>
 * <li>S_07020 the visit cards bound to identy_id at hos_code; S_07021 the phones the hospital holds
 * for card_no (its owner must be identy_id); T_06042 binds it once s_phone is one of them.
 * Bindings: list "cards" {hos_code, identy_id, card_no, card_type_code, card_type, name, user_phone}.</li>
 * </ul>
 * Orders (list "orders", read and updated by OrderModule), one object per T_01011: the request's
 * fields (phone, treat_date, agent_identy_id, hos_code, user_name, identy_id, treat_time, treat_bc,
 * dept_code, doctor_code, treat_num, pay_mode, pay_channel, version, and when sent treat_card_no,
 * card_type_code, ss_pay; not the token), plus order_no, user_phone and identyId (the token owner),
 * order_type "10", hos_name, dept_name, doctor_name, treat_bc_name, treat_time_show, pay_name,
 * fee (the doctor's fee), pay_fee (fee less the deductions), create_time (yyyy-MM-dd HH:mm:ss) and
 * state: "0" 待支付, "1" 已确认, "2" 已取消, "3" 已退款. An order in state "2" or "3" frees its slot.
 */
public class BookingModule implements StandInServer.Module {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private final AtomicInteger orderSeq = new AtomicInteger();
    private StandInServer server;
    private JsonObject booking;

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        this.booking = server.section("booking");

        server.web("S_00109", req -> ok(booking.get("provinces")));

        server.web("S_00101", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.section("core").getAsJsonArray("hospitals")) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("city_code").getAsString().equals(string(req, "city_code"))) {
                    list.add(h);
                }
            }
            return ok(list);
        });

        server.web("S_00102", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : booking.getAsJsonArray("branches")) {
                if (!"1".equals(string(req, "isRegiste")) || "1".equals(string(e.getAsJsonObject(), "isRegiste"))) {
                    list.add(e);
                }
            }
            return ok(list);
        });

        server.web("S_00103", req -> ok(hospital(req).getAsJsonArray("departments")));

        server.web("S_00104", req -> {
            JsonObject user = server.user(req);
            String name = string(req, "doctor_name");
            String dept = string(req, "dept_code");
            String date = string(req, "treat_date");
            boolean history = "1".equals(string(req, "history"));
            if (history && user == null) {
                return fail("登录已失效，请重新登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : hospital(req).getAsJsonArray("doctors")) {
                JsonObject d = e.getAsJsonObject();
                String code = string(d, "doctor_code");
                if (dept != null && !dept.equals(string(d, "dept_code"))
                        || date != null && slots(req, d, date).size() == 0
                        || name != null && !string(d, "doctor_name").contains(name)
                        || history && !booked(user, string(req, "hos_code"), code)) {
                    continue;
                }
                JsonObject doctor = new JsonObject();
                for (String key : new String[]{"doctor_code", "doctor_name", "doctor_zc", "dept_code"}) {
                    doctor.add(key, d.get(key));
                }
                doctor.addProperty("dept_name", deptName(req, string(d, "dept_code")));
                list.add(doctor);
            }
            return ok(list);
        });

        server.web("S_00105", req -> {
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 7; i++) {
                String date = LocalDate.now().plusDays(i).toString();
                boolean free = false;
                for (JsonElement e : hospital(req).getAsJsonArray("doctors")) {
                    for (JsonElement s : slots(req, e.getAsJsonObject(), date)) {
                        free |= "1".equals(string(s.getAsJsonObject(), "s_state"));
                    }
                }
                JsonObject day = new JsonObject();
                day.addProperty("treat_date", date);
                day.addProperty("s_state", free ? "1" : "0");
                list.add(day);
            }
            return ok(list);
        });

        server.web("S_00106", req -> {
            JsonObject d = doctor(req);
            if (d == null) {
                return fail("医生不存在");
            }
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 7; i++) {
                String date = LocalDate.now().plusDays(i).toString();
                if (string(req, "treat_date") == null || date.equals(string(req, "treat_date"))) {
                    list.addAll(slots(req, d, date));
                }
            }
            return ok(list);
        });

        server.web("S_00107", req -> {
            JsonObject info = core(string(req, "hos_code"));
            if (info == null) {
                return fail("医院不存在");
            }
            info = info.deepCopy();
            for (String key : new String[]{"phone", "traffic", "intro"}) {
                info.add(key, hospital(req).get(key));
            }
            return ok(info);
        });

        server.web("S_00108", req -> ok(hospital(req).getAsJsonArray("items")));

        server.web("S_00013", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : booking.getAsJsonArray("pay_methods")) {
                // an outpatient item (bs_type 55) is paid online: its pay has no on-site step
                if (!("55".equals(string(req, "bs_type")) && "01".equals(string(e.getAsJsonObject(), "pay_code")))) {
                    list.add(e);
                }
            }
            return ok(list);
        });

        server.web("S_02015", req -> {
            JsonObject d = doctor(req);
            if (d == null) {
                return fail("医生不存在");
            }
            return ok(deductions(req, fee(d)));
        });

        server.web("T_01011", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return fail("登录已失效，请重新登录");
            }
            JsonObject d = doctor(req);
            if (d == null) {
                return fail("医生不存在");
            }
            synchronized (server) {
                JsonObject slot = null;
                for (JsonElement s : slots(req, d, string(req, "treat_date"))) {
                    JsonObject o = s.getAsJsonObject();
                    if (o.get("treat_time").getAsString().equals(string(req, "treat_time"))
                            && o.get("treat_bc").getAsString().equals(string(req, "treat_bc"))) {
                        slot = o;
                    }
                }
                if (slot == null) {
                    return fail("该时段没有号源");
                }
                if (!"1".equals(string(slot, "s_state"))) {
                    return fail("该号源已被预约，请重新选择");
                }
                double fee = fee(d);
                JsonObject deductions = deductions(req, fee);
                JsonObject order = req.deepCopy();
                order.remove("token");
                String orderNo = "GH" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                        + String.format("%04d", orderSeq.incrementAndGet());
                order.addProperty("order_no", orderNo);
                order.addProperty("user_phone", string(user, "user_phone"));
                order.addProperty("identyId", string(user, "identyId"));
                order.addProperty("order_type", "10");
                order.addProperty("hos_name", string(core(string(req, "hos_code")), "hos_name"));
                order.addProperty("dept_name", deptName(req, string(d, "dept_code")));
                order.addProperty("doctor_name", string(d, "doctor_name"));
                order.add("treat_bc_name", slot.get("treat_bc_name"));
                order.add("treat_time_show", slot.get("treat_time_show"));
                order.addProperty("pay_name", payName(string(req, "pay_mode")));
                order.addProperty("fee", fee);
                order.addProperty("pay_fee", round(fee - deductions.get("ss_pay").getAsDouble() - deductions.get("free_amt").getAsDouble()));
                order.addProperty("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                order.addProperty("state", "0");
                server.list("orders").add(order);

                JsonObject data = new JsonObject();
                data.addProperty("order_number1", orderNo);
                data.addProperty("fee1", fee);
                data.addProperty("fee2", 0);
                return ok(data);
            }
        });

        server.web("S_07020", req -> {
            if (server.user(req) == null) {
                return fail("登录已失效，请重新登录");
            }
            JsonArray list = new JsonArray();
            synchronized (server) {
                for (JsonElement e : server.list("cards")) {
                    JsonObject c = e.getAsJsonObject();
                    if (string(c, "hos_code").equals(string(req, "hos_code")) && string(c, "identy_id").equals(string(req, "identy_id"))) {
                        list.add(c);
                    }
                }
            }
            return ok(list);
        });

        server.web("S_07021", req -> {
            JsonObject card = card(req);
            if (card == null) {
                return fail("该医院没有此就诊卡");
            }
            if (!card.get("identy_id").getAsString().equals(string(req, "identy_id"))) {
                return fail("就诊卡与您的身份证号不符");
            }
            JsonArray list = new JsonArray();
            for (JsonElement phone : card.getAsJsonArray("phones")) {
                JsonObject p = new JsonObject();
                p.add("phone", phone);
                list.add(p);
            }
            return ok(list);
        });

        server.web("T_06042", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return fail("登录已失效，请重新登录");
            }
            JsonObject card = card(req);
            if (card == null || !card.get("identy_id").getAsString().equals(string(req, "identy_id"))) {
                return fail("该医院没有此就诊卡");
            }
            boolean phoneOk = false;
            for (JsonElement phone : card.getAsJsonArray("phones")) {
                phoneOk |= phone.getAsString().equals(string(req, "s_phone"));
            }
            if (!phoneOk) {
                return fail("手机号不是就诊卡预留的号码");
            }
            synchronized (server) {
                for (JsonElement e : server.list("cards")) {
                    JsonObject c = e.getAsJsonObject();
                    if (string(c, "hos_code").equals(string(req, "hos_code")) && string(c, "card_no").equals(string(req, "card_no"))) {
                        return fail("该就诊卡已绑定");
                    }
                }
                JsonObject binding = new JsonObject();
                binding.addProperty("hos_code", string(req, "hos_code"));
                binding.addProperty("identy_id", string(req, "identy_id"));
                for (String key : new String[]{"card_no", "card_type_code", "card_type", "name"}) {
                    binding.add(key, card.get(key));
                }
                binding.addProperty("user_phone", string(user, "user_phone"));
                server.list("cards").add(binding);
            }
            JsonObject reply = ok(null);
            reply.addProperty("message", "绑定成功");
            return reply;
        });
    }

    /** The booking data of the request's hos_code (empty lists for a hospital with none). */
    private JsonObject hospital(JsonObject req) {
        JsonObject all = booking.getAsJsonObject("hospitals");
        String code = string(req, "hos_code");
        if (code != null && all.has(code)) {
            return all.getAsJsonObject(code);
        }
        JsonObject none = new JsonObject();
        for (String key : new String[]{"departments", "doctors", "items", "cards"}) {
            none.add(key, new JsonArray());
        }
        return none;
    }

    private JsonObject core(String hosCode) {
        for (JsonElement e : server.section("core").getAsJsonArray("hospitals")) {
            if (e.getAsJsonObject().get("hos_code").getAsString().equals(hosCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject doctor(JsonObject req) {
        for (JsonElement e : hospital(req).getAsJsonArray("doctors")) {
            if (e.getAsJsonObject().get("doctor_code").getAsString().equals(string(req, "doctor_code"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject card(JsonObject req) {
        for (JsonElement e : hospital(req).getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("card_no").getAsString().equals(string(req, "card_no"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String deptName(JsonObject req, String deptCode) {
        for (JsonElement e : hospital(req).getAsJsonArray("departments")) {
            if (e.getAsJsonObject().get("dept_code").getAsString().equals(deptCode)) {
                return string(e.getAsJsonObject(), "dept_name");
            }
        }
        return null;
    }

    private String payName(String payCode) {
        for (JsonElement e : booking.getAsJsonArray("pay_methods")) {
            if (e.getAsJsonObject().get("pay_code").getAsString().equals(payCode)) {
                return string(e.getAsJsonObject(), "pay_name");
            }
        }
        return null;
    }

    private static double fee(JsonObject doctor) {
        return doctor.get("fee").getAsDouble();
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** The hospital's deductions from a fee: 医保 pays ss_rate of it, and the free items their values. */
    private JsonObject deductions(JsonObject req, double fee) {
        JsonObject rule = hospital(req).getAsJsonObject("deductions");
        JsonObject data = new JsonObject();
        double free = 0;
        JsonArray items = new JsonArray();
        if (rule != null) {
            for (JsonElement e : rule.getAsJsonArray("free_list")) {
                free += Double.parseDouble(string(e.getAsJsonObject(), "value"));
                items.add(e);
            }
        }
        data.addProperty("ss_pay", String.valueOf(rule == null ? 0 : round(fee * rule.get("ss_rate").getAsDouble())));
        data.addProperty("free_amt", String.valueOf(round(free)));
        data.addProperty("remark", rule == null ? null : string(rule, "remark"));
        data.add("free_list", items);
        return data;
    }

    /** Whether the user holds an order with the doctor. */
    private boolean booked(JsonObject user, String hosCode, String doctorCode) {
        synchronized (server) {
            for (JsonElement e : server.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (string(user, "user_phone").equals(string(o, "user_phone")) && hosCode.equals(string(o, "hos_code"))
                        && doctorCode.equals(string(o, "doctor_code"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The doctor's slots on one date from the weekly duty; s_state "0" where an order holds one. */
    private JsonArray slots(JsonObject req, JsonObject doctor, String date) {
        JsonArray list = new JsonArray();
        if (date == null) {
            return list;
        }
        int weekday = LocalDate.parse(date).getDayOfWeek().getValue();
        int minutes = booking.get("slot_minutes").getAsInt();
        for (JsonElement e : doctor.getAsJsonArray("duty")) {
            JsonObject duty = e.getAsJsonObject();
            boolean onDuty = false;
            for (JsonElement w : duty.getAsJsonArray("weeks")) {
                onDuty |= w.getAsInt() == weekday;
            }
            if (!onDuty) {
                continue;
            }
            JsonArray times = duty.getAsJsonArray("times");
            for (int i = 0; i < times.size(); i++) {
                String time = times.get(i).getAsString();
                JsonObject slot = new JsonObject();
                slot.addProperty("doctor_code", string(doctor, "doctor_code"));
                slot.addProperty("treat_date", date);
                slot.addProperty("treat_time", time);
                slot.addProperty("treat_time_show", time + "-" + LocalTime.parse(time, TIME).plusMinutes(minutes).format(TIME));
                slot.addProperty("treat_num", i + 1);
                slot.add("treat_bc", duty.get("treat_bc"));
                slot.add("treat_bc_name", duty.get("treat_bc_name"));
                slot.add("position", duty.get("position"));
                slot.addProperty("treat_free", fee(doctor));
                slot.addProperty("s_state", taken(string(req, "hos_code"), string(doctor, "doctor_code"), date, time) ? "0" : "1");
                list.add(slot);
            }
        }
        return list;
    }

    private boolean taken(String hosCode, String doctorCode, String date, String time) {
        synchronized (server) {
            for (JsonElement e : server.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (hosCode.equals(string(o, "hos_code")) && doctorCode.equals(string(o, "doctor_code"))
                        && date.equals(string(o, "treat_date")) && time.equals(string(o, "treat_time"))
                        && !"2".equals(string(o, "state")) && !"3".equals(string(o, "state"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
