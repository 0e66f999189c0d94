/*
 * Maps Book objects to and from the BOOK table for greenDAO. createTable builds the schema,
 * bindValues writes an entity's fields into an insert or update statement, and readEntity fills an
 * entity from a query row. All three use the column order fixed by Properties, so for every
 * property the ordinal, its place in CREATE TABLE, its bind index minus one and its cursor offset
 * must agree. Key handling, entity creation and the null-safe text helpers come from IdDao.
 */
package com.ixnotix.jicengyisheng.db;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "BOOK" (what greenDAO's generator makes for {@link Book}). */
public class BookDao extends IdDao<Book> {

    public static final String TABLENAME = "BOOK";

    /** Properties of entity Book; the ordinals are the column indexes. */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column "_id". Every other property with ordinal n is bound
         * at statement index n + 1 and read at cursor offset + n, so adding or reordering a
         * property means changing createTable, bindValues and readEntity together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property Begin = new Property(3, int.class, "begin", false, "BEGIN");
        public final static Property End = new Property(4, int.class, "end", false, "END");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property BookId = new Property(7, String.class, "bookId", false, "BOOK_ID");
        public final static Property UrlPath = new Property(8, String.class, "urlPath", false, "URL_PATH");
        public final static Property FileName = new Property(9, String.class, "fileName", false, "FILE_NAME");
        public final static Property Part = new Property(10, long.class, "part", false, "PART");
        public final static Property Mend = new Property(11, long.class, "mend", false, "MEND");
        public final static Property Loading = new Property(12, int.class, "loading", false, "LOADING");
        public final static Property CoverName = new Property(13, String.class, "coverName", false, "COVER_NAME");
        public final static Property LocalPath = new Property(14, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property CoverPath = new Property(15, String.class, "coverPath", false, "COVER_PATH");
        public final static Property Publish = new Property(16, String.class, "publish", false, "PUBLISH");
        public final static Property LargeCoverPath = new Property(17, String.class, "largeCoverPath", false, "LARGE_COVER_PATH");
        public final static Property LastTime = new Property(18, String.class, "lastTime", false, "LAST_TIME");
        public final static Property Book_progress = new Property(19, String.class, "book_progress", false, "BOOK_PROGRESS");
        public final static Property Is_first = new Property(20, boolean.class, "is_first", false, "IS_FIRST");
    }

    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(Database db, boolean ifNotExists) {
        // Primitive fields get INTEGER NOT NULL columns and object fields get nullable ones, so
        // only the text columns and the key may hold NULL. Booleans are stored as 0 or 1 integers.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BOOK\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"NAME\" TEXT,\"AUTHOR\" TEXT,\"BEGIN\" INTEGER NOT NULL,\"END\" INTEGER NOT NULL,\"TYPE\" INTEGER NOT NULL,"
                + "\"REMARK\" TEXT,\"BOOK_ID\" TEXT,\"URL_PATH\" TEXT,\"FILE_NAME\" TEXT,\"PART\" INTEGER NOT NULL,"
                + "\"MEND\" INTEGER NOT NULL,\"LOADING\" INTEGER NOT NULL,\"COVER_NAME\" TEXT,\"LOCAL_PATH\" TEXT,"
                + "\"COVER_PATH\" TEXT,\"PUBLISH\" TEXT,\"LARGE_COVER_PATH\" TEXT,\"LAST_TIME\" TEXT,\"BOOK_PROGRESS\" TEXT,"
                + "\"IS_FIRST\" INTEGER NOT NULL);");
    }

    @Override
    Book newEntity() {
        // IdDao.readEntity calls this for the empty instance that readEntity then fills.
        return new Book();
    }

    @Override
    void setKey(Book entity, Long id) {
        // IdDao.updateKeyAfterInsert calls this with the new row id, so an inserted Book carries
        // its key afterwards.
        entity.id = id;
    }

    @Override
    protected Long getKey(Book entity) {
        // Gives null for a null entity or for one never inserted; IdDao.hasKey relies on this.
        return entity == null ? null : entity.id;
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Book entity) {
        // A null id leaves parameter 1 unbound, so SQLite stores NULL and the AUTOINCREMENT column
        // picks the next row id.
        bindId(stmt, entity.id);
        // Text parameters are bound only when non-null, so a null name stays NULL in the row. SQL
        // indexes start at 1, one past the property ordinal.
        bindText(stmt, 2, entity.name);
        bindText(stmt, 3, entity.author);
        stmt.bindLong(4, entity.begin);
        stmt.bindLong(5, entity.end);
        stmt.bindLong(6, entity.type);
        bindText(stmt, 7, entity.remark);
        bindText(stmt, 8, entity.bookId);
        bindText(stmt, 9, entity.urlPath);
        bindText(stmt, 10, entity.fileName);
        stmt.bindLong(11, entity.part);
        stmt.bindLong(12, entity.mend);
        stmt.bindLong(13, entity.loading);
        bindText(stmt, 14, entity.coverName);
        bindText(stmt, 15, entity.localPath);
        bindText(stmt, 16, entity.coverPath);
        bindText(stmt, 17, entity.publish);
        bindText(stmt, 18, entity.largeCoverPath);
        bindText(stmt, 19, entity.lastTime);
        bindText(stmt, 20, entity.book_progress);
        // The boolean is stored as 1 or 0 to fit the INTEGER NOT NULL column.
        stmt.bindLong(21, entity.is_first ? 1L : 0L);
    }

    @Override
    protected void readEntity(Cursor cursor, Book entity, int offset) {
        // offset is the cursor column where this entity's columns start, so a query that puts
        // other columns first still reads the right ones. With offset 0, for example, begin comes
        // from column 3.
        entity.id = readId(cursor, offset);
        entity.name = readText(cursor, offset + 1);
        entity.author = readText(cursor, offset + 2);
        entity.begin = cursor.getInt(offset + 3);
        entity.end = cursor.getInt(offset + 4);
        entity.type = cursor.getInt(offset + 5);
        entity.remark = readText(cursor, offset + 6);
        entity.bookId = readText(cursor, offset + 7);
        entity.urlPath = readText(cursor, offset + 8);
        entity.fileName = readText(cursor, offset + 9);
        entity.part = cursor.getLong(offset + 10);
        entity.mend = cursor.getLong(offset + 11);
        entity.loading = cursor.getInt(offset + 12);
        entity.coverName = readText(cursor, offset + 13);
        entity.localPath = readText(cursor, offset + 14);
        entity.coverPath = readText(cursor, offset + 15);
        entity.publish = readText(cursor, offset + 16);
        entity.largeCoverPath = readText(cursor, offset + 17);
        entity.lastTime = readText(cursor, offset + 18);
        entity.book_progress = readText(cursor, offset + 19);
        // Any nonzero stored value reads back as true.
        entity.is_first = cursor.getShort(offset + 20) != 0;
    }
}
