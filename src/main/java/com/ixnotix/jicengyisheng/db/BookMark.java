package com.ixnotix.jicengyisheng.db;

/**
 * A bookmark (greenDAO entity, table BOOK_MARK): the page's byte range in the book's text cache, its chapter,
 * the book's progress text then, and when it was set.
 */
public class BookMark {
    Long id;
    int start_position;
    int end_position;
    String chapter_name;
    String progress;
    int book_id;
    long time;

    public int getStart_position() {
        return start_position;
    }

    public void setStart_position(int start_position) {
        this.start_position = start_position;
    }

    public int getEnd_position() {
        return end_position;
    }

    public void setEnd_position(int end_position) {
        this.end_position = end_position;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
