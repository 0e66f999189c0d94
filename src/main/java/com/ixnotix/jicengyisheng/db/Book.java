package com.ixnotix.jicengyisheng.db;

/**
 * A book of the shelf (greenDAO entity, table BOOK): what the book store downloads (url, file, bytes done of
 * total, loading 1 downloading / 2 paused / 3 done, covers) and where the reader stands (begin/end byte
 * offsets of the page in the text cache, progress text, is_first until the book was read past its cover).
 */
public class Book {
    public Long id;
    public String name;
    public String author;
    public int begin;
    public int end;
    /** Given 1 by the book store; read nowhere. */
    public int type;
    /** Given "" by the book store; read nowhere. */
    public String remark;
    public String bookId;
    public String urlPath;
    public String fileName;
    public long part;
    public long mend;
    public int loading;
    public String coverName;
    public String localPath;
    public String coverPath;
    public String publish;
    public String largeCoverPath;
    public String lastTime;
    public String book_progress;
    public boolean is_first;

    public Book() {
    }

    public Book(Long id, String name, String author, int begin, int end, int type, String remark, String bookId,
                String urlPath, String fileName, long part, long mend, int loading, String coverName, String localPath,
                String coverPath, String publish, String largeCoverPath, String lastTime, String book_progress,
                boolean is_first) {
        this.id = id;
        this.name = name;
        this.author = author;
        this.begin = begin;
        this.end = end;
        this.type = type;
        this.remark = remark;
        this.bookId = bookId;
        this.urlPath = urlPath;
        this.fileName = fileName;
        this.part = part;
        this.mend = mend;
        this.loading = loading;
        this.coverName = coverName;
        this.localPath = localPath;
        this.coverPath = coverPath;
        this.publish = publish;
        this.largeCoverPath = largeCoverPath;
        this.lastTime = lastTime;
        this.book_progress = book_progress;
        this.is_first = is_first;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getBookId() {
        return bookId;
    }

    public void setPart(long part) {
        this.part = part;
    }

    public void setLoading(int loading) {
        this.loading = loading;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPublish() {
        return publish;
    }

    public void setLargeCoverPath(String largeCoverPath) {
        this.largeCoverPath = largeCoverPath;
    }

    public void setBook_progress(String book_progress) {
        this.book_progress = book_progress;
    }

    public boolean getIs_first() {
        return is_first;
    }

    public void setIs_first(boolean is_first) {
        this.is_first = is_first;
    }
}
