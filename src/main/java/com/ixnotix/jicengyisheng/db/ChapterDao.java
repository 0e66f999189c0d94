/*
 * Maps Chapter objects to and from the CHAPTER table for greenDAO. Properties fixes the column
 * order, createTable builds the table, bindValues writes an entity into an insert or update
 * statement, and readEntity fills one from a query row. A property with ordinal n is read at
 * cursor offset + n and bound at index n + 1, so all three places must change together.
 */
package com.ixnotix.jicengyisheng.db;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "CHAPTER" (what greenDAO's generator makes for {@link Chapter}). */
public class ChapterDao extends IdDao<Chapter> {

    public static final String TABLENAME = "CHAPTER";

    /** Properties of entity Chapter; the ordinals are the column indexes. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Start = new Property(1, int.class, "start", false, "START");
        public final static Property End = new Property(2, int.class, "end", false, "END");
        public final static Property Position = new Property(3, int.class, "position", false, "POSITION");
        /**
         * start, end, position, length and book_id are int fields, so they cannot hold values
         * above Integer.MAX_VALUE.
         */
        public final static Property Length = new Property(4, int.class, "length", false, "LENGTH");
        public final static Property Progress = new Property(5, String.class, "progress", false, "PROGRESS");
        public final static Property Book_id = new Property(6, int.class, "book_id", false, "BOOK_ID");
        public final static Property Book_name = new Property(7, String.class, "book_name", false, "BOOK_NAME");
        public final static Property Chapter_name = new Property(8, String.class, "chapter_name", false, "CHAPTER_NAME");
    }

    public ChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(Database db, boolean ifNotExists) {
        // The five int fields become NOT NULL integers; progress, book_name and chapter_name are
        // nullable text.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CHAPTER\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"START\" INTEGER NOT NULL,\"END\" INTEGER NOT NULL,\"POSITION\" INTEGER NOT NULL,\"LENGTH\" INTEGER NOT NULL,"
                + "\"PROGRESS\" TEXT,\"BOOK_ID\" INTEGER NOT NULL,\"BOOK_NAME\" TEXT,\"CHAPTER_NAME\" TEXT);");
    }

    @Override
    Chapter newEntity() {
        return new Chapter();
    }

    @Override
    void setKey(Chapter entity, Long id) {
        entity.id = id;
    }

    @Override
    protected Long getKey(Chapter entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Chapter entity) {
        // A null id leaves parameter 1 unbound, letting SQLite choose the row id on insert.
        bindId(stmt, entity.id);
        stmt.bindLong(2, entity.start);
        stmt.bindLong(3, entity.end);
        stmt.bindLong(4, entity.position);
        stmt.bindLong(5, entity.length);
        // A null progress is not bound and stays NULL in the row.
        bindText(stmt, 6, entity.progress);
        stmt.bindLong(7, entity.book_id);
        bindText(stmt, 8, entity.book_name);
        bindText(stmt, 9, entity.chapter_name);
    }

    @Override
    protected void readEntity(Cursor cursor, Chapter entity, int offset) {
        // A NULL _id reads back as a null key through readId.
        entity.id = readId(cursor, offset);
        entity.start = cursor.getInt(offset + 1);
        entity.end = cursor.getInt(offset + 2);
        entity.position = cursor.getInt(offset + 3);
        entity.length = cursor.getInt(offset + 4);
        entity.progress = readText(cursor, offset + 5);
        entity.book_id = cursor.getInt(offset + 6);
        // Where the row holds NULL, readText gives null for book_name and chapter_name.
        entity.book_name = readText(cursor, offset + 7);
        entity.chapter_name = readText(cursor, offset + 8);
    }
}
