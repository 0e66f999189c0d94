// Part of the stand-in for the app's own server: family-doctor services: contracts, patients, orders, plans, messages.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Families (householder and members), the doctors' contracts with them (status 1 applied, 2 waiting for the doctor,
 * 3 doctor confirmed, 4 signed, 5 withdrawn, 6 expired), service plans, and the notifications doctors send. A doctor
 * sees the families that have a contract with him (the contract's "doctor" is his username).
 */
public class FamilyApi {
    static final int PER_PAGE = 5;
    /** The server's state, seeded from seed/family.json; tests read and restore it. */
    public static List<JsonObject> families;
    public static List<JsonObject> contracts;
    public static List<JsonObject> plans;
    public static final List<JsonObject> notifications = new ArrayList<>();

    static void register(StubServer s) {
        JsonObject seed = Store.seed("family");
        families = Store.list(seed, "families");
        contracts = Store.list(seed, "contracts");
        plans = Store.list(seed, "plans");

        s.route("family/sign-list", req -> {
            Store.User u = req.user();
            if (u == null) {
                return expired();
            }
            String type = req.param("type", "0");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : contractsOf(u)) {
                int status = c.get("status").getAsInt();
                if (type.equals("0") || type.equals("1") && status == 4 || type.equals("2") && status == 6
                        || type.equals("3") && status <= 3) {
                    out.add(contractRow(c));
                }
            }
            return page(out, req.intParam("page", 1), PER_PAGE);
        });
        s.route("family/contract-progress", req -> {
            Store.User u = req.user();
            if (u == null) {
                return expired();
            }
            JsonObject c = contractOf(u, req.param("contract_id"));
            return c == null ? fail(422, "合约不存在") : ok(contractRow(c));
        });
        s.route("family/ensure-contract", req -> {
            Store.User u = req.user();
            if (u == null) {
                return expired();
            }
            synchronized (FamilyApi.class) {
                JsonObject c = contractOf(u, req.param("contract_id"));
                if (c == null || c.get("status").getAsInt() != 2) {
                    return fail(422, "该合约不在待确认状态");
                }
                c.addProperty("status", 3);
                c.addProperty("doctor_confirm_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            }
            JsonObject o = ok(null);
            o.addProperty("message", "确认成功");
            return o;
        });
        s.route("family/patient-info", req -> {
            Store.User u = req.user();
            if (u == null) {
                return expired();
            }
            JsonObject f = familyOfHouseholder(u, req.param("householder_user_id"));
            if (f == null) {
                return fail(422, "没有这位患者");
            }
            JsonObject data = new JsonObject();
            data.addProperty("avatar", f.get("head_url").getAsString());
            data.addProperty("name", f.get("householder_name").getAsString());
            for (String key : new String[]{"province", "city", "region", "address"}) {
                data.add(key, f.get(key));
            }
            data.add("member_list", f.get("members"));
            return ok(data);
        });
        s.route("family/send-notification", req -> {
            Store.User u = req.user();
            if (u == null) {
                return expired();
            }
            String to = req.param("user_id");
            String content = req.param("content", "");
            JsonObject f = familyOfHouseholder(u, to);
            if (f == null || !signed(u, f)) {
                return fail(422, "未签约的家庭不能发送通知");
            }
            if (content.trim().isEmpty()) {
                return fail(422, "发送内容不能为空");
            }
            JsonObject n = new JsonObject();
            n.addProperty("from", u.username);
            n.addProperty("user_id", to);
            n.addProperty("content", content);
            synchronized (FamilyApi.class) {
                notifications.add(n);
            }
            JsonObject o = ok(null);
            o.addProperty("message", "发送成功");
            return o;
        });
        s.route("family/sign-each-family", req -> {
            Store.User u = req.user();
            if (u == null) {
                return expired();
            }
            JsonObject f = family(req.param("family_id"));
            return f == null || !ofDoctor(u, f) ? fail(422, "没有这个家庭") : ok(f.get("members"));
        });
        s.route("family/service-plan", req -> {
            Store.User u = req.user();
            if (u == null) {
                return expired();
            }
            String status = req.param("status", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : plans) {
                JsonObject f = family(p.get("family_id").getAsString());
                if (ofDoctor(u, f) && (status.isEmpty() || status.equals(p.get("status").getAsString()))) {
                    out.add(planRow(p, f));
                }
            }
            return page(out, req.intParam("page", 1), PER_PAGE);
        });
    }

    private static JsonObject expired() {
        return fail(403, "登录已过期,请重新登录");
    }

    private static synchronized List<JsonObject> contractsOf(Store.User doctor) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : contracts) {
            if (doctor.username.equals(c.get("doctor").getAsString())) {
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject contractOf(Store.User doctor, String contractId) {
        for (JsonObject c : contractsOf(doctor)) {
            if (c.get("contract_id").getAsString().equals(contractId)) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject family(String familyId) {
        for (JsonObject f : families) {
            if (f.get("family_id").getAsString().equals(familyId)) {
                return f;
            }
        }
        return null;
    }

    private static JsonObject familyOfHouseholder(Store.User doctor, String householderUserId) {
        for (JsonObject f : families) {
            if (f.get("householder_user_id").getAsString().equals(householderUserId) && ofDoctor(doctor, f)) {
                return f;
            }
        }
        return null;
    }

    private static boolean ofDoctor(Store.User doctor, JsonObject family) {
        return family != null && !contractsWith(doctor, family, 0).isEmpty();
    }

    private static boolean signed(Store.User doctor, JsonObject family) {
        return !contractsWith(doctor, family, 4).isEmpty();
    }

    /** The doctor's contracts with the family, of the given status (0: any). */
    private static List<JsonObject> contractsWith(Store.User doctor, JsonObject family, int status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : contractsOf(doctor)) {
            if (c.get("family_id").equals(family.get("family_id"))
                    && (status == 0 || c.get("status").getAsInt() == status)) {
                out.add(c);
            }
        }
        return out;
    }

    /** A contract as the lists and the progress page read it, with its family. */
    private static synchronized JsonObject contractRow(JsonObject c) {
        JsonObject row = c.deepCopy();
        row.remove("doctor");
        JsonObject f = family(c.get("family_id").getAsString()).deepCopy();
        f.addProperty("member_count", f.getAsJsonArray("members").size());
        f.remove("members");
        row.add("family_info", f);
        return row;
    }

    private static JsonObject planRow(JsonObject p, JsonObject f) {
        JsonObject row = new JsonObject();
        row.add("plan_num", p.get("plan_num"));
        row.add("content", p.get("content"));
        row.add("status", p.get("status"));
        JsonObject householder = new JsonObject();
        householder.add("avatar", f.get("head_url"));
        row.add("householder_info", householder);
        JsonObject patient = new JsonObject();
        for (String key : new String[]{"name", "mobile", "updatedAt"}) {
            patient.add(key, p.get(key));
        }
        row.add("patient_info", patient);
        return row;
    }
}
