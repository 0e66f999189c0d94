/*
 * Tests the intelligent-guide tool list. Each row shows a title, score and count from the server,
 * and tapping a row opens WebViewActivity with the tool's page URL. The rate button opens a popup,
 * and its stars are sent as the user's rating. After a rating the row's count goes up by one and
 * its rate button is hidden, and a reopened list shows the new average and the user's own stars.
 * Two ratings in flight at once, and a second rating of the same tool from an out-of-date list,
 * are covered too.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class IntelligentGuideActivityTest extends AppTestBase {
    private static ListView open() {
        ListView lv = (ListView) Robolectric.setupActivity(IntelligentGuideActivity.class).findViewById(R.id.lv_intelligent_guide);
        // The adapter is set only once the list's answer has arrived, so waiting for it is enough.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    /** Taps the row's rate button and gives the stars in the popup. */
    private void rate(ListView lv, int i, float stars) {
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_item_intelligent_btn).performClick();
        // The latest popup the app showed is taken, so it must be the one the click just above
        // opened.
        PopupWindow pop = shadowOf((Application) app).getLatestPopupWindow();
        ((RatingBar) pop.getContentView().findViewById(R.id.rb_pop_intelligent)).setRating(stars);
        pop.getContentView().findViewById(R.id.tv_pop_intelligent_ensure).performClick();
    }

    @Test
    public void listsOpensAndRatesATool() throws Exception {
        logIn("13800000002", "patient123");
        ListView lv = open();
        View row = lv.getAdapter().getView(2, null, lv);
        assertEquals("预产期推算", text(row, R.id.tv_item_intelligent_title));
        // Worked example: 4.5 from 8 ratings plus one of 3.5 gives (36 + 3.5) / 9 = 4.39, which
        // the reopened list shows as "4.4".
        assertEquals("4.5", text(row, R.id.tv_item_intelligent_score));
        assertEquals("8人次参与", text(row, R.id.tv_item_intelligent_count));

        lv.performItemClick(row, 2, 2);
        Intent web = shadowOf((IntelligentGuideActivity) lv.getContext()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "tools/page?module_name=tool_due", web.getStringExtra("module"));

        rate(lv, 2, 3.5f);
        waitForToast("提交成功");
        row = lv.getAdapter().getView(2, null, lv);
        assertEquals("9人次参与", text(row, R.id.tv_item_intelligent_count));
        assertEquals(View.GONE, row.findViewById(R.id.tv_item_intelligent_btn).getVisibility());

        row = open().getAdapter().getView(2, null, lv);
        assertEquals("4.4", text(row, R.id.tv_item_intelligent_score));
        assertEquals("9人次参与", text(row, R.id.tv_item_intelligent_count));
        // The middle rating bar shows this user's own 3.5 stars, not the average.
        assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.rb_item_intelligent_middle)).getRating(), 0.01);
    }

    @Test
    public void twoRowsRatedBeforeEitherAnswerEachGetTheirOwnRating() throws Exception {
        logIn("13800000001", "doctor123");
        ListView lv = open();
        rate(lv, 0, 4f);
        rate(lv, 3, 2f);
        // Both ratings are sent before either answer arrives, so each answer must update its own
        // row: 10 participants on row 0 and 1 on row 3.
        waitFor(() -> "10人次参与".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_item_intelligent_count))
                && "1人次参与".equals(text(lv.getAdapter().getView(3, null, lv), R.id.tv_item_intelligent_count)));
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_item_intelligent_btn).getVisibility());
    }

    @Test
    public void aSecondRatingOfTheSameToolIsRefused() throws Exception {
        logIn("13800000002", "patient123");
        ListView first = open();
        // Both lists are opened before any rating, so the second one still offers row 1's rate
        // button after the first list has rated it.
        ListView stale = open();
        rate(first, 1, 5f);
        waitForToast("提交成功");
        rate(stale, 1, 1f);
        waitForToast("提交失败,网络异常");
        ShadowToast.reset();
        stale.getAdapter().getView(1, null, stale).findViewById(R.id.tv_item_intelligent_btn).performClick();
        assertEquals(0, ShadowToast.shownToastCount()); // a refused rating leaves the row free to be rated again
        View row = open().getAdapter().getView(1, null, first);
        // Only the first rating, 5 stars, was stored.
        assertEquals("6人次参与", text(row, R.id.tv_item_intelligent_count));
        assertEquals("4.3", text(row, R.id.tv_item_intelligent_score));
        assertEquals(5f, ((RatingBar) row.findViewById(R.id.rb_item_intelligent_middle)).getRating(), 0.01);
    }
}
