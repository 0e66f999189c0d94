/*
 * Maps BookMark objects to and from the BOOK_MARK table for greenDAO, using the same scheme as the
 * other DAOs. Properties fixes the column order and createTable builds the table. bindValues
 * writes an entity into a statement at index ordinal + 1, and readEntity reads it back at offset +
 * ordinal.
 */
package com.ixnotix.jicengyisheng.db;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "BOOK_MARK" (what greenDAO's generator makes for {@link BookMark}). */
public class BookMarkDao extends IdDao<BookMark> {

    public static final String TABLENAME = "BOOK_MARK";

    /** Properties of entity BookMark; the ordinals are the column indexes. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Start_position = new Property(1, int.class, "start_position", false, "START_POSITION");
        public final static Property End_position = new Property(2, int.class, "end_position", false, "END_POSITION");
        public final static Property Chapter_name = new Property(3, String.class, "chapter_name", false, "CHAPTER_NAME");
        public final static Property Progress = new Property(4, String.class, "progress", false, "PROGRESS");
        /**
         * book_id is a plain integer column, and the table declares no foreign key, so nothing in
         * the database removes bookmarks when a book row is deleted.
         */
        public final static Property Book_id = new Property(5, int.class, "book_id", false, "BOOK_ID");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
    }

    public BookMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(Database db, boolean ifNotExists) {
        // Only the key and the two text columns may be NULL; positions, book id and time are NOT
        // NULL integers.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BOOK_MARK\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"START_POSITION\" INTEGER NOT NULL,\"END_POSITION\" INTEGER NOT NULL,\"CHAPTER_NAME\" TEXT,"
                + "\"PROGRESS\" TEXT,\"BOOK_ID\" INTEGER NOT NULL,\"TIME\" INTEGER NOT NULL);");
    }

    @Override
    BookMark newEntity() {
        return new BookMark();
    }

    @Override
    void setKey(BookMark entity, Long id) {
        entity.id = id;
    }

    @Override
    protected Long getKey(BookMark entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, BookMark entity) {
        // A null id leaves the key unbound, so SQLite assigns the next row id on insert.
        bindId(stmt, entity.id);
        stmt.bindLong(2, entity.start_position);
        stmt.bindLong(3, entity.end_position);
        bindText(stmt, 4, entity.chapter_name);
        bindText(stmt, 5, entity.progress);
        stmt.bindLong(6, entity.book_id);
        // time is bound as a 64-bit integer, so its whole long value survives the round trip.
        stmt.bindLong(7, entity.time);
    }

    @Override
    protected void readEntity(Cursor cursor, BookMark entity, int offset) {
        entity.id = readId(cursor, offset);
        // Columns are read at offset + ordinal; with offset 0, chapter_name comes from column 3.
        entity.start_position = cursor.getInt(offset + 1);
        entity.end_position = cursor.getInt(offset + 2);
        entity.chapter_name = readText(cursor, offset + 3);
        entity.progress = readText(cursor, offset + 4);
        entity.book_id = cursor.getInt(offset + 5);
        entity.time = cursor.getLong(offset + 6);
    }
}
