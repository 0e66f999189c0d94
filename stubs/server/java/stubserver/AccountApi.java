// Part of the stand-in for the app's own server: accounts, login, registration, verification codes and passwords.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonObject;

class AccountApi {
    /** The profile a registration writes (REGISTER_INFO_TWO); fields not sent stay empty. */
    private static final String[] PROFILE = {"realname", "identity", "sex", "province", "city", "region", "hospital",
            "address", "unit_type", "community", "village", "countryside", "doctor_title"};
    private static final String PASSWORD = "^[0-9a-zA-Z_]{6,}$";

    static void register(StubServer s) {
        Store st = s.store;
        s.route("auth/login", req -> {
            Store.User u = st.byName(req.param("username", ""));
            if (u == null) {
                return fail(404, "用户不存在");
            }
            if (!u.password.equals(req.param("password"))) {
                return fail(401, "手机号或密码错误");
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", st.login(u));
            return ok(data);
        });
        s.route("user/modify-password", req -> {
            Store.User u = req.user();
            if (u == null) {
                return fail(403, "登录已过期");
            }
            if (!u.password.equals(req.param("old_password"))) {
                return fail(401, "原密码错误");
            }
            String pwd = req.param("password", "");
            if (!pwd.equals(req.param("password_confirmation")) || !pwd.matches(PASSWORD)) {
                return fail(422, "新密码不符合要求");
            }
            u.password = pwd;
            return ok(null);
        });

        // Registration, step 1 after the code check (REVERIFY): the account with its password.
        s.route("auth/register", req -> {
            String phone = req.param("username", "");
            synchronized (st) {
                if (!st.verified.contains(phone)) {
                    return fail(403, "请先验证手机号");
                }
                if (st.byName(phone) != null) {
                    return fail(409, "该手机号已注册");
                }
                Object refused = refusePassword(req);
                if (refused != null) {
                    return refused;
                }
                st.addUser(phone, req.param("password"));
            }
            return ok(null);
        });
        // Registration, last step: identity and profile of the account just made; the phone's check is used up.
        s.route("auth/register-info", req -> {
            String phone = req.param("username", "");
            Store.User u = st.byName(phone);
            if (u == null || !st.verified.contains(phone)) {
                return fail(403, "请先验证手机号并设置密码");
            }
            if (req.param("realname", "").isEmpty() || req.param("identity", "").isEmpty()) {
                return fail(422, "姓名和身份不能为空");
            }
            JsonObject profile = new JsonObject();
            for (String f : PROFILE) {
                profile.addProperty(f, req.param(f, ""));
            }
            profile.add("userinfo", new JsonObject());
            u.profile = profile;
            st.verified.remove(phone);
            return ok(null);
        });
        // A forgotten password: a new one for a phone whose code was just checked.
        s.route("auth/forget-password", req -> {
            String phone = req.param("username", "");
            Store.User u = st.byName(phone);
            if (u == null) {
                return fail(404, "用户不存在");
            }
            if (!st.verified.contains(phone)) {
                return fail(403, "请先验证手机号");
            }
            Object refused = refusePassword(req);
            if (refused != null) {
                return refused;
            }
            u.password = req.param("password");
            st.verified.remove(phone);
            return ok(null);
        });
    }

    /** 401 unless password is letters, digits or underscores (6 or more) and matches its confirmation. */
    private static Object refusePassword(StubServer.Req req) {
        String pwd = req.param("password", "");
        if (!pwd.matches(PASSWORD) || !pwd.equals(req.param("password_confirmation"))) {
            return fail(401, "密码只能是字母、数字或下划线（至少6位），且两次一致");
        }
        return null;
    }
}
