/*
 * Tests the medicine list: a first page of ten, pulling up for four more, keyword search, and
 * opening a medicine whose detail screen loads its HTML into a WebView. A failed page load, a
 * search with no match, which shows the no-data view, and a search with an expired token, which
 * ends in the network error toast, are covered as well.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MedicineUsedActivityTest extends AppTestBase {
    private static String row(ListView lv, int i) {
        // Builds a new view for row i and reads its name, so it does not rely on the rows the
        // ListView has laid out.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_item_name)).getText().toString();
    }

    private static void search(MedicineUsedActivity a, String keyword) {
        EditText et = (EditText) a.findViewById(R.id.et_medicine_search);
        et.setText(keyword);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Drags the list up past its end, as a user asks for the next page. */
    private static void pullUp(View springView) {
        // All three events share one timestamp. The finger goes down at y 400 and moves and lifts
        // at y 100, a 300-pixel drag upward.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            springView.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
    }

    @Test
    public void searchesPagesAndOpensAMedicine() throws Exception {
        logIn("13800000002", "patient123");
        MedicineUsedActivity a = Robolectric.buildActivity(MedicineUsedActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_medicine);
        waitFor(() -> lv.getCount() == 10);
        assertEquals("阿莫西林胶囊", row(lv, 0));
        // The list is scrolled to its last row and the looper is idled before the drag, so the
        // pull reaches the end of the list.
        lv.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(a.findViewById(R.id.sv_meidcine));
        // The second page adds four medicines, taking the list from 10 rows to 14.
        waitFor(() -> lv.getCount() == 14);
        assertEquals("复方丹参滴丸", row(lv, 13));

        search(a, "地平");
        waitFor(() -> lv.getCount() == 2);
        assertEquals("苯磺酸氨氯地平片", row(lv, 1));
        // The item click passes no view, only position 1, the second match.
        lv.performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("苯磺酸氨氯地平片", next.getStringExtra("title"));

        MedicineUsedDetailActivity d = Robolectric.buildActivity(MedicineUsedDetailActivity.class, next).setup().get();
        WebView wv = (WebView) d.findViewById(R.id.wv_medicine_used_detail);
        // The wait lasts until the detail screen has handed HTML to the WebView, and the dosage
        // text is then looked for in that data.
        waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("初始剂量5毫克"));
        assertEquals("苯磺酸氨氯地平片", ((TextView) d.findViewById(R.id.tv_detail_title)).getText().toString());
    }

    @Test
    public void aSearchWithNoMatchShowsNoData() throws Exception {
        logIn("13800000002", "patient123");
        MedicineUsedActivity a = Robolectric.buildActivity(MedicineUsedActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_medicine);
        waitFor(() -> lv.getCount() == 10);
        lv.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // While the list endpoint is down, pulling up must show the network error toast. The
        // search after it must still work.
        whileDown("medicine/list", () -> {
            pullUp(a.findViewById(R.id.sv_meidcine));
            waitForToast("网络连接异常");
        });
        search(a, "没有这种药");
        waitForToast("没有相关信息");
        assertEquals(0, lv.getCount());
        assertEquals("暂无数据", ((TextView) a.findViewById(R.id.tv_error)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_no_data).getVisibility());
        // With the token set to "expired", a search that found two matches before now ends in the
        // network error toast.
        SPUtils.setToken("expired", app);
        search(a, "地平");
        waitForToast("网络连接异常");
    }
}
