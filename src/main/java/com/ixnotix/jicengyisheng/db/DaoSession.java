/*
 * Builds one DAO per entity over a shared database and registers each under its entity class, so
 * generic session calls such as insert or load find the right DAO.
 */
package com.ixnotix.jicengyisheng.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The session over the app's database (what greenDAO's generator makes): one DAO per entity. */
public class DaoSession extends AbstractDaoSession {

    private final BookDao bookDao;
    private final ChapterDao chapterDao;
    private final BookMarkDao bookMarkDao;
    private final YellowDao yellowDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each DAO gets its own copy of the config, made by config() with this session's identity
        // scope.
        bookDao = new BookDao(config(daoConfigMap, BookDao.class, type), this);
        chapterDao = new ChapterDao(config(daoConfigMap, ChapterDao.class, type), this);
        bookMarkDao = new BookMarkDao(config(daoConfigMap, BookMarkDao.class, type), this);
        yellowDao = new YellowDao(config(daoConfigMap, YellowDao.class, type), this);
        // Registering by entity class lets AbstractDaoSession route a call like insert(book) to
        // bookDao.
        registerDao(Book.class, bookDao);
        registerDao(Chapter.class, chapterDao);
        registerDao(BookMark.class, bookMarkDao);
        registerDao(Yellow.class, yellowDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The master's config is cloned so that the identity scope set next belongs to this
        // session only. For a DAO class that DaoMaster never registered, get returns null and
        // clone throws.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public ChapterDao getChapterDao() {
        return chapterDao;
    }

    public BookMarkDao getBookMarkDao() {
        return bookMarkDao;
    }

    public YellowDao getYellowDao() {
        return yellowDao;
    }
}
