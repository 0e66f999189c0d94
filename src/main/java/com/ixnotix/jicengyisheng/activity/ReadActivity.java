/*
 * Hosts an EPUB reading screen: it loads a stored book record, flattens the EPUB's HTML into one
 * plain-text cache file with a chapter table of offsets, and hands that file to ReadView for
 * paging. A tap on the page toggles an overlay with bookmark, table of contents, chapter jump,
 * progress, brightness, font and night-mode controls. After each page turn, getChapterProgress
 * compares the page's begin/end offsets from readView with the chapter rows and raises each
 * chapter's stored progress text. The chapter-change test relies on cur_chapter, which onResume
 * sets before any focus or page-turn callback reads it. Reading time is counted once a second and
 * saved to preferences along with the book's position on pause and exit.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.db.BookDao;
import com.ixnotix.jicengyisheng.db.BookMark;
import com.ixnotix.jicengyisheng.db.BookMarkDao;
import com.ixnotix.jicengyisheng.db.Chapter;
import com.ixnotix.jicengyisheng.db.ChapterDao;
import com.ixnotix.jicengyisheng.db.DBManager;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.BubbleIndicator;
import com.ixnotix.jicengyisheng.view.MySeekBar;
import com.ixnotix.jicengyisheng.view.ReadView.ReadView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.greenrobot.greendao.query.QueryBuilder;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ReadActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ReadView.ShowCoverListener, View.OnTouchListener {
    /**
     * Sentinel that getLp treats as "centre on this axis" rather than as a margin. Callers pass it
     * raw, not through dip2px, so the comparison matches. An offset that happens to equal 12345
     * pixels would also be read as centre.
     */
    private static final int CENTER = 12345;
    private RelativeLayout rl_read;//小说页
    private RelativeLayout rl_title_page;//封面
    private RelativeLayout rl_read_chapter;//进度条页
    private SeekBar sb_light;//亮度条Seek
    private MySeekBar sb_read;//阅读进度
    ReadView readView;
    private RelativeLayout rl_read_cover;//弹出层
    private RelativeLayout rl_read_content;
    private int book_id;
    private boolean is_show;//弹出层是否显示
    private ImageButton ib_read_bookmark;//标记
    private CheckBox cb_read_setting;
    private CheckBox cb_read_light;
    private Book book;
    private String book_name;//书的名字
    private com.ixnotix.jicengyisheng.db.Book mBook;//book数据库实体对象
    private BubbleIndicator bubbleIndicator;//小气泡
    /**
     * Holds the plain text of every spine resource, appended in order, and is the content written
     * to the cache file. Its byte length after each append becomes that chapter's end offset.
     */
    private StringBuilder book_text = new StringBuilder();
    /**
     * Chapter rows for this book, read from the database. They are replaced by list_chapter
     * whenever the table or the cache file has to be rebuilt.
     */
    private List<Chapter> list_c;//目录
    /**
     * Chapters built in onCreate while flattening the EPUB. They are inserted into the database
     * only when no rows existed before.
     */
    private List<Chapter> list_chapter = new ArrayList<>();
    /**
     * End offset of the previously built chapter, which is the next chapter's start. It starts at
     * 0, so the first chapter always begins at offset 0.
     */
    private int pre_chapter_size;

    /**
     * The chapter seen on the last progress check. getChapterProgress compares it with the chapter
     * under the current page to detect that the reader moved into another chapter.
     */
    private Chapter cur_chapter;//当前章节
    private int chapter_count;//书的总章数

    /**
     * Directory of the plain-text cache files, one per book, named after the book's bookId.
     */
    private String book_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jicengyisheng/";

    /**
     * Registered in onResume and unregistered in onPause, so battery and clock updates reach
     * readView only while the screen is in front.
     */
    private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);//电量
                int scale = intent.getIntExtra("scale", 100);
                // Battery percentage is level scaled to 100. For example, level 90 with scale 200
                // gives 90 * 100 / 200 = 45. The default scale of 100 keeps an extra without a
                // scale as a plain percentage.
                int powerPercentage = (level * 100 / scale);
                if (readView != null) {
                    readView.setPower(powerPercentage);//设置电量
                }
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                if (readView != null) {
                    // ACTION_TIME_TICK arrives once a minute and is sent only to receivers
                    // registered in code. Redrawing lets readView show the new time.
                    readView.refresh();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDecorView must be set before any hideSystemUI call, including the one further down in
        // this method.
        mDecorView = getWindow().getDecorView();
        hideStatusBar();
        setContentView(R.layout.activity_read);
        // book_id below is the long "bookId" extra narrowed to int. It is the key for the book
        // row, its chapters and its bookmarks.
        rl_read_content = (RelativeLayout) findViewById(R.id.rl_read_content);

        //block 取bookId
        book_id = (int) getIntent().getExtras().getLong("bookId");
        LogUtils.i("id", book_id + "");
        //取本地book
        List<com.ixnotix.jicengyisheng.db.Book> list_book = DBManager.getInstance(mContext).getDaoSession().getBookDao().queryBuilder().where(BookDao.Properties.Id.eq(book_id)).list();
        // The id is expected to match exactly one row. With none, the screen shows a message and
        // finishes, and the return keeps the rest of setup, which needs mBook, from running.
        if (list_book.size() != 0) {
            mBook = list_book.get(0);
        } else {
            ToastUtils.toastShow(mContext, "书籍信息有误");
            finish();
            return;
        }

        //取出本地目录
        try {
            // The whole EPUB is read into an epublib Book. An IOException here or below skips to
            // the catch, which ends the screen as an unknown book does.
            InputStream epub_is = new FileInputStream(mBook.getLocalPath());
            book = (new EpubReader()).readEpub(epub_is);
            epub_is.close();
            book_name = book.getTitle();

            //目录任务,存储
            if (TextUtils.isEmpty(book_name) || "[No data]".equals(book_name)) {
                // A title that is empty or equals "[No data]" is treated as missing, and the name
                // stored in the book row is used instead.
                book_name = mBook.getName();
            }

            File file = new File(book_path + mBook.getBookId() + ".txt");
            //block 添加目录
            QueryBuilder<Chapter> queryBuilder = DBManager.getInstance(mContext).getDaoSession().getChapterDao().queryBuilder();
            // Loads any chapter table saved on an earlier open of this book.
            queryBuilder.where(ChapterDao.Properties.Book_id.eq(book_id));
            list_c = queryBuilder.list();
            //没有目录或没有本地文件,写入
            if (list_c == null || list_c.size() == 0 || !file.exists()) {
                // The cache is rebuilt when either the chapter rows or the text file are missing.
                // Every resource in getContents becomes one chapter, so chapter positions follow
                // spine order.
                for (int i = 0; i < book.getContents().size(); i++) {
                    String html = new String(book.getContents().get(i).getData());
                    Document doc = Jsoup.parse(html);
                    // Only the body's inner HTML is kept. Html.fromHtml then turns it into plain
                    // text for the cache.
                    Element body = doc.body(); // <body> elements
                    if (i == 0) {//防止文件头有乱码
                        // For the first resource only, every "?" is removed from the text, as the
                        // line's own comment says, to keep stray characters at the file head out
                        // of the cache.
                        book_text.append(Html.fromHtml(body.html()).toString().replace("?", ""));
                    } else {
                        book_text.append(Html.fromHtml(body.html()));
                    }
                    // Offsets are cumulative byte counts of the whole text so far in the
                    // platform's default charset, not character counts. For example, a 300-byte
                    // first chapter gets start 0, end 300, length 300. A following 500-byte
                    // chapter gets start 300, end 800, length 500.
                    int length = book_text.toString().getBytes().length;
                    Chapter chapter = new Chapter();
                    chapter.setStart(pre_chapter_size);
                    chapter.setEnd(length);
                    chapter.setPosition(i);
                    chapter.setLength(length - pre_chapter_size);
                    // New chapters start with the "unread" progress text. It holds no digits, so
                    // getChapterProgress reads it as 0 percent.
                    chapter.setProgress("未阅读");
                    chapter.setBook_id(book_id);
                    chapter.setBook_name(book_name);
                    // Chapter names are taken from the top-level TOC entry with the same index.
                    // Resources beyond the TOC's size keep no name, and setName then falls back to
                    // the book name for them.
                    chapter_count = book.getTableOfContents().getTocReferences().size();
                    if (i < chapter_count) {
                        String chapter_name = book.getTableOfContents().getTocReferences().get(i).getTitle();
                        if (TextUtils.isEmpty(chapter_name)) {
                            chapter_name = "未知章节";
                        }
                        chapter.setChapter_name(chapter_name);
                    }
                    list_chapter.add(chapter);
                    pre_chapter_size = length;
                }
                if (list_c == null || list_c.size() == 0) {
                    // Rows are inserted only when none existed. When only the text file was
                    // missing, the stored rows stay as they are and list_c refers to the newly
                    // built, unsaved chapter objects.
                    DBManager.getInstance(this).getDaoSession().getChapterDao().insertInTx(list_chapter);
                }
                list_c = list_chapter;
                // The text is written with FileWriter, which uses the default charset. That is the
                // same charset used for the byte offsets above. A write failure is printed and the
                // empty or partial file deleted, so the next open builds it again.
                file.createNewFile();
                try {
                    FileWriter fw = new FileWriter(file);
                    fw.write(book_text.toString());
                    fw.flush();
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
            // readView gets the cache path, the display name and the saved begin/end offsets of
            // the last page read.
            readView = new ReadView(this, file.getAbsolutePath(), book_name, new int[]{mBook.getBegin(), mBook.getEnd()});
            // A saved range that has collapsed to one nonzero offset is treated as the end of the
            // book, so the view jumps to 100 percent.
            if (mBook.getBegin() == mBook.getEnd() && mBook.getEnd() != 0) {
                readView.setPresent(100);
            }
            readView.setShowCoverListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.toastShow(mContext, "书籍信息有误");
            finish();
            return;
        }
        // The order matters: readView is added first so it sits under the overlay and title page.
        // initReadCover also calls readView.setNightMode, so readView must already exist.
        rl_read_content.addView(readView);
        hideSystemUI();

        rl_read_content.addView(initReadCover());
        rl_read_content.addView(initTitlePageView());

        //气泡
        bubbleIndicator = new BubbleIndicator(mContext, "100");

        // Reading time in seconds accumulates across sessions from the stored "read_time" value.
        // The first tick is scheduled one second out.
        time = SPUtils.userSetting(mContext).getInt("read_time", 0);
        handler.postDelayed(timeTicker, 1000);
    }

    /**
     * True while the screen is in the foreground. Only then does the ticker add to time.
     */
    private boolean is_time;
    private int time;
    private Handler handler = new Handler();
    /**
     * Reposts itself every second for as long as is_open stays true. onDestroy clears is_open so
     * the chain ends, and time counts only ticks where is_time is set.
     */
    private Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            if (is_time) {
                time++;
            }
            if (is_open) {
                handler.postDelayed(timeTicker, 1000);
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can return without onResume, for example after the bookmark popup closes, so
        // progress is refreshed here too. cur_chapter is already set by onResume at that point.
        if (hasFocus) {
            is_time = true;
            is_open = true;
            getChapterProgress();
        }
    }

    /**
     * 弹出层
     */
    private View initReadCover() {
        // Builds the tap overlay: a title bar, a bottom bar with chapter jump and progress, and a
        // settings panel that swaps with the progress panel.
        View view = View.inflate(mContext, R.layout.cover_read, null);
        rl_read_cover = (RelativeLayout) view.findViewById(R.id.rl_read_cover);
        // Tapping the dimmed area around the panels closes the overlay the same way a second
        // showCover call does. It also unchecks settings so the progress panel shows next time.
        rl_read_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_show) {
                    rl_read_cover.setVisibility(View.GONE);
                    cb_read_setting.setChecked(false);
                    hideStatusBar();
                    hideSystemUI();
                    is_show = false;
                }
            }
        });
        //block 上部
        RelativeLayout rl_read_cover_title = (RelativeLayout) view.findViewById(R.id.rl_read_cover_title);
        // The panels consume their own touches through onTouch, so touches on them do not fall
        // through to the overlay's close listener.
        rl_read_cover_title.setOnTouchListener(this);
        //返回
        ImageButton ib_read_back = (ImageButton) view.findViewById(R.id.ib_read_back);
        ib_read_back.setOnClickListener(this);
        //标记
        ib_read_bookmark = (ImageButton) view.findViewById(R.id.ib_read_bookmark);
        ib_read_bookmark.setOnClickListener(this);

        //block 下部
        RelativeLayout rl_read_cover_bottom = (RelativeLayout) view.findViewById(R.id.rl_read_cover_bottom);
        rl_read_cover_bottom.setOnTouchListener(this);
        //目录
        TextView tv_read_directory = (TextView) view.findViewById(R.id.tv_read_directory);
        tv_read_directory.setOnClickListener(this);
        //设置
        cb_read_setting = (CheckBox) view.findViewById(R.id.cb_read_setting);
        cb_read_setting.setOnCheckedChangeListener(this);
        //block 全局设置进度条
        rl_read_chapter = (RelativeLayout) view.findViewById(R.id.rl_read_chapter);
        rl_read_chapter.setOnTouchListener(this);
        //前章
        TextView tv_read_chapter_before = (TextView) view.findViewById(R.id.tv_read_chapter_before);
        tv_read_chapter_before.setOnClickListener(this);
        //后章
        TextView tv_read_chapter_next = (TextView) view.findViewById(R.id.tv_read_chapter_next);
        tv_read_chapter_next.setOnClickListener(this);
        //进度条
        sb_read = (MySeekBar) view.findViewById(R.id.sb_read);
        //白天/夜晚模式
        cb_read_light = (CheckBox) view.findViewById(R.id.cb_read_light);
        // The stored flag defaults to true. The checkbox shows the flag, and readView receives the
        // opposite value, the same mapping onCheckedChanged uses.
        boolean is_night = SPUtils.userSetting(mContext).getBoolean("is_night", true);
        cb_read_light.setChecked(is_night);
        readView.setNightMode(!is_night);
        cb_read_light.setOnCheckedChangeListener(this);


        //block 阅读设置弹出层
        //亮度,字体
        rl_read = (RelativeLayout) view.findViewById(R.id.rl_read);
        rl_read.setOnTouchListener(this);
        //进度条
        sb_light = (SeekBar) view.findViewById(R.id.sb_light);//255
        // Reads the stored or system brightness into the slider and applies a stored value to the
        // window.
        changeLight(sb_light);//亮度

        //字体
        RadioGroup rg_read_font = (RadioGroup) view.findViewById(R.id.rg_read_font);
        String font_size = SPUtils.userSetting(mContext).getString("font_size", "");
        // With no stored choice, neither button is checked and readView keeps whatever size it
        // starts with.
        if (!TextUtils.isEmpty(font_size)) {
            if ("大".equals(font_size)) {
                rg_read_font.check(R.id.rb_read_font_big);
            } else {
                rg_read_font.check(R.id.rb_read_font_small);
            }
        }

        rg_read_font.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_read_font_small:
                        // Each size passes two pixel sizes, converted from dp, to readView. Small
                        // is 18 and 13 dp, and large is 24 and 16 dp. The choice is saved so the
                        // radio state is restored on the next open.
                        readView.setFont_size(DensityUtil.dip2px(mContext, 18), DensityUtil.dip2px(mContext, 13));
                        SPUtils.userSetting(mContext).edit().putString("font_size", "小").apply();
                        break;
                    case R.id.rb_read_font_big:
                        readView.setFont_size(DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 16));
                        SPUtils.userSetting(mContext).edit().putString("font_size", "大").apply();
                        break;
                    default:
                        break;
                }
            }
        });

        //初次阅读目录提示
        boolean is_cover_first = SPUtils.userSetting(mContext).getBoolean("is_cover_first", true);
        // The first-run guide over the overlay is shown once and the flag is cleared right away.
        // Closing the screen mid-guide therefore does not bring it back.
        if (is_cover_first) {
            // A full-size tinted image catches taps. Each tap swaps in the next hint image until
            // the sequence ends.
            final ImageView bg = new ImageView(mContext);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bg.setImageResource(R.color.pop_cover);
            bg.setOnClickListener(new View.OnClickListener() {
                private ImageView iv;
                // Counts taps on the guide. Call 0 is the performClick below, calls 1 to 4 show
                // hints two to five, and call 5 removes the backdrop.
                private int count = 0;

                @Override
                public void onClick(View v) {
                    // Every call after the first removes the previous hint before adding the next.
                    // On call 5 this removes the last hint, so nothing is left behind.
                    if (count != 0) {
                        rl_read_cover.removeView(iv);
                    }
                    // Offsets go through getLp. A negative x such as dip2px(-25) anchors the hint
                    // to the right edge with a 25 dp margin.
                    if (count == 0) {
                        iv = addIndicateImg(R.drawable.zhiyin_1, DensityUtil.dip2px(mContext, -25), DensityUtil.dip2px(mContext, 25));
                    } else if (count == 1) {
                        iv = addIndicateImg(R.drawable.zhiyin_2, DensityUtil.dip2px(mContext, -35), DensityUtil.dip2px(mContext, -1));
                        iv.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 65));
                    } else if (count == 2) {
                        iv = addIndicateImg(R.drawable.zhiyin_3, DensityUtil.dip2px(mContext, 90), DensityUtil.dip2px(mContext, -1));
                        iv.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 80));
                    } else if (count == 3) {
                        iv = addIndicateImg(R.drawable.zhiyin_4, DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, -1));
                        iv.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 20));
                    } else if (count == 4) {
                        iv = addIndicateImg(R.drawable.zhiyin_5, DensityUtil.dip2px(mContext, -60), DensityUtil.dip2px(mContext, -1));
                        iv.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 20));
                    } else if (count == 5) {
                        // Once the backdrop is gone nothing more can be tapped, so count goes no
                        // further.
                        rl_read_cover.removeView(bg);
                    }
                    count++;
                }
            });
            rl_read_cover.addView(bg, lp);
            // Triggers the first step at once, so the first hint appears without a tap.
            bg.performClick();
            SPUtils.userSetting(mContext).edit().putBoolean("is_cover_first", false).apply();
        }
        return view;
    }

    /**
     * 首页
     */
    private View initTitlePageView() {
        // Builds the cover page shown before the first page of an unread book. It shows the cover
        // image, name, author, chapter count and publisher.
        View view = View.inflate(mContext, R.layout.activity_read_title_page, null);
        rl_title_page = (RelativeLayout) view.findViewById(R.id.rl_title_page);
        rl_title_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the cover page starts the one-time page-turn guide over the reading
                // view.
                rl_title_page.setVisibility(View.GONE);

                bookOpenFirst();
            }
        });
        //书名
        TextView tv_title_page_title = (TextView) view.findViewById(R.id.tv_title_page_title);
        ImageView iv_title_page_book = (ImageView) view.findViewById(R.id.iv_title_page_book);
        Glide
                .with(this)
                .load(mBook.largeCoverPath)
                .into(iv_title_page_book);

        //名字
        TextView tv_title_page_book_name = (TextView) view.findViewById(R.id.tv_title_page_book_name);
        tv_title_page_book_name.setText(mBook.getName());
        //作者
        TextView tv_title_page_author_name = (TextView) view.findViewById(R.id.tv_title_page_author_name);
        tv_title_page_author_name.setText(mBook.getAuthor());
        //章节
        TextView tv_title_page_count = (TextView) view.findViewById(R.id.tv_title_page_count);
        // The count is the number of top-level TOC entries. It can differ from the number of
        // chapter rows, which follows the spine.
        tv_title_page_count.setText("计 ".concat(String.valueOf(book.getTableOfContents().getTocReferences().size())).concat(" 章"));
        //出版社
        TextView tv_title_page_press = (TextView) view.findViewById(R.id.tv_title_page_press);
        tv_title_page_press.setText(mBook.getPublish());
        final RelativeLayout rl_title_page_cover = (RelativeLayout) view.findViewById(R.id.rl_title_page_cover);
        rl_title_page_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_title_page_cover.setVisibility(View.GONE);
            }
        });

        // The hint layer on the cover page appears only the first time any book's cover page is
        // built, and is hidden on every later build.
        boolean is_first = SPUtils.userSetting(mContext).getBoolean("title_page_cover", true);
        if (is_first) {
            rl_title_page_cover.setVisibility(View.VISIBLE);
            SPUtils.userSetting(mContext).edit().putBoolean("title_page_cover", false).apply();
        } else {
            rl_title_page_cover.setVisibility(View.GONE);
        }
        // The cover page shows only for a book never left at a nonzero end offset. exitAndSave
        // clears is_first once the saved end is nonzero.
        if (mBook.getIs_first() && mBook.getEnd() == 0) {
            rl_title_page.setVisibility(View.VISIBLE);
        } else {
            rl_title_page.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Adds a hint image to the overlay layer, positioned by getLp's offset rules.
     */
    public ImageView addIndicateImg(int id, int offsetX, int offsetY) {
        ImageView arrowImg = new ImageView(mContext);
        arrowImg.setImageResource(id);
        rl_read_cover.addView(arrowImg, getLp(offsetX, offsetY));
        return arrowImg;
    }

    /**
     * Same as addIndicateImg but adds to the content layer above readView, used by the page-turn
     * guide.
     */
    public ImageView addBookImg(int id, int offsetX, int offsetY) {
        ImageView arrowImg = new ImageView(mContext);
        arrowImg.setImageResource(id);
        rl_read_content.addView(arrowImg, getLp(offsetX, offsetY));
        return arrowImg;
    }

    /**
     * Turns a signed offset per axis into RelativeLayout rules. CENTER centres on that axis, a
     * negative value anchors to the right or bottom edge with its magnitude as margin, and zero or
     * positive is a left or top margin.
     */
    private RelativeLayout.LayoutParams getLp(int offsetX, int offsetY) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //x轴
        if (offsetX == CENTER) {
            // Example: CENTER for both axes centres the image in the parent.
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if (offsetX < 0) {
            // Example: offsetX -40 aligns to the parent's right with a 40-pixel right margin.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.rightMargin = -offsetX;
        } else {
            lp.leftMargin = offsetX;
        }

        //y轴
        if (offsetY == CENTER) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if (offsetY < 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.bottomMargin = -offsetY;
        } else {
            lp.topMargin = offsetY;
        }

        return lp;
    }

    /**
     * One-time guide over the reading page, shown after the cover page is dismissed. Three hints
     * appear in turn, and the fourth tap removes the backdrop.
     */
    private void bookOpenFirst() {
        // The flag is separate from the overlay guide's flag, so each guide is shown once
        // independently.
        boolean is_book_first = SPUtils.userSetting(mContext).getBoolean("is_book_first", true);
        if (is_book_first) {
            final ImageView bg = new ImageView(mContext);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bg.setImageResource(R.color.pop_cover);
            bg.setOnClickListener(new View.OnClickListener() {
                private ImageView iv;
                private int count = 0;

                @Override
                public void onClick(View v) {
                    if (count != 0) {
                        rl_read_content.removeView(iv);
                    }
                    // Hint positions: 15 dp from the left edge, 15 dp from the right edge, then
                    // centred, all vertically centred.
                    if (count == 0) {
                        iv = addBookImg(R.drawable.zhiyin_prev, DensityUtil.dip2px(mContext, 15), CENTER);
                    } else if (count == 1) {
                        iv = addBookImg(R.drawable.zhiyin_next, DensityUtil.dip2px(mContext, -15), CENTER);
                    } else if (count == 2) {
                        iv = addBookImg(R.drawable.zhiyin_m, CENTER, CENTER);
                    } else if (count == 3) {
                        // The third hint was removed just above, so removing the backdrop ends the
                        // guide cleanly.
                        rl_read_content.removeView(bg);
                    }
                    count++;
                }
            });
            rl_read_content.addView(bg, lp);
            bg.performClick();
            SPUtils.userSetting(mContext).edit().putBoolean("is_book_first", false).apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the baseline chapter before focus returns, so getChapterProgress compares against
        // where the reader actually is now.
        cur_chapter = currentChapter();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and the battery display fills in without waiting.
        registerReceiver(batteryChangedReceiver, intentFilter);
        is_time = true;
        setName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Timing stops and the count so far is saved in
        // case the process ends while in the background.
        unregisterReceiver(batteryChangedReceiver);
        is_time = false;
        SPUtils.userSetting(mContext).edit().putInt("read_time", time).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called on every overlay build and every time settings open. Each call sets a new listener,
     * replacing the previous one.
     */
    private void changeLight(SeekBar sb) {
        // Brightness is on the system's 0 to 255 scale.
        sb.setMax(255);
        int light = SPUtils.userSetting(mContext).getInt("light_setting", -1);

        // -1 means the user never moved the slider. The current system brightness is then shown,
        // defaulting to 255, and nothing is applied.
        if (light == -1) {//未设置
            light = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        } else {//设置过了
            // The stored value is written to the system setting, read back, and also applied to
            // this window as a 0 to 1 fraction.
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, light);
            light = Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            // Example: 128 / 255 is about 0.50. Values at or below 0 are not applied to the
            // window, for example when the read-back returns its -1 default.
            float fraction = (float) light / 255;
            if (fraction > 0 && fraction <= 1) {
                wl.screenBrightness = fraction;
            }
            getWindow().setAttributes(wl);
        }
        // The slider mirrors the value read back from the system, or the system value when unset.
        sb.setProgress(light);

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress under 50 is raised to 50 before it is written, so the screen never goes
                // fully dark.
                int brightness = seekBar.getProgress();
                //设置不要全黑
                if (brightness < 50) {
                    // Example: dragging to 10 writes 50, and the window gets 50 / 255, about 0.20.
                    brightness = 50;
                }
                Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
                brightness = Settings.System.getInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                float fraction = (float) brightness / 255;
                if (fraction > 0 && fraction <= 1) {
                    wl.screenBrightness = fraction;
                }
                getWindow().setAttributes(wl);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The raw slider position is saved, not the clamped value. A stored 10 is
                // therefore written as is the next time changeLight runs.
                SPUtils.userSetting(mContext).edit().putInt("light_setting", seekBar.getProgress()).apply();
            }
        });
    }

    /**
     * 阅读进度
     *
     * @param sb
     */
    private void changeChapter(SeekBar sb) {
        //阅读百分比
        String percent = readView.getPercent().substring(0, readView.getPercent().indexOf("."));
        // The whole-percent part of readView's percent text is taken, everything before the first
        // dot, and set as the slider position. For example, "37.52" gives 37.
        int progress = Integer.parseInt(percent);
        sb.setProgress(progress);
        // Progress is on a 0 to 100 percent scale.
        sb.setMax(100);
        sb.setPadding(DensityUtil.dip2px(mContext, 8), 0, DensityUtil.dip2px(mContext, 8), 0);

        // Recreated on every call. showCover and the chapter buttons call this so the slider
        // matches the current page.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int len = list_c.get(list_c.size() - 1).getEnd();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bubble follows the thumb and shows the live value with a percent sign while
                // dragging.
                bubbleIndicator.moveIndicator(sb_read.getSeekBarThumb().getBounds(), String.valueOf(progress).concat("%"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                bubbleIndicator.showIndicator(seekBar, sb_read.getSeekBarThumb().getBounds());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The jump happens only when the drag ends. setName then updates the header for
                // the new page.
                readView.setPresent(seekBar.getProgress());
                setName();
                bubbleIndicator.hideIndicator();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Click handler for the overlay's back, bookmark, directory and chapter-jump controls.
        switch (v.getId()) {
            case R.id.ib_read_back:
                onBackPressed();
                break;
            case R.id.ib_read_bookmark:
                //记录本页位置
                //区分有没有存储
                if (saveBookmark()) {
                    // The confirmation popup appears only when a new bookmark was stored. A
                    // bookmark already within the page's range shows a message instead.
                    showPopupWindow();
                } else {
                    ToastUtils.toastShow(mContext, "书签已存在");
                }
                // Either way a bookmark now lies on this page, so the icon switches to the marked
                // state.
                ib_read_bookmark.setImageResource(R.drawable.ico_mark_a);
                break;
            case R.id.tv_read_directory:
                //目录
                Bundle bundle_directory = new Bundle();
                // The directory screen gets the current chapter position. Its choice comes back
                // through onActivityResult with result code 110 or 120.
                bundle_directory.putString("name", book_name);
                bundle_directory.putInt("position", currentChapter().getPosition());
                bundle_directory.putInt("book_id", book_id);
                readyGoForResult(Bookmark_DirectoryActivity.class, 1024, bundle_directory);
                // The overlay is hidden as the directory opens, so the page is clear when the
                // reader returns.
                isSkip();

                break;
            case R.id.tv_read_chapter_before://前章
                // Previous chapter, clamped at 0, so on the first chapter the button returns to
                // that chapter's start.
                int p = (currentChapter().getPosition() - 1);
                if (p < 0) {
                    p = 0;
                }
                readView.setChapter(list_c.get(p).getStart());
                changeChapter(sb_read);
                setName();
                break;
            case R.id.tv_read_chapter_next:
                int n = (currentChapter().getPosition() + 1);
                // Next chapter: position plus one. Example: with 10 chapters the last has position
                // 9, n becomes 10, and the check below reports the last chapter without jumping.
                if (n > list_c.size()) {
                    n = list_c.size() - 1;
                    if (n < 0) {
                        n = 0;
                    }
                }
                // n must be a valid index into list_c before the chapter start is read.
                if (n >= list_c.size()) {//判断下一页是不是大于总数，除了最后一页总数总是比下标大一
                    ToastUtils.toastShow(mContext, "已经是最后一章了");
                    return;
                }
                readView.setChapter(list_c.get(n).getStart());
                changeChapter(sb_read);
                setName();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The settings checkbox swaps the progress panel with the brightness and font panel and
        // re-reads brightness. The light checkbox flips night mode and saves it.
        switch (buttonView.getId()) {
            case R.id.cb_read_setting://设置
                // The night-mode toggle is hidden while settings are open.
                if (isChecked) {
                    rl_read_chapter.setVisibility(View.GONE);
                    rl_read.setVisibility(View.VISIBLE);
                    cb_read_light.setVisibility(View.GONE);
                    changeLight(sb_light);//亮度
                } else {
                    rl_read_chapter.setVisibility(View.VISIBLE);
                    rl_read.setVisibility(View.GONE);
                    cb_read_light.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.cb_read_light://夜间模式
                // A checked box sends false to setNightMode and stores true, the same mapping
                // initReadCover uses when restoring.
                if (isChecked) {
                    readView.setNightMode(false);
                    SPUtils.userSetting(mContext).edit().putBoolean("is_night", true).apply();
                } else {
                    readView.setNightMode(true);
                    SPUtils.userSetting(mContext).edit().putBoolean("is_night", false).apply();
                }
                break;
        }
    }

    /**
     * Full-screen popup anchored to the overlay. The confirm text dismisses it, and outside
     * touches also close it because of the non-null background.
     */
    private void showPopupWindow() {
        View popView = View.inflate(mContext, R.layout.pop_bookmark, null);
        final PopupWindow popupWindow = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(rl_read_cover, Gravity.CENTER, 0, 0);
        TextView tv_pop_bookmark_ensure = (TextView) popView.findViewById(R.id.tv_pop_bookmark_ensure);
        tv_pop_bookmark_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 存储书签
     *
     * @return true保存成功 false 保存失败
     */
    private boolean saveBookmark() {
        // A bookmark counts as present when a row of this book starts anywhere from the page's
        // begin to its end offset, both ends included. Only when none exists is a new row inserted
        // with the page range, chapter name, percent text and current time.
        boolean saved = true;
        //查询是否存存在数据库中
        List<BookMark> list_bookmark = DBManager.getInstance(this).getDaoSession().getBookMarkDao().queryBuilder()
                .where(BookMarkDao.Properties.Book_id.eq(book_id)).where(BookMarkDao.Properties.Start_position.ge(readView.getPosition()[0]))
                .where(BookMarkDao.Properties.Start_position.le(readView.getPosition()[1])).list();
        // A null query result also ends in false and nothing is inserted.
        if (list_bookmark != null && list_bookmark.size() == 0) {
            BookMark bookMark = new BookMark();
            bookMark.setStart_position(readView.getPosition()[0]);
            bookMark.setEnd_position(readView.getPosition()[1]);
            bookMark.setChapter_name(currentChapter().getChapter_name());
            bookMark.setProgress(readView.getPercent());
            bookMark.setBook_id(book_id);
            bookMark.setTime(System.currentTimeMillis());
            DBManager.getInstance(this).getDaoSession().getBookMarkDao().insert(bookMark);
        } else {
            saved = false;
        }
        return saved;
    }

    /**
     * 获取当前章节
     *
     * @return 当前章节
     */
    private Chapter currentChapter() {
        // The chapter is the first one, by ascending end offset, whose end is at or past the
        // page's end. Example: with chapters ending at 300 and 800, a page ending at 500 gives the
        // second chapter, and one ending at 300 gives the first.
        int end = readView.getPosition()[1];
        QueryBuilder<Chapter> qb = DBManager.getInstance(mContext).getDaoSession().getChapterDao().queryBuilder();
        qb.where(ChapterDao.Properties.Book_id.eq(book_id));
        // This method queries the database on every call rather than using list_c.
        qb.where(ChapterDao.Properties.End.ge(end)).orderAsc(ChapterDao.Properties.End);
        return qb.list().get(0);
    }

    /**
     * 获取当前章节的阅读进度
     * 一页有两个章节,显示第一个
     */
    private void getChapterProgress() {
        // Updates stored chapter progress after a page change. Progress only grows, because a new
        // percent is saved only when it beats the digits in the stored text.
        Chapter chapter = currentChapter();
        int start = chapter.getStart();
        int end = chapter.getEnd();
        int cur_start = readView.getPosition()[0];//当前开始
        int cur_end = readView.getPosition()[1];//当前结束

        // Runs only when the chapter under the page differs from the last one seen. cur_chapter is
        // then moved forward at the end of this block.
        if (cur_chapter.getPosition() != chapter.getPosition()) {//章节变化
            //如果进度变化,上一章已读完,认为已读完
            if (cur_chapter.getPosition() + 1 == chapter.getPosition()) {
                // Moving exactly one chapter forward marks the previous chapter finished. Jumps of
                // more than one, and moves backward, leave it unchanged.
                String process = "已阅读完";
                cur_chapter.setProgress(process);
                DBManager.getInstance(this).getDaoSession().getChapterDao().update(cur_chapter);
            }
            // A finished chapter is never lowered back to a percentage.
            if (!"已阅读完".equals(chapter.getProgress())) {
                // Percent read is how far the page end lies into the chapter. Example: start 300,
                // length 500, page end 550 gives (550 - 300) * 100 / 500 = 50, so the text reads
                // as read 50%.
                int percent = (cur_end - start) * 100 / chapter.getLength();
                String process = "已阅读".concat(String.valueOf(percent).concat("%"));
                if (percent == 100) {
                    process = "已阅读完";
                }
                // Stripping every non-digit recovers the stored percent. "Read 30%" gives 30,
                // while the unread text has no digits and counts as 0.
                String regEx = "[^0-9]";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(chapter.getProgress());
                int old_percent;
                if (TextUtils.isEmpty(matcher.replaceAll(""))) {
                    old_percent = 0;
                } else {
                    old_percent = Integer.valueOf(matcher.replaceAll(""));
                }
                // Only a higher percent is written, so paging backwards never lowers a chapter's
                // stored progress.
                if (percent > old_percent) {
                    chapter.setProgress(process);
                    DBManager.getInstance(this).getDaoSession().getChapterDao().update(chapter);
                }
            }
            // From here on the current chapter is the baseline for the next comparison.
            cur_chapter = chapter;
        }

        // The second check runs on every call, not just on a chapter change. It updates progress
        // when the whole page lies inside the chapter, or when the page starts at offset 0 and the
        // chapter is not the first.
        LogUtils.i("pregress", chapter.getProgress());
        //本页包含本章前半截,有进度从0开始显示未阅读
        if (!"已阅读完".equals(chapter.getProgress())) {
            //范围重合 或者 从开始
            if ((cur_start >= start && cur_end <= end)
                    || (readView.getPosition()[0] == 0 && chapter.getPosition() != 0)) {
                // Same percent formula and digit comparison as above. Example: start 0, length
                // 1000, page end 250 gives 25.
                int percent = (cur_end - start) * 100 / chapter.getLength();
                LogUtils.i("per", percent + "");
                String process = "已阅读".concat(String.valueOf(percent).concat("%"));
                if (percent == 100) {
                    process = "已阅读完";
                }
                String regEx = "[^0-9]";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(chapter.getProgress());
                int old_percent;
                if (TextUtils.isEmpty(matcher.replaceAll(""))) {
                    old_percent = 0;
                } else {
                    old_percent = Integer.valueOf(matcher.replaceAll(""));
                }
                if (percent > old_percent) {
                    chapter.setProgress(process);
                    DBManager.getInstance(this).getDaoSession().getChapterDao().update(chapter);
                }
            }
        }
        // If a single page spans more bytes than the first chapter's length, that first chapter is
        // marked finished. Example: chapter length 120 and a page from 0 to 900 gives 900 > 120.
        // Any failure of the update is only printed.
        if (list_c.get(0).getLength() < (cur_end - cur_start)) {
            list_c.get(0).setProgress("已阅读完");
            try {
                DBManager.getInstance(this).getDaoSession().getChapterDao().update(list_c.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //隐藏statusbar
    private void hideStatusBar() {
        // Adds FLAG_FULLSCREEN to the window flags, leaving all other flags as they are, to hide
        // the status bar.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    //显示statusbar
    private void showStatusBar() {
        // Clears only FLAG_FULLSCREEN, so the status bar shows again while the overlay is open.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    /**
     * 全屏隐藏navigation bar
     */
    public void FullScreencall() {
        // API levels 12 to 18 and 19 and above get different calls. At 19 and above the navigation
        // bar is hidden in sticky immersive mode, where it reappears briefly on a swipe.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * The window's decor view, set first thing in onCreate and used by the system UI helpers.
     */
    private View mDecorView; //decorView

    /**
     * 隐藏导航栏
     */
    private void hideSystemUI() {
        // Hides the navigation bar in non-sticky immersive mode and lays content out full screen.
        // A swipe brings the bars back until this runs again.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Shows the navigation bar but keeps the full-screen layout flags, so the page does not resize
     * when the bars appear.
     */
    private void showSystemUI() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    public void showCover() {
        // ReadView calls this on a tap. It toggles the overlay, and opening it refreshes the
        // progress slider and shows the system bars.
        if (!is_show) {
            rl_read_cover.setVisibility(View.VISIBLE);
            changeChapter(sb_read);//更新进度
            showStatusBar();
            showSystemUI();

            // The bookmark icon shows marked when a bookmark of this book starts from the page's
            // begin offset up to, but not including, its end offset.
            List<BookMark> list_bookmark = DBManager.getInstance(this).getDaoSession().getBookMarkDao().queryBuilder()
                    .where(BookMarkDao.Properties.Book_id.eq(book_id)).where(BookMarkDao.Properties.Start_position.ge(readView.getPosition()[0]))
                    .where(BookMarkDao.Properties.Start_position.lt(readView.getPosition()[1])).list();
            if (list_bookmark == null || list_bookmark.size() == 0) {
                ib_read_bookmark.setImageResource(R.drawable.ico_mark_d);
            } else {
                ib_read_bookmark.setImageResource(R.drawable.ico_mark_a);
            }
            // is_show is the single flag that decides whether the next tap opens or closes the
            // overlay.
            is_show = true;
        } else {
            // Closing also unchecks settings, so the next open starts on the progress panel.
            rl_read_cover.setVisibility(View.GONE);
            cb_read_setting.setChecked(false);
            hideSystemUI();
            hideStatusBar();
            is_show = false;
        }
    }

    /**
     * After a page turn forward, stored progress and the header name are updated for the new page.
     */
    @Override
    public void clickRight() {
        getChapterProgress();
        setName();
    }

    /**
     * ReadView calls this to bring the cover page back.
     */
    @Override
    public void showTitlePage() {
        rl_title_page.setVisibility(View.VISIBLE);
    }

    /**
     * Same updates as clickRight, after a page turn backward.
     */
    @Override
    public void clickLeft() {
        getChapterProgress();
        setName();
    }

    /**
     * Picks the header text and redraws the page.
     */
    public void setName() {
        Chapter chapter = currentChapter();
        int cur_start = readView.getPosition()[0];
        int cur_end = readView.getPosition()[1];
        // A page that contains the current chapter's start offset shows the book name. Other pages
        // show the chapter name, or the book name when the chapter has none.
        if (cur_start <= chapter.getStart() && chapter.getStart() <= cur_end) {
            readView.setBookName(book_name);
        } else {
            String name = chapter.getChapter_name();
            if (TextUtils.isEmpty(name)) {
                readView.setBookName(book_name);
            } else {
                readView.setBookName(name);
            }
        }
        // Redraws so the new header appears at once.
        readView.refresh();
    }


    /**
     * Hides the overlay and bars and resets is_show, without unchecking settings, before leaving
     * for another screen.
     */
    private void isSkip() {
        rl_read_cover.setVisibility(View.GONE);
        hideStatusBar();
        hideSystemUI();
        is_show = false;
    }

    /**
     * @param tocReferences
     * @param depth
     */
    private void logTableOfContents(List<TOCReference> tocReferences, int depth) {
        // Logs the TOC tree depth-first, indenting each title by one tab per level. For example, a
        // child of a child is logged with two tabs.
        if (tocReferences == null) {
            return;
        }
        // Each entry is logged before its children, so the output follows reading order.
        for (TOCReference tocReference : tocReferences) {
            StringBuilder tocString = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                tocString.append("\t");
            }
            tocString.append(tocReference.getTitle());
            Log.i("epublib", tocString.toString());
            logTableOfContents(tocReference.getChildren(), depth + 1);
        }
    }

    /**
     * 获取返回值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code, not the request code, selects the action: 110 for a chapter picked from
        // the directory, 120 for a bookmark.
        switch (resultCode) {
            case 110://选择目录
                // The extra is passed to readView.setChapter, the same call that the chapter
                // buttons give a chapter's start offset. -1 means nothing was picked.
                int position = data.getIntExtra("directory", -1);
                if (position != -1) {
                    readView.setChapter(position);
                    // The baseline is reset before the progress check, so a jump is not treated as
                    // reading on from the previous chapter.
                    cur_chapter = currentChapter();
                    getChapterProgress();
                }
                break;
            case 120://选择书签
                // Bookmarks return their begin and end offsets. Both being -1 means none was
                // chosen.
                int[] bookmark_position = new int[]{data.getIntExtra("bookmark_s", -1), data.getIntExtra("bookmark_e", -1)};
                if (bookmark_position[0] == -1 && bookmark_position[1] == -1) {
                    break;
                }
                readView.setBookmarkPosition(bookmark_position);
                break;

        }
    }

    /**
     * 返回键处理
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. Saving still runs afterwards because it
        // happens synchronously in this call.
        super.onBackPressed();
        exitAndSave();
    }


    /**
     * Saves the book's percent text and page begin/end offsets so the next open resumes there,
     * then stops timing and saves the reading time.
     */
    private void exitAndSave() {
        if (readView != null) {
            // Lets readView finish its own pause handling before its position is read.
            readView.setOnPause();
        }
        if (mBook != null) {
            mBook.setBook_progress(readView.getPercent());
            mBook.setBegin(readView.getPosition()[0]);
            mBook.setEnd(readView.getPosition()[1]);
            // A nonzero end offset means the book has been opened past the cover, so is_first is
            // cleared and the cover page no longer appears.
            if (readView.getPosition()[1] != 0) {
                mBook.setIs_first(false);
            }
            DBManager.getInstance(mContext).getDaoSession().getBookDao().update(mBook);
        }

        // Stops adding time. The same value is also saved in onPause, so whichever runs last
        // stores the final count.
        is_time = false;//阅读时长计时器
        SPUtils.userSetting(mContext).edit().putInt("read_time", time).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker reposts only while is_open is true, so clearing it here ends the
        // once-a-second chain.
        is_open = false;
    }

    /**
     * Starts true so the ticker scheduled in onCreate keeps reposting until onDestroy.
     */
    private boolean is_open = true;

    /**
     * Returns true for every panel that uses it, consuming touches on those panels so they do not
     * reach the overlay or reading view behind them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
