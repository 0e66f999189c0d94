/*
 * Tests the old-photo list: like and unlike, star and unstar, sharing through WeChat, paging by
 * pulling up, a refresh after a failed load-more, and tapping like without an account. It uses the
 * pull and rows helpers from CreditActivityTest. open sets the shared fields a and lv and waits
 * for ten rows, and each test calls it before using them.
 */
package com.ixnotix.jicengyisheng.activity;

import static com.ixnotix.jicengyisheng.activity.CreditActivityTest.pull;
import static com.ixnotix.jicengyisheng.activity.CreditActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import java.time.Duration;

@Config(qualifiers = "w360dp-h1600dp")
public class OldPhotoActivityTest extends AppTestBase {
    private OldPhotoActivity a;
    private ListView lv;

    private void open() {
        a = Robolectric.setupActivity(OldPhotoActivity.class);
        lv = a.findViewById(R.id.lv_credit);
        waitFor(() -> rows(lv) == 10);
    }

    private View row(int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private String text(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    @Test
    public void likesUnlikesSharesAndPagesThePhotos() throws Exception {
        logIn("13800000002", "patient123");
        open();
        assertEquals("上世纪五十年代的乡村卫生所", text(0, R.id.title));
        View photo = row(1).findViewById(R.id.iv_photo_photo);
        // A photo's height is its width times 640/480, so a width of 300 gives a height of 400.
        assertEquals(photo.getLayoutParams().width * 640 / 480, photo.getLayoutParams().height);
        String before = text(0, R.id.tv_photo_num);
        row(0).findViewById(R.id.iv_photo_like).performClick();
        waitForToast("点赞成功");
        // The count text has the form "N次". The expected value is N + 1 after the like.
        int count = Integer.parseInt(before.replace("次", "")) + 1;
        assertEquals(count + "次", text(0, R.id.tv_photo_num));
        // Reopening reloads the list from the server, so the new count must have been stored
        // there.
        open();
        assertEquals(count + "次", text(0, R.id.tv_photo_num));
        row(0).findViewById(R.id.iv_photo_like).performClick();
        waitForToast("取消点赞成功");
        row(0).findViewById(R.id.iv_photo_star).performClick();
        waitForToast("收藏成功");
        row(0).findViewById(R.id.iv_photo_star).performClick();
        waitForToast("取消收藏成功");
        row(0).findViewById(R.id.iv_photo_share).performClick();
        returnFromWeChat();
        waitForToast("微信 分享成功啦");
        lv.setSelection(9); // scrolled to the end, the list lets the pull up through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A negative distance pulls the list upward, asking for the next page, which adds two rows
        // to make 12.
        pull(a.findViewById(R.id.sv_credit), -400);
        waitFor(() -> rows(lv) == 12);
    }

    @Test
    public void aRefreshAfterAFailedLoadMoreShowsTheFirstPageOnce() throws Exception {
        logIn("13800000002", "patient123");
        open();
        whileDown("news/list", () -> {
            lv.setSelection(9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pull(a.findViewById(R.id.sv_credit), -400);
            waitForToast("网络连接异常");
        });
        // Back at the top, a pull of 400 downward refreshes the list. Ten rows shows the first
        // page only once, with no rows left over from the failed load.
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup sv = a.findViewById(R.id.sv_credit);
        pull(sv, 400);
        waitFor(() -> sv.getChildAt(0).getVisibility() != View.VISIBLE); // the header goes when the answer is in
        assertEquals(10, rows(lv));
    }

    @Test
    public void withoutAnAccountLikesAreNotOpen() {
        // Token "0" acts as no account.
        SPUtils.setToken("0", app);
        open();
        row(0).findViewById(R.id.iv_photo_like).performClick();
        waitForToast("功能暂未开放");
    }
}
