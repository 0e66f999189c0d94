package com.ixnotix.jicengyisheng.db;

import android.content.Context;

/** The app's one greenDAO session over the database "jicengyisheng.db", opened on first use. */
public class DBManager {
    private static DBManager instance;
    private final Context app;
    private final DaoSession daoSession;

    private DBManager(Context app) {
        this.app = app;
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(app, "jicengyisheng.db").getWritableDb()).newSession();
    }

    /** Callers pass an activity, a fragment's activity or the application, from any thread. */
    public static synchronized DBManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new DBManager(app);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
