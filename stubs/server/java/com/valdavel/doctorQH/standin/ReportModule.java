package com.valdavel.doctorQH.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.valdavel.doctorQH.standin.StandInServer.fail;
import static com.valdavel.doctorQH.standin.StandInServer.ok;
import static com.valdavel.doctorQH.standin.StandInServer.string;

/**
 * The stand-in server's calls for queries and reports. The hospitals' records are the "report"
 * section of data.json, each record naming its patient (identy_id) and hospital (hos_code);
 * "patients" is the hospitals' patient index (identy_id, name, sex).
 * <ul>
 * <li>S_05001 costs, S_05002 visit records, S_05003 daily list, S_05004 imaging records, S_05005
 * the latest exam report (with the patient's name and sex): a patient's records at one hospital,
 * for a logged-in user, or without login when user_name matches the patient index (未注册查询).</li>
 * <li>S_05010 check reports, S_05011 one report's detail, S_05012 its picture_url; S_05020 the
 * patient's unpaid items (state "0"; OrderModule pays them); S_05040 the logged-in user's exam
 * appointments. Login required.</li>
 * <li>S_05030 a hospital's waiting queues: wait_count = last_no - current_no.</li>
 * <li>S_05050 the satisfaction questions, each with the user's last score for the hospital;
 * S_05051 submits scores (1 to 5 for every question) and advice, kept in the list "satisfaction".</li>
 * </ul>
 */
public class ReportModule implements StandInServer.Module {

    private StandInServer server;
    private JsonObject report;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        this.report = server.section("report");
        patientRecords("S_05001", "costs");
        patientRecords("S_05002", "records");
        patientRecords("S_05003", "daily");
        patientRecords("S_05004", "media");

        server.web("S_05005", req -> {
            String denied = checkPatient(req);
            if (denied != null) {
                return fail(denied);
            }
            JsonObject latest = null;
            for (JsonObject exam : records("exams", req)) {
                if (latest == null || string(exam, "exam_date").compareTo(string(latest, "exam_date")) > 0) {
                    latest = exam;
                }
            }
            if (latest == null) {
                return ok(null);
            }
            JsonObject exam = latest.deepCopy();
            JsonObject patient = patient(string(req, "identy_id"));
            exam.addProperty("user_name", patient == null ? string(req, "user_name") : string(patient, "name"));
            exam.addProperty("sex", patient == null ? null : string(patient, "sex"));
            return ok(exam);
        });

        server.web("S_05010", req -> server.user(req) == null ? fail("请先登录") : ok(array(records("check_reports", req))));

        server.web("S_05011", req -> {
            JsonObject found = checkReport(req);
            if (found == null) {
                return fail(server.user(req) == null ? "请先登录" : "未找到该检查报告");
            }
            JsonObject detail = found.deepCopy();
            JsonObject patient = patient(string(req, "identy_id"));
            detail.addProperty("user_name", patient == null ? null : string(patient, "name"));
            return ok(detail);
        });

        server.web("S_05012", req -> {
            JsonObject found = checkReport(req);
            if (found == null || !Objects.equals(string(req, "picture_id"), string(found, "picture_id"))) {
                return fail(server.user(req) == null ? "请先登录" : "未找到检查图像");
            }
            JsonObject data = new JsonObject();
            data.addProperty("picture_url", string(found, "picture_url"));
            return ok(data);
        });

        server.web("S_05020", req -> {
            if (server.user(req) == null) {
                return fail("请先登录");
            }
            List<JsonObject> unpaid = new ArrayList<>();
            synchronized (server) {
                for (JsonObject item : records("payments", req)) {
                    if ("0".equals(string(item, "state"))) {
                        unpaid.add(item);
                    }
                }
            }
            return ok(array(unpaid));
        });

        server.web("S_05030", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : report.getAsJsonArray("waiting")) {
                JsonObject queue = e.getAsJsonObject();
                if (Objects.equals(string(queue, "hos_code"), string(req, "hos_code"))) {
                    JsonObject row = queue.deepCopy();
                    row.addProperty("wait_count", Math.max(0, queue.get("last_no").getAsInt() - queue.get("current_no").getAsInt()));
                    list.add(row);
                }
            }
            return ok(list);
        });

        server.web("S_05040", req -> {
            JsonObject user = server.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : report.getAsJsonArray("appointments")) {
                if (Objects.equals(string(e.getAsJsonObject(), "identy_id"), string(req, "identy_id"))) {
                    list.add(e);
                }
            }
            return ok(list);
        });

        server.web("S_05050", req -> {
            if (server.user(req) == null) {
                return fail("请先登录");
            }
            JsonObject last = lastSatisfaction(req);
            JsonArray list = new JsonArray();
            for (JsonElement e : report.getAsJsonArray("satisfaction_questions")) {
                JsonObject question = e.getAsJsonObject().deepCopy();
                question.addProperty("score", 0);
                if (last != null) {
                    for (JsonElement a : last.getAsJsonArray("answers")) {
                        if (string(a.getAsJsonObject(), "question_id").equals(string(question, "question_id"))) {
                            question.add("score", a.getAsJsonObject().get("score"));
                        }
                    }
                }
                list.add(question);
            }
            return ok(list);
        });

        server.web("S_05051", req -> {
            if (server.user(req) == null) {
                return fail("请先登录");
            }
            JsonArray answers = req.has("answers") ? req.getAsJsonArray("answers") : new JsonArray();
            for (JsonElement e : report.getAsJsonArray("satisfaction_questions")) {
                String id = string(e.getAsJsonObject(), "question_id");
                boolean scored = false;
                for (JsonElement a : answers) {
                    int score = a.getAsJsonObject().get("score").getAsInt();
                    scored |= id.equals(string(a.getAsJsonObject(), "question_id")) && score >= 1 && score <= 5;
                }
                if (!scored) {
                    return fail("请为每一项打分");
                }
            }
            JsonObject record = new JsonObject();
            record.addProperty("hos_code", string(req, "hos_code"));
            record.addProperty("identy_id", string(req, "identy_id"));
            record.add("answers", answers);
            record.addProperty("advice", string(req, "advice"));
            synchronized (server) {
                server.list("satisfaction").add(record);
            }
            return ok(null);
        });
    }

    /** A patient's records of one kind at the requested hospital, for S_05001 to S_05004. */
    private void patientRecords(String bsCode, final String kind) {
        server.web(bsCode, req -> {
            String denied = checkPatient(req);
            return denied != null ? fail(denied) : ok(array(records(kind, req)));
        });
    }

    /** Null when the caller is logged in or names the patient as the hospital knows them. */
    private String checkPatient(JsonObject req) {
        if (server.user(req) != null) {
            return null;
        }
        JsonObject patient = patient(string(req, "identy_id"));
        return patient != null && Objects.equals(string(patient, "name"), string(req, "user_name")) ? null : "姓名与身份证号不符";
    }

    private JsonObject patient(String identyId) {
        for (JsonElement e : report.getAsJsonArray("patients")) {
            if (Objects.equals(string(e.getAsJsonObject(), "identy_id"), identyId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject checkReport(JsonObject req) {
        if (server.user(req) == null) {
            return null;
        }
        for (JsonObject found : records("check_reports", req)) {
            if (Objects.equals(string(found, "exam_no"), string(req, "exam_no"))) {
                return found;
            }
        }
        return null;
    }

    /** The requested patient's records of one kind at the requested hospital. */
    private List<JsonObject> records(String kind, JsonObject req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : report.getAsJsonArray(kind)) {
            JsonObject record = e.getAsJsonObject();
            if (Objects.equals(string(record, "identy_id"), string(req, "identy_id"))
                    && Objects.equals(string(record, "hos_code"), string(req, "hos_code"))) {
                list.add(record);
            }
        }
        return list;
    }

    private JsonObject lastSatisfaction(JsonObject req) {
        JsonObject last = null;
        synchronized (server) {
            for (JsonElement e : server.list("satisfaction")) {
                JsonObject record = e.getAsJsonObject();
                if (Objects.equals(string(req, "hos_code"), string(record, "hos_code"))
                        && Objects.equals(string(req, "identy_id"), string(record, "identy_id"))) {
                    last = record;
                }
            }
        }
        return last;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }
}
