/*
 * Shows one page of a book. PageFactory draws the page into an off-screen, screen-sized bitmap,
 * and onDraw only copies that bitmap. The constructor reads the saved font size and line spacing,
 * sizes the bitmap to the full display, sets up the factory and opens the book at a position. Each
 * setter changes the factory and then calls refresh to redraw the bitmap and invalidate the view.
 * A tap on the right third moves to the next page, the left third to the previous page, and the
 * middle asks the listener to show the cover. setOnPause writes the font settings back to the same
 * preferences that the constructor reads.
 */
package com.ixnotix.jicengyisheng.view.ReadView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.DensityUtil;

public class ReadView extends View {
    private PageFactory pagefactory;
    private int width, height;
    /**
     * The default is always overwritten in the constructor by the saved value or 18dp.
     */
    private int font_size = 36;
    private int font_space=26;
    /**
     * The only page image. mCurrentPageCanvas draws into it, and every redraw reuses it.
     */
    private Bitmap mCurrentPageBitmap;
    private Canvas mCurrentPageCanvas;
    private SharedPreferences sp;
    private ShowCoverListener scl;
    private String path;

    /**
     * Callbacks fired from onTouchEvent, one for each tap region, plus one for reaching a title
     * page.
     */
    public interface ShowCoverListener {
        void showCover();

        void clickLeft();

        void clickRight();

        void showTitlePage();
    }

    public ReadView(Context context, String path, String bookName, int[] position) {
        super(context);
        context = getContext();
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Defaults are in pixels: 18dp for the text and 13dp for the line spacing. Saved values
        // come from setOnPause.
        font_size = sp.getInt("font_size", DensityUtil.dip2px(getContext(), 18));
        font_space = sp.getInt("font_space", DensityUtil.dip2px(getContext(), 13));
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // On API 17 and later getRealSize includes the system bars, so the bitmap covers the whole
        // physical display. Older versions use getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            manager.getDefaultDisplay().getRealSize(point);
        else
            manager.getDefaultDisplay().getSize(point);
        width = point.x;
        height = point.y;
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 screen needs about 8.3 MB.
        mCurrentPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCurrentPageCanvas = new Canvas(mCurrentPageBitmap);
        pagefactory = new PageFactory(context, width, height, font_size);
        pagefactory.setContext(context);
        pagefactory.setBookName(bookName);
        setFont_size(font_size,font_space);
        // path must be set before setPosition, because openBook reads it there.
        this.path=path;
        setPosition(position);
    }

    public void setPosition(int[] position) {
        try {
            pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getContext().getResources(), R.color.bg_f8));
            // Any exception from opening or drawing is only printed, and the bitmap keeps whatever
            // it held before.
            pagefactory.openBook(path, position);
            pagefactory.onDraw(mCurrentPageCanvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The page is already rendered into the bitmap, so drawing is a plain copy.
        canvas.drawBitmap(mCurrentPageBitmap, 0, 0, null);
        canvas.restore();
    }

    public void setBackGround(Bitmap bitmap) {
        pagefactory.setBgBitmap(bitmap);
    }

    public void setDrawBitMap(Bitmap bitmap) {
        // Only swaps the reference. refresh passes in the same bitmap it already holds.
        mCurrentPageBitmap = bitmap;
    }

    public void setNightMode(boolean is_night) {
        // A new full-screen bitmap filled with the background colour becomes the factory's page
        // background for the chosen mode.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (is_night) {
            // Both branches set a pair of text colours, darker for night mode and lighter for day
            // mode.
            pagefactory.setContentColor(0xFF626262, 0xFF515151);
            bitmap.eraseColor(ContextCompat.getColor(getContext(), R.color.bg_1c));
            setBackGround(bitmap);
        } else {
            pagefactory.setContentColor(0xFF464646, 0xFF999999);
            bitmap.eraseColor(ContextCompat.getColor(getContext(), R.color.bg_f8));
            setBackGround(bitmap);
        }
        refresh();
    }

    public void setOnPause() {
        // Two separate editors, each applied asynchronously. The constructor reads both keys on
        // the next open.
        int size = pagefactory.getTextFont();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("font_size", size);
        editor.apply();
        int space= pagefactory.getTextLineSpace();
        SharedPreferences.Editor editor2 = sp.edit();
        editor2.putInt("font_space",space );
        editor2.apply();
    }

    public int[] getPosition() {
        return pagefactory.getPosition();
    }

    public void setBookmarkPosition(int[] position) {
        pagefactory.setPosition(position);
        refresh();
    }

    public String getPercent(){
        return pagefactory.getPercent();
    }

    public void setFont_size(int font_size){
        pagefactory.setTextFont(font_size);
        refresh();
    }
    public void setFont_size(int font_size,int lineSpace){
        pagefactory.setTextFont(font_size,lineSpace);
        refresh();
    }

    public void setPresent(int present){
        pagefactory.setPercent(present);
        refresh();
    }

    public void setChapter(int length){
        pagefactory.setChapter(length);
        refresh();
    }

    public void setPower(float power){
        pagefactory.setPower(power);
        refresh();
    }

    public void setBookName(String bookname){
        pagefactory.setBookName(bookname);
    }

    public void refresh() {
        // Redraws the current page into the bitmap, then invalidates so onDraw copies it to the
        // screen.
        pagefactory.onDraw(mCurrentPageCanvas);

        setDrawBitMap(mCurrentPageBitmap);
        invalidate();
    }

    public void setShowCoverListener(ShowCoverListener scl) {
        this.scl = scl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Integer division: with width 1080, x above 720 turns forward, x below 360 turns
            // back, and anything between shows the cover.
            if (event.getX() > width * 2 / 3) {
                pagefactory.nextPage();
                pagefactory.onDraw(mCurrentPageCanvas);
                setDrawBitMap(mCurrentPageBitmap);
                if (scl != null)
                    scl.clickRight();
            } else if (event.getX() < width / 3) {
                pagefactory.prePage();
                pagefactory.onDraw(mCurrentPageCanvas);
                setDrawBitMap(mCurrentPageBitmap);
                // The factory raises is_title_page when turning back lands on a title page. It is
                // cleared here so the callback fires once.
                if (scl != null && pagefactory.is_title_page) {
                    scl.showTitlePage();
                    pagefactory.is_title_page = false;
                }
                if (scl != null)
                    scl.clickLeft();
            } else {
                if (scl != null)
                    scl.showCover();
            }
            // Every down event redraws, including a middle tap where the page did not change.
            invalidate();
            return true;
        }
        // All non-down events are ignored, so only the first touch of a gesture acts.
        return false;
    }
}
