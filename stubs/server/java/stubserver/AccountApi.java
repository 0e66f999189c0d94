// Part of the stand-in for the app's own server: accounts, login, verification codes and passwords.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import com.google.gson.JsonObject;

class AccountApi {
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
            if (!pwd.equals(req.param("password_confirmation")) || !pwd.matches("^[0-9a-zA-Z_]{6,}$")) {
                return fail(422, "新密码不符合要求");
            }
            u.password = pwd;
            return ok(null);
        });
    }

}
