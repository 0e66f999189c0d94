package com.ixnotix.jicengyisheng.view.ReadView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixnotix.jicengyisheng.utils.DensityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lays a book's text cache (UTF-8, paragraphs split by '\n') out in pages and draws the current one. A page is
 * the byte range [begin, end) of the text that fits the screen's lines at the current font; positions,
 * chapters and bookmarks are such byte offsets. The header shows the book (or chapter) name, the footer the
 * percent read up to the page's end, the time and the battery.
 */
public class PageFactory {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** Set when the reader pages back from the first page: the cover page is to be shown again. */
    public boolean is_title_page;
    private final int width;
    private final int height;
    private int margin;
    private byte[] text = new byte[0];
    private int begin;
    private int end;
    private final List<String> lines = new ArrayList<>();
    private int fontSize;
    private int lineSpace;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bgBitmap;
    private String bookName = "";
    private float power;

    public PageFactory(Context context, int width, int height, int fontSize) {
        this.width = width;
        this.height = height;
        setContext(context);
        setTextFont(fontSize, fontSize / 2);
    }

    public void setContext(Context context) {
        margin = DensityUtil.dip2px(context, 15);
        infoPaint.setTextSize(DensityUtil.dip2px(context, 12));
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public void setContentColor(int textColor, int infoColor) {
        textPaint.setColor(textColor);
        infoPaint.setColor(infoColor);
    }

    public void setPower(float power) {
        this.power = power;
    }

    /** Reads the text cache at path and lays out the page that starts at position[0]. */
    public void openBook(String path, int[] position) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        text = bytes;
        setPosition(position);
    }

    public int[] getPosition() {
        return new int[]{begin, end};
    }

    public void setPosition(int[] position) {
        pageFrom(position[0]);
    }

    /** Jumps to the page that starts at a chapter's first byte. */
    public void setChapter(int start) {
        pageFrom(start);
    }

    /** Jumps to the paragraph at percent (0..100) of the text; 100 is the last page. */
    public void setPercent(int percent) {
        if (percent >= 100) {
            pageBefore(text.length);
        } else {
            pageFrom(paragraphStart((int) ((long) text.length * Math.max(0, percent) / 100)));
        }
    }

    /** The share of the text read up to the page's end, e.g. "37.52%". */
    public String getPercent() {
        float percent = text.length == 0 ? 0 : end * 100f / text.length;
        return String.format(Locale.US, "%.2f%%", percent);
    }

    public int getTextFont() {
        return fontSize;
    }

    public int getTextLineSpace() {
        return lineSpace;
    }

    public void setTextFont(int fontSize) {
        setTextFont(fontSize, lineSpace);
    }

    /** Changes the font and line spacing in px and lays the page out again from its begin. */
    public void setTextFont(int fontSize, int lineSpace) {
        this.fontSize = fontSize;
        this.lineSpace = lineSpace;
        textPaint.setTextSize(fontSize);
        pageFrom(begin);
    }

    public void nextPage() {
        if (end < text.length) {
            pageFrom(end);
        }
    }

    public void prePage() {
        if (begin <= 0) {
            is_title_page = true;
        } else {
            pageBefore(begin);
        }
    }

    public void onDraw(Canvas canvas) {
        if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, 0, 0, null);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        float infoSize = infoPaint.getTextSize();
        canvas.drawText(bookName == null ? "" : bookName, margin, margin + infoSize, infoPaint);
        float y = top();
        for (String line : lines) {
            y += fontSize;
            canvas.drawText(line, margin, y, textPaint);
            y += lineSpace;
        }
        float bottom = height - margin;
        canvas.drawText(getPercent(), margin, bottom, infoPaint);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        canvas.drawText(time, (width - infoPaint.measureText(time)) / 2, bottom, infoPaint);
        String battery = "电量 " + (int) power + "%";
        canvas.drawText(battery, width - margin - infoPaint.measureText(battery), bottom, infoPaint);
    }

    private float top() {
        return margin + infoPaint.getTextSize() * 2;
    }

    private int maxLines() {
        float room = height - margin - infoPaint.getTextSize() * 2 - top();
        return Math.max(1, (int) ((room + lineSpace) / (fontSize + lineSpace)));
    }

    /** The lines of one paragraph (without its '\n'); an empty paragraph is one empty line. */
    private List<String> breakLines(String paragraph) {
        List<String> out = new ArrayList<>();
        int from = 0;
        while (from < paragraph.length()) {
            int n = Math.max(1, textPaint.breakText(paragraph, from, paragraph.length(), true, width - 2 * margin, null));
            out.add(paragraph.substring(from, from + n));
            from += n;
        }
        if (out.isEmpty()) {
            out.add("");
        }
        return out;
    }

    private int paragraphStart(int offset) {
        int i = Math.min(offset, text.length);
        while (i > 0 && text[i - 1] != '\n') {
            i--;
        }
        return i;
    }

    private int paragraphEnd(int offset) {
        int i = offset;
        while (i < text.length && text[i] != '\n') {
            i++;
        }
        return Math.min(i + 1, text.length);
    }

    /** The paragraph text in [from, to) without its trailing newline. */
    private String paragraph(int from, int to) {
        return new String(text, from, to - from, UTF_8).replaceAll("[\r\n]+$", "");
    }

    private static int bytes(String s) {
        return s.getBytes(UTF_8).length;
    }

    /** Lays out the page that starts at from. */
    private void pageFrom(int from) {
        begin = Math.max(0, Math.min(from, text.length));
        lines.clear();
        int pos = begin;
        int max = maxLines();
        while (lines.size() < max && pos < text.length) {
            int paraEnd = paragraphEnd(pos);
            List<String> para = breakLines(paragraph(pos, paraEnd));
            int n = Math.min(para.size(), max - lines.size());
            for (int i = 0; i < n; i++) {
                lines.add(para.get(i));
                pos += bytes(para.get(i));
            }
            if (n == para.size()) {
                pos = paraEnd;
            }
        }
        end = pos;
    }

    /** Lays out the page that ends where to is: the last screenful of lines before it (or the first page). */
    private void pageBefore(int to) {
        List<Integer> sizes = new ArrayList<>();
        int pos = Math.min(to, text.length);
        int max = maxLines();
        while (sizes.size() < max && pos > 0) {
            int start = paragraphStart(pos - 1);
            String para = paragraph(start, pos);
            List<String> paraLines = breakLines(para);
            for (int i = paraLines.size() - 1; i >= 0; i--) {
                sizes.add(0, bytes(paraLines.get(i)));
            }
            int last = paraLines.size() - 1;
            sizes.set(last, sizes.get(last) + (pos - start) - bytes(para));
            pos = start;
        }
        for (int i = 0; i < sizes.size() - max; i++) {
            pos += sizes.get(i);
        }
        pageFrom(pos);
    }
}
