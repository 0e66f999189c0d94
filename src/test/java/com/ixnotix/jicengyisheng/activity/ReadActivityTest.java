/*
 * Tests the EPUB reader end to end. shelve downloads the server's book into external storage and
 * inserts its Book row, and open starts ReadActivity with that row's id. The tests cover the cover
 * page, page turns by tap position, font size, night mode, the saved position after going back,
 * bookmarks, the directory screen's chapter and bookmark tabs, and refusal of an unknown or
 * cut-off book. A page position is an array of the page's begin at [0] and its end at [1], and the
 * end of one page is where the next page begins. NATIVE graphics mode lets screen draw real
 * pixels, so the colour checks can read them.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.db.Book;
import com.ixnotix.jicengyisheng.db.BookDao;
import com.ixnotix.jicengyisheng.db.BookMark;
import com.ixnotix.jicengyisheng.db.Chapter;
import com.ixnotix.jicengyisheng.db.ChapterDao;
import com.ixnotix.jicengyisheng.db.DaoMaster;
import com.ixnotix.jicengyisheng.db.DaoSession;
import com.ixnotix.jicengyisheng.db.DBManager;
import com.ixnotix.jicengyisheng.download.DownloadBean;
import com.ixnotix.jicengyisheng.download.DownloadCallBack;
import com.ixnotix.jicengyisheng.download.DownloadTask;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest extends AppTestBase {
    private static String shelf() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jicengyisheng/";
    }

    /** Puts a book of the server on the shelf as the book store does: downloads its EPUB and stores its row. */
    private long shelve() {
        // A name based on uptime gives each shelved copy its own file.
        String name = SystemClock.uptimeMillis() + ".epub";
        DownloadBean bean = new DownloadBean("ebook-1001", server.baseUrl() + "files/ebook-1001.epub", name, 0L, 0L, new DownloadTask());
        // The total size goes into mend before the download starts. The callbacks do nothing, and
        // the Book row below reads bean.part as soon as down returns.
        bean.mend = bean.task.getSize(bean.urlPath, name);
        bean.task.down(bean, new DownloadCallBack() {
            public void loading(long part, long mend) {
            }

            public void finish(long part) {
            }

            public void pause(long part) {
            }
        });
        String local = shelf();
        Book book = new Book(null, "基层高血压防治手册", "王明", 0, 0, 1, "", bean.bookId, bean.urlPath, name, bean.part,
                bean.mend, 3, "c.png", local + name, local + "c.png", "人民卫生出版社", local + "largec.png", "0", "", true);
        return DBManager.getInstance(app).getDaoSession().getBookDao().insert(book);
    }

    private static ReadActivity open(long bookId) {
        return Robolectric.buildActivity(ReadActivity.class, new Intent().putExtra("bookId", bookId)).setup().get();
    }

    /** A tap on the page at x (the right third turns forward, the left third back, the middle opens the menu). */
    private static void tapPage(ReadActivity a, float x) {
        // Only a down event is sent, and the looper is idled so the page turn or the menu has
        // happened before the test reads anything.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0);
        a.readView.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] page(ReadActivity a) {
        return a.readView.getPosition();
    }

    private static Bitmap screen(ReadActivity a) {
        // The bitmap is 320 by 470. The taps at x 300, 10 and 160 fall in the right, left and
        // middle thirds of that width.
        Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        a.readView.draw(new Canvas(b));
        return b;
    }

    @Test
    public void readsTurnsPagesChangesFontAndNightAndComesBackToTheSavedPage() {
        long id = shelve();
        ReadActivity a = open(id);
        View cover = a.findViewById(R.id.rl_title_page);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("计 3 章", ((TextView) a.findViewById(R.id.tv_title_page_count)).getText().toString());
        cover.performClick();
        assertEquals(View.GONE, cover.getVisibility());

        int[] first = page(a);
        assertEquals(0, first[0]);
        Bitmap firstPage = screen(a);
        tapPage(a, 300);
        int[] second = page(a);
        // The second page begins exactly where the first one ended.
        assertEquals(first[1], second[0]);
        assertFalse(firstPage.sameAs(screen(a)));
        tapPage(a, 10);
        assertEquals(0, page(a)[0]);
        tapPage(a, 300);
        tapPage(a, 300);
        int[] third = page(a);

        tapPage(a, 160);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_read_cover).getVisibility());
        a.findViewById(R.id.rb_read_font_big).performClick();
        assertEquals(third[0], page(a)[0]);
        // A bigger font fits less text, so the page keeps its beginning and its end moves earlier.
        assertTrue(page(a)[1] < third[1]);
        assertEquals("大", SPUtils.userSetting(app).getString("font_size", ""));

        // The pixel at (2, 2) shows the page background: one colour in day mode and another after
        // the night toggle.
        assertEquals(0xFFF8F4E8, screen(a).getPixel(2, 2));
        a.findViewById(R.id.cb_read_light).performClick();
        assertEquals(0xFF1C1C1C, screen(a).getPixel(2, 2));

        int[] saved = page(a);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        ReadActivity again = open(id);
        // The reopened reader starts at the saved beginning, skips the cover and keeps night mode.
        assertEquals(saved[0], page(again)[0]);
        assertEquals(View.GONE, again.findViewById(R.id.rl_title_page).getVisibility());
        assertEquals(0xFF1C1C1C, screen(again).getPixel(2, 2));
    }

    /** Taps 目录 in the menu and starts the screen the reader asks for. */
    private static Bookmark_DirectoryActivity directory(ReadActivity a) {
        a.findViewById(R.id.tv_read_directory).performClick();
        // The started intent is only peeked at here, so pick can take it later and pair it with
        // the result.
        Intent asked = shadowOf(a).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Bookmark_DirectoryActivity.class, asked).setup().get();
    }

    /** Taps row i of the directory screen and hands its result back to the reader. */
    private static void pick(ReadActivity a, Bookmark_DirectoryActivity d, int i) {
        ListView lv = d.findViewById(R.id.lv_bookmark);
        lv.performItemClick(null, i, i);
        assertTrue(d.isFinishing());
        // The directory's result code and intent are handed to the reader as the answer to its
        // request.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    private static String row(Bookmark_DirectoryActivity d, int i, int id) {
        ListView lv = d.findViewById(R.id.lv_bookmark);
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    /** The text the page starts with, read from the reader's text cache. */
    private static String pageText(ReadActivity a, int chars) throws Exception {
        // The position values are byte offsets into the UTF-8 text cache, so the bytes are decoded
        // from the page's beginning before the first characters are taken.
        byte[] all = Files.readAllBytes(new File(shelf() + "ebook-1001.txt").toPath());
        int begin = page(a)[0];
        return new String(all, begin, all.length - begin, StandardCharsets.UTF_8).substring(0, chars);
    }

    @Test
    public void bookmarksAPageAndTheDirectoryLeadsBackToAChapterOrTheBookmark() throws Exception {
        ReadActivity a = open(shelve());
        tapPage(a, 300);
        int[] marked = page(a);
        tapPage(a, 160);
        a.findViewById(R.id.ib_read_bookmark).performClick();
        assertEquals(1, bookmarks().size());
        a.findViewById(R.id.ib_read_bookmark).performClick();
        // A second bookmark on the same page is refused and the count stays at 1.
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bookmarks().size());

        Bookmark_DirectoryActivity d = directory(a);
        assertEquals("基层高血压防治手册", ((TextView) d.findViewById(R.id.tv_bookmark_title)).getText().toString());
        assertEquals(3, ((ListView) d.findViewById(R.id.lv_bookmark)).getAdapter().getCount());
        assertEquals("第三章 生活方式干预", row(d, 2, R.id.tv_item_chapter));
        pick(a, d, 2);
        assertEquals("第三章 生活方式干预", pageText(a, 10));

        d = directory(a);
        d.findViewById(R.id.rb_bookmark).performClick();
        assertEquals(1, ((ListView) d.findViewById(R.id.lv_bookmark)).getAdapter().getCount());
        // A bookmark row starts with its age, then two spaces.
        assertTrue(row(d, 0, R.id.tv_item_bookmark).startsWith("1分钟前  "));
        pick(a, d, 0);
        assertEquals(marked[0], page(a)[0]);
    }

    private List<BookMark> bookmarks() {
        return DBManager.getInstance(app).getDaoSession().getBookMarkDao().queryBuilder().list();
    }

    @Test
    public void theNextScreenListsWhatTheReaderWrote() {
        long id = shelve();
        ReadActivity a = open(id);
        List<Chapter> chapters = DBManager.getInstance(app).getDaoSession().getChapterDao().queryBuilder()
                .where(ChapterDao.Properties.Book_id.eq(id)).list();
        // Turns pages until the page ends past the end of chapter one, so chapter one counts as
        // read and chapter two as partly read.
        while (page(a)[1] <= chapters.get(0).getEnd()) {
            tapPage(a, 300);
        }
        tapPage(a, 160);
        a.findViewById(R.id.ib_read_bookmark).performClick();
        String percent = a.readView.getPercent();

        Bookmark_DirectoryActivity d = directory(a);
        assertEquals("已阅读完", row(d, 0, R.id.tv_item_directory));
        assertTrue(row(d, 1, R.id.tv_item_directory).matches("已阅读\\d+%"));
        assertEquals("未阅读", row(d, 2, R.id.tv_item_directory));
        d.findViewById(R.id.rb_bookmark).performClick();
        // The bookmark row ends with the percentage read at the moment the mark was made.
        assertTrue(row(d, 0, R.id.tv_item_bookmark).endsWith(percent));
        assertEquals("第二章 血压测量", row(d, 0, R.id.tv_item_chapter));

        a.onBackPressed();
        // A new DaoSession on the same database file reads the row as saved, not an object already
        // held by the shared session.
        DaoSession fresh = new DaoMaster(new DaoMaster.DevOpenHelper(app, "jicengyisheng.db").getWritableDb()).newSession();
        Book book = fresh.getBookDao().queryBuilder().where(BookDao.Properties.Id.eq(id)).unique();
        assertEquals(percent, book.book_progress);
        // After going back, the book row holds the reader's last position and progress and is no
        // longer marked as first opened.
        assertEquals(page(a)[0], book.getBegin());
        assertFalse(book.getIs_first());
    }

    @Test
    public void refusesAnUnknownBookThePageAfterTheLastChapterAndShowsWhenThereAreNoBookmarks() throws Exception {
        // Android ends an activity that finishes in onCreate without starting or resuming it.
        ReadActivity none = Robolectric.buildActivity(ReadActivity.class, new Intent().putExtra("bookId", 987654L)).create().get();
        // An id with no book row is refused with a toast and the screen finishes.
        assertEquals("书籍信息有误", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        long cut = shelve(); // a download cut off halfway
        File epub = new File(DBManager.getInstance(app).getDaoSession().getBookDao().load(cut).getLocalPath());
        // The downloaded file is cut to half its length, and the same refusal must follow.
        Files.write(epub.toPath(), Arrays.copyOf(Files.readAllBytes(epub.toPath()), (int) epub.length() / 2));
        ShadowToast.reset();
        none = Robolectric.buildActivity(ReadActivity.class, new Intent().putExtra("bookId", cut)).create().get();
        assertEquals("书籍信息有误", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        ReadActivity a = open(shelve());
        // From the start, two next-chapter taps reach chapter three, and a third tap shows the
        // last-chapter toast.
        a.findViewById(R.id.tv_read_chapter_next).performClick();
        a.findViewById(R.id.tv_read_chapter_next).performClick();
        assertEquals("第三章 生活方式干预", pageText(a, 10));
        a.findViewById(R.id.tv_read_chapter_next).performClick();
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());

        Bookmark_DirectoryActivity d = directory(a);
        d.findViewById(R.id.rb_bookmark).performClick();
        // With no bookmarks saved, the bookmark tab shows the empty view and an empty list.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(0, ((ListView) d.findViewById(R.id.lv_bookmark)).getAdapter().getCount());
    }
}
