/*
 * Logs in a doctor account and drives the credit log's pull-to-refresh view with synthetic finger
 * drags. The first page holds 10 rows, a pull up adds 2, and a further pull up only toasts that
 * there is no more data. A pull down refreshes back to 10 rows. A failing credit-log path or an
 * expired token gives a network toast and keeps the rows, and a patient's empty log shows the
 * no-data view.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that the list fits and both pulls start at once. */
@Config(qualifiers = "w360dp-h1600dp")
public class CreditActivityTest extends AppTestBase {
    /** A finger drag of dy pixels on the pull-to-refresh view (positive: down, refresh; negative: up, more). */
    static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = 400;
        // All four events share downTime t, so they form one gesture: with dy -400 the finger goes
        // 400, 200, 0, 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // Idling runs the work posted by the gesture before the caller waits or asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rows(ListView lv) {
        return lv.getAdapter().getCount();
    }

    @Test
    public void pagesAndRefreshesTheCreditLog() throws Exception {
        logIn("13800000001", "doctor123");
        CreditActivity a = Robolectric.setupActivity(CreditActivity.class);
        ListView lv = a.findViewById(R.id.lv_credit);
        View sv = a.findViewById(R.id.sv_credit);
        // The page arrives asynchronously, so the test polls rather than asserting at once.
        waitFor(() -> rows(lv) == 10);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("完善个人资料", ((TextView) row.findViewById(R.id.tv_credit_reason)).getText().toString());
        assertEquals("+10", ((TextView) row.findViewById(R.id.tv_credit_score)).getText().toString());
        assertEquals("03-19", ((TextView) row.findViewById(R.id.tv_credit_time)).getText().toString());
        pull(sv, -400);
        // Ten plus two rows shows the second page was appended, not swapped in.
        waitFor(() -> rows(lv) == 12);
        pull(sv, -400);
        assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());
        pull(sv, 400);
        // A refresh replaces the rows with the first page again instead of adding them.
        waitFor(() -> rows(lv) == 10);
        whileDown("user/credit-log", () -> {
            pull(sv, -400);
            waitForToast("网络连接异常");
        });
        View header = ((ViewGroup) sv).getChildAt(0);
        pull(sv, 400);
        // The row count cannot show the end of this refresh, so the hidden header marks it.
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals(10, rows(lv));
        // Clearing old toasts keeps the next waitForToast from matching the earlier message.
        ShadowToast.reset();
        SPUtils.setToken("expired", app);
        pull(sv, 400);
        waitForToast("网络连接异常");
        assertEquals(10, rows(lv));
    }

    @Test
    public void anEmptyLogShowsTheNoDataView() throws Exception {
        logIn("13800000002", "patient123");
        CreditActivity a = Robolectric.setupActivity(CreditActivity.class);
        TextView error = a.findViewById(R.id.tv_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", error.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_no_data).getVisibility());
    }
}
