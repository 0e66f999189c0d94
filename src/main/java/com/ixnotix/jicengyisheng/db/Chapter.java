package com.ixnotix.jicengyisheng.db;

/**
 * A chapter of a book's text cache (greenDAO entity, table CHAPTER): its byte range [start, end), its place
 * in the spine, its TOC name and the reading progress text shown in the directory.
 */
public class Chapter {
    Long id;
    int start;
    int end;
    int position;
    int length;
    String progress;
    int book_id;
    String book_name;
    String chapter_name;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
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

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }
}
