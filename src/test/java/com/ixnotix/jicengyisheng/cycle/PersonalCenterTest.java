/*
 * Shows the personal center of an account added for the test, which gets a copy of a seeded
 * doctor's profile. The test checks the profile fields and the feedback count, then checks that
 * each row opens its screen. Reading the replies in the feedback screen and resuming the center
 * must hide the count. The user is removed in finally because the store is shared.
 */
package com.ixnotix.jicengyisheng.cycle;

import static com.ixnotix.jicengyisheng.cycle.StartTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.FeedbackActivity;
import com.ixnotix.jicengyisheng.activity.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.Store;

/** Job 6: the personal center, for an account of its own (the seed gives it an unread reply to its feedback). */
public class PersonalCenterTest extends AppTestBase {

    @Test
    public void showsTheProfileAndOpensEachScreenItLinks() throws Exception {
        Store.User u = server.store.addUser("13800000003", "center_1");
        // deepCopy keeps the seeded doctor's profile unchanged when realname is set on this copy.
        u.profile = server.store.byName("13800000001").profile.deepCopy();
        u.profile.addProperty("realname", "赵医生");
        try {
            logIn("13800000003", "center_1");
            ActivityController<PersonalCenterActivity> c = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
            PersonalCenterActivity a = c.get();
            // The name and the count fill in asynchronously, so both are waited for before
            // reading.
            waitFor(() -> text(a, R.id.tv_pc_name).length() > 0 && a.findViewById(R.id.tv_pc_feedback_num).isShown());
            assertEquals("赵医生 13800000003 医生 海淀社区卫生服务中心 1", String.join(" ", text(a, R.id.tv_pc_name),
                    text(a, R.id.tv_pc_phone), text(a, R.id.tv_pc_identity), text(a, R.id.tv_pc_unit),
                    text(a, R.id.tv_pc_feedback_num)));
            int[] rows = {R.id.rl_pc_data, R.id.rl_pc_password, R.id.rl_pc_credit, R.id.rl_pc_video, R.id.rl_pc_feedback};
            String[] opens = {"EditDataActivity", "ModifyPasswordActivity", "CreditActivity", "MyVideoCenterActivity",
                    "FeedbackActivity"};
            for (int i = 0; i < rows.length; i++) {
                tap(a, rows[i]);
                // The greedy pattern deletes everything up to the last dot, leaving the activity's
                // simple name.
                assertEquals(opens[i], started(app).replaceAll(".*\\.", ""));
            }
            // reading the replies clears the count when the page shows again
            FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
            // Besides the two replies, the wait needs a log line under the "测试" tag containing
            // "\"read\"", so the resume below comes only after that line is logged.
            waitFor(() -> ((ListView) f.findViewById(R.id.lv_feedback)).getCount() == 2
                    && ShadowLog.getLogsForTag("测试").stream().anyMatch(l -> l.msg.contains("\"read\"")));
            // Pause and resume make the center reload the count, now zero, so its view is gone.
            c.pause().resume();
            waitFor(() -> a.findViewById(R.id.tv_pc_feedback_num).getVisibility() == View.GONE);
            c.destroy();
        } finally {
            server.store.users.remove(u);
        }
    }
}
