package com.ixnotix.jicengyisheng.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * What greenDAO's generator writes into each of the four DAOs alike: a Long key in column 0 ("_id"),
 * entities read by filling a new instance, and null-safe binding and reading of text columns.
 */
abstract class IdDao<T> extends AbstractDao<T, Long> {

    IdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** A new, empty entity for readEntity to fill. */
    abstract T newEntity();

    abstract void setKey(T entity, Long id);

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        T entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long updateKeyAfterInsert(T entity, long rowId) {
        setKey(entity, rowId);
        return rowId;
    }

    @Override
    protected boolean hasKey(T entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    static void bindId(DatabaseStatement stmt, Long id) {
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    static Long readId(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    static String readText(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }
}
