// Stand-in for xUtils 2's DbUtils: a small object store on android.database.sqlite, one table per bean class.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table name = the bean's simple class name; columns = its non-static, non-transient fields of simple
 * types (String, numbers, boolean, Date). The field "id" (else "_id") is the primary key: a String id is
 * given by the caller, an int/long id of 0 is assigned by SQLite on save.
 */
public class DbUtils {
    private static final Map<String, DbUtils> OPEN = new HashMap<>();

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getAbsolutePath();
        DbUtils db = OPEN.get(path);
        if (db == null || !db.database.isOpen()) {
            SQLiteDatabase database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
            // Only the stored version number changes and the old rows stay; xUtils 2 without an
            // upgrade listener drops every table when the version differs.
            if (database.getVersion() != config.dbVersion) {
                database.setVersion(config.dbVersion);
            }
            db = new DbUtils(database);
            OPEN.put(path, db);
        }
        return db;
    }

    public synchronized void createTableIfNotExist(Class<?> type) throws DbException {
        if (tables.contains(type)) {
            return;
        }
        Field id = idField(type);
        // The table is named after the simple class name, so two beans with the same simple name
        // share one table; xUtils 2 defaults to the full class name with dots turned into
        // underscores.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(type.getSimpleName())).append(" (");
        String separator = "";
        for (Field f : columns(type)) {
            sql.append(separator).append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f.equals(id)) {
                sql.append(isIntegral(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            separator = ", ";
        }
        try {
            database.execSQL(sql.append(')').toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
        tables.add(type);
    }

    public synchronized void save(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    /** Inserts, or replaces the row with the same id. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized <T> T findById(Class<T> type, Object idValue) throws DbException {
        List<T> found = findAll(Selector.from(type).where(requireId(type).getName(), "=", idValue));
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        createTableIfNotExist(type);
        List<T> result = new ArrayList<>();
        List<Field> fields = columns(type);
        Cursor cursor = null;
        try {
            cursor = database.query(quote(type.getSimpleName()), null,
                    selector.getWhereClause(), selector.getWhereArgs(), null, null, null);
            while (cursor.moveToNext()) {
                T bean = newInstance(type);
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0) {
                        readColumn(f, bean, cursor, index);
                    }
                }
                result.add(bean);
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized void delete(Object entity) throws DbException {
        if (entity != null) {
            deleteById(entity.getClass(), get(requireId(entity.getClass()), entity));
        }
    }

    public synchronized void deleteById(Class<?> type, Object idValue) throws DbException {
        createTableIfNotExist(type);
        Selector selector = Selector.from(type).where(requireId(type).getName(), "=", idValue);
        try {
            database.delete(quote(type.getSimpleName()), selector.getWhereClause(), selector.getWhereArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(List<?> entities) throws DbException {
        if (entities != null) {
            for (Object entity : entities) {
                delete(entity);
            }
        }
    }

    public synchronized void deleteAll(Class<?> type) throws DbException {
        createTableIfNotExist(type);
        try {
            database.delete(quote(type.getSimpleName()), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void insert(Object entity, int conflict) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        Field id = idField(type);
        Object idValue = id == null ? null : get(id, entity);
        boolean autoId = id != null && isIntegral(id) && (idValue == null || ((Number) idValue).longValue() == 0);
        ContentValues values = new ContentValues();
        for (Field f : columns(type)) {
            if (!(autoId && f.equals(id))) {
                putValue(values, f.getName(), get(f, entity));
            }
        }
        try {
            long row = database.insertWithOnConflict(quote(type.getSimpleName()), null, values, conflict);
            if (row == -1) {
                throw new DbException("insert into " + type.getSimpleName() + " failed");
            }
            // The SQLite row id is written back into the bean on save as well as on saveOrUpdate;
            // in xUtils 2 plain save does not bind the new id, only saveBindingId does.
            if (autoId) {
                Class<?> t = id.getType();
                id.set(entity, t == int.class || t == Integer.class ? (Object) (int) row
                        : t == short.class || t == Short.class ? (Object) (short) row : (Object) row);
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void putValue(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Date) {
            values.put(key, ((Date) v).getTime());
        } else if (v instanceof Float || v instanceof Double) {
            values.put(key, ((Number) v).doubleValue());
        } else {
            values.put(key, ((Number) v).longValue());
        }
    }

    private static void readColumn(Field f, Object bean, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(bean, null);
            }
        } else if (t == String.class) {
            f.set(bean, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(bean, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(bean, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(bean, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(bean, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(bean, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(bean, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(bean, c.getDouble(i));
        } else {
            f.set(bean, new Date(c.getLong(i)));
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t.isPrimitive() && t != char.class && t != void.class || t == Integer.class || t == Long.class
                || t == Short.class || t == Byte.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        return null;
    }

    private static boolean isIntegral(Field f) {
        Class<?> t = f.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only the Java transient modifier is checked and no annotations are read, whereas
                // xUtils 2 honours its own @Transient, @Id, @Column and @Table annotations.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && sqlType(f.getType()) != null && names.add(f.getName())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        Field underscore = null;
        for (Field f : columns(type)) {
            if (f.getName().equals("id")) {
                return f;
            }
            if (f.getName().equals("_id")) {
                underscore = f;
            }
        }
        return underscore;
    }

    private static Field requireId(Class<?> type) throws DbException {
        Field id = idField(type);
        if (id == null) {
            throw new DbException(type.getSimpleName() + " has no id field");
        }
        return id;
    }

    private static Object get(Field f, Object bean) throws DbException {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static <T> T newInstance(Class<T> type) throws DbException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }
}
