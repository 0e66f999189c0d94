package com.ixnotix.jicengyisheng.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.weijiguancha.bean.HomeVideoList;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The user's hands on the video screens: pages of a pager, list rows, pulls and taps with a finger. */
abstract class VideoTestBase extends AppTestBase {
    /** The view of page i of the activity's pager, or null while it has none. */
    static View page(FragmentActivity a, int i) {
        List<View> pages = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() instanceof ViewPager) {
                pages.add(f.getView());
            }
        }
        return i < pages.size() ? pages.get(i) : null;
    }

    /** The rows of a list (headers and footers not counted). */
    static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** What row n (headers not counted) shows in the view with this id. */
    static String cell(ListView lv, int n, int id) {
        View row = lv.getAdapter().getView(n + lv.getHeaderViewsCount(), null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String title(ListView lv, int n) {
        return cell(lv, n, R.id.tv_item_title);
    }

    static void tapRow(ListView lv, int n) {
        int p = n + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
    }

    /** The list scrolled to its very end (up: load more) or top (down: refresh), then pulled 150dp by a finger. */
    static void pull(View springView, ListView lv, boolean down) {
        lv.setSelection(down ? 0 : lv.getCount() - 1);
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        for (int i = 0; i < 50 && lv.canScrollList(down ? -1 : 1); i++) {
            lv.scrollListBy(down ? -lv.getHeight() : lv.getHeight());
        }
        float y = springView.getHeight() / 2f;
        float d = (down ? 150 : -150) * springView.getResources().getDisplayMetrics().density;
        finger(springView, y, y + d / 10, y + d, y + d);
    }

    /** Pulls up while the server answers path with 503, then lets it serve again. */
    void pullWhileTheServerFails(View springView, ListView lv, String path) {
        whileDown(path, () -> {
            pull(springView, lv, false);
            waitForToast("网络连接可能出现异常，请稍后重试");
        });
    }

    /** A tap by a finger on the middle of v. */
    static void touch(View v) {
        finger(v, v.getHeight() / 2f, v.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finger(View v, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, i * 50, action, v.getWidth() / 2f, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent started() {
        return shadowOf((Application) app).getNextStartedActivity();
    }

    /** A column video as the home list hands it to the play screen. */
    Intent video(String id, String articleId, String title, String browseCount) {
        HomeVideoList.DataEntity d = new HomeVideoList.DataEntity();
        d.id = id;
        d.article_id = articleId;
        d.title = title;
        d.browse_count = browseCount;
        d.url = server.baseUrl() + "files/video-" + id + ".mp4";
        d.thumbnail = server.baseUrl() + "files/video-" + id + ".png";
        return new Intent(app, com.ixnotix.weijiguancha.activity.PlayActivity.class).putExtra("lv_video", d);
    }

    /** Whether the server holds the article among the favourites of the token's account. */
    boolean favourite(String token, String articleId) throws Exception {
        Request req = new Request.Builder().url(server.baseUrl() + "observation/favorites-is?token=" + token)
                .post(new FormBody.Builder().add("article_id", articleId).build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return r.body().string().contains("\"status_code\":200");
        }
    }
}
