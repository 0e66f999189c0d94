/*
 * Ties the four DAOs to one database at schema version 1. The constructor registers each DAO class
 * so that sessions can build their configs, and the open helpers create every table when the
 * database is new.
 */
package com.ixnotix.jicengyisheng.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Master of the app's database, schema version 1 (what greenDAO's generator makes): tables and sessions. */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true. With false, creating a table in a
        // database that already has it throws an error.
        BookDao.createTable(db, ifNotExists);
        ChapterDao.createTable(db, ifNotExists);
        BookMarkDao.createTable(db, ifNotExists);
        YellowDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        for (String table : new String[]{BookDao.TABLENAME, ChapterDao.TABLENAME, BookMarkDao.TABLENAME, YellowDao.TABLENAME}) {
            db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookDao.class);
        registerDaoClass(ChapterDao.class);
        registerDaoClass(BookMarkDao.class);
        registerDaoClass(YellowDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope makes a session hand back the same object for a key it has
        // already loaded.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables in a new database. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // The database is new here, so no table exists yet and the plain CREATE TABLE form is
            // used.
            createAllTables(db, false);
        }
    }

    /** For development: an upgrade drops all tables and creates them anew. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any version change drops every table first, so all stored books, chapters, bookmarks
            // and downloads are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
