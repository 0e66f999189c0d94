package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

public class GoodDoctorTest extends AppTestBase {
    private JsonObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request req = new Request.Builder().url(server.baseUrl() + path).post(body.build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return StubServer.GSON.fromJson(r.body().string(), JsonObject.class);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void submitsAndChangesAnApplication() throws Exception {
        if (server.store.byName("13900000601") == null) {
            server.store.addUser("13900000601", "apply601");
        }
        String token = logIn("13900000601", "apply601");
        String[] extras = {"userId", "u601", "name", "陈医生", "phone", "13900000601", "province", "河北", "city", "保定",
                "part", "清苑区", "organization", "东闾乡卫生院", "story", "坚持上门随访", "avatar", "avatar-601",
                "avatarUrl", "", "body1", "body1-601", "body1Url", "", "playId", "0", "sex", "0"};
        Intent intent = new Intent(app, GoodDoctorPreviewActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        GoodDoctorPreviewActivity a = Robolectric.buildActivity(GoodDoctorPreviewActivity.class, intent).setup().get();
        assertEquals("陈医生", text(a, R.id.tv_doctor_show_name));
        assertEquals("东闾乡卫生院", text(a, R.id.tv_doctor_show_hospital));
        tap(a, R.id.tv_tijiao_apply);
        waitForToast("成功");
        JsonObject held = post("good-doctor/activity-checked", "token", token).getAsJsonObject("data");
        assertEquals("坚持上门随访", held.get("content").getAsString());
        assertEquals("avatar-601", held.get("avatar_id").getAsString());
        assertEquals("u601", held.get("user_id").getAsString());

        intent.putExtra("playId", held.get("_id").getAsString()).putExtra("story", "十年如一日坚持上门随访");
        GoodDoctorPreviewActivity b = Robolectric.buildActivity(GoodDoctorPreviewActivity.class, intent).setup().get();
        ShadowToast.reset();
        tap(b, R.id.tv_tijiao_apply);
        waitForToast("成功");
        assertEquals("十年如一日坚持上门随访", post("good-doctor/activity-checked", "token", token).getAsJsonObject("data").get("content").getAsString());
        tap(b, R.id.tv_xiugai_apply);
        assertTrue(b.isFinishing());
    }
}
