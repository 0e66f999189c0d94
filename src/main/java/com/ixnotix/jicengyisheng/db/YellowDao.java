/*
 * Maps Yellow download records to and from the YELLOW table for greenDAO. Properties fixes the
 * column order and createTable builds the table. bindValues writes an entity's fields at bind
 * index ordinal + 1, and readEntity reads them at offset + ordinal. Keys and text helpers come
 * from IdDao.
 */
package com.ixnotix.jicengyisheng.db;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "YELLOW" (what greenDAO's generator makes for {@link Yellow}). */
public class YellowDao extends IdDao<Yellow> {

    public static final String TABLENAME = "YELLOW";

    /** Properties of entity Yellow; the ordinals are the column indexes. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MyId = new Property(1, String.class, "myId", false, "MY_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        /**
         * point and total are long, so byte counts above 2 GB still fit; both columns are NOT
         * NULL.
         */
        public final static Property Point = new Property(3, long.class, "point", false, "POINT");
        public final static Property Total = new Property(4, long.class, "total", false, "TOTAL");
        public final static Property IsFinish = new Property(5, boolean.class, "isFinish", false, "IS_FINISH");
        public final static Property Packages = new Property(6, String.class, "packages", false, "PACKAGES");
        public final static Property Filename = new Property(7, String.class, "filename", false, "FILENAME");
    }

    public YellowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(Database db, boolean ifNotExists) {
        // IS_FINISH is an INTEGER column because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"YELLOW\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"MY_ID\" TEXT,\"URL\" TEXT,\"POINT\" INTEGER NOT NULL,\"TOTAL\" INTEGER NOT NULL,"
                + "\"IS_FINISH\" INTEGER NOT NULL,\"PACKAGES\" TEXT,\"FILENAME\" TEXT);");
    }

    @Override
    Yellow newEntity() {
        return new Yellow();
    }

    @Override
    void setKey(Yellow entity, Long id) {
        entity.id = id;
    }

    @Override
    protected Long getKey(Yellow entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Yellow entity) {
        // A null id leaves the key unbound, so an insert gets the next row id from SQLite.
        bindId(stmt, entity.id);
        bindText(stmt, 2, entity.myId);
        bindText(stmt, 3, entity.url);
        stmt.bindLong(4, entity.point);
        stmt.bindLong(5, entity.total);
        // isFinish is written as 1 or 0.
        stmt.bindLong(6, entity.isFinish ? 1L : 0L);
        bindText(stmt, 7, entity.packages);
        bindText(stmt, 8, entity.filename);
    }

    @Override
    protected void readEntity(Cursor cursor, Yellow entity, int offset) {
        // With offset 0, point is read from column 3 and isFinish from column 5.
        entity.id = readId(cursor, offset);
        entity.myId = readText(cursor, offset + 1);
        entity.url = readText(cursor, offset + 2);
        entity.point = cursor.getLong(offset + 3);
        entity.total = cursor.getLong(offset + 4);
        // Any nonzero value in IS_FINISH reads as true, so a stored 1 gives true and 0 gives
        // false.
        entity.isFinish = cursor.getShort(offset + 5) != 0;
        entity.packages = readText(cursor, offset + 6);
        // A NULL filename reads back as null.
        entity.filename = readText(cursor, offset + 7);
    }
}
