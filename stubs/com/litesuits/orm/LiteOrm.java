// Stand-in for LiteOrm 1.9.2's com.litesuits.orm.LiteOrm (not served): stores beans in Android's SQLite, one
// table per bean class, one column per field (named by @Column, keyed by @PrimaryKey); other field types than
// the stored beans' String, int and long are stored serialized.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiteOrm {
    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, Entity> tables = new HashMap<>();

    private LiteOrm(DataBaseConfig config) {
        // The schema version is always 1 and upgrades do nothing here, while LiteOrm takes a
        // version and an update listener from its DataBaseConfig.
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public synchronized long insert(Object bean) {
        Entity e = entity(bean.getClass());
        long id = helper.getWritableDatabase().insert(e.name, null, e.values(bean));
        e.assignKey(bean, id);
        return id;
    }

    /** Inserts the bean, or replaces the row with the same primary key. */
    public synchronized long save(Object bean) {
        Entity e = entity(bean.getClass());
        long id = helper.getWritableDatabase().insertWithOnConflict(e.name, null, e.values(bean), SQLiteDatabase.CONFLICT_REPLACE);
        e.assignKey(bean, id);
        return id;
    }

    public synchronized <T> int save(Collection<T> beans) {
        int n = 0;
        for (T bean : beans) {
            if (save(bean) != -1) n++;
        }
        return n;
    }

    public synchronized int update(Object bean) {
        Entity e = entity(bean.getClass());
        return helper.getWritableDatabase().update(e.name, e.values(bean), e.key.name + "=?", e.keyArgs(bean));
    }

    public synchronized int delete(Object bean) {
        Entity e = entity(bean.getClass());
        return helper.getWritableDatabase().delete(e.name, e.key.name + "=?", e.keyArgs(bean));
    }

    public synchronized <T> int delete(Collection<T> beans) {
        int n = 0;
        for (T bean : beans) {
            n += delete(bean);
        }
        return n;
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Entity e = entity(builder.getQueryClass());
        ArrayList<T> list = new ArrayList<>();
        Cursor c = helper.getWritableDatabase().query(e.name, null, builder.getWhere(), builder.getWhereArgs(),
                null, null, builder.getOrderBy(), builder.getLimit());
        try {
            while (c.moveToNext()) {
                list.add(builder.getQueryClass().cast(e.read(c)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized long queryCount(Class<?> type) {
        return DatabaseUtils.queryNumEntries(helper.getWritableDatabase(), entity(type).name);
    }

    /** Closes the database; its file and rows stay. */
    public synchronized void close() {
        helper.close();
    }

    private Entity entity(Class<?> type) {
        Entity e = tables.get(type);
        if (e == null) {
            e = new Entity(type);
            // An existing table keeps the columns it was made with, so a field added to the bean
            // later gets no column and writing it fails. LiteOrm adds such missing columns.
            helper.getWritableDatabase().execSQL(e.createSql());
            tables.put(type, e);
        }
        return e;
    }

    private static class Property {
        final Field field;
        final String name;

        Property(Field field) {
            this.field = field;
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            name = column != null ? column.value() : field.getName();
        }
    }

    private static class Entity {
        final Class<?> type;
        final String name;
        final List<Property> properties = new ArrayList<>();
        Property key;
        boolean autoIncrement;

        Entity(Class<?> type) {
            this.type = type;
            name = type.getName().replace('.', '_').replace('$', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
                    Property p = new Property(f);
                    properties.add(p);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && key == null) {
                        key = p;
                        autoIncrement = pk.value() == AssignType.AUTO_INCREMENT;
                    }
                }
            }
            if (key == null) throw new IllegalStateException(type.getName() + " needs a @PrimaryKey field");
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (int i = 0; i < properties.size(); i++) {
                Property p = properties.get(i);
                if (i > 0) sql.append(", ");
                sql.append(p.name).append(' ').append(sqlType(p.field.getType()));
                if (p == key) sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            return sql.append(')').toString();
        }

        ContentValues values(Object bean) {
            ContentValues cv = new ContentValues();
            for (Property p : properties) {
                Object v = get(p, bean);
                if (p == key && autoIncrement && (v == null || ((Number) v).longValue() == 0)) continue;
                if (v == null) cv.putNull(p.name);
                else if (p.field.getType() == String.class) cv.put(p.name, (String) v);
                else if (p.field.getType() == int.class || p.field.getType() == long.class) cv.put(p.name, ((Number) v).longValue());
                else cv.put(p.name, serialize(v));
            }
            return cv;
        }

        String[] keyArgs(Object bean) {
            return new String[]{String.valueOf(get(key, bean))};
        }

        void assignKey(Object bean, long id) {
            if (!autoIncrement || id == -1) return;
            try {
                key.field.set(bean, id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object read(Cursor c) {
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object bean = ctor.newInstance();
                for (Property p : properties) {
                    int i = c.getColumnIndex(p.name);
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = p.field.getType();
                    Object v;
                    if (t == String.class) v = c.getString(i);
                    else if (t == int.class) v = c.getInt(i);
                    else if (t == long.class) v = c.getLong(i);
                    else v = deserialize(c.getBlob(i));
                    p.field.set(bean, v);
                }
                return bean;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object get(Property p, Object bean) {
            try {
                return p.field.get(bean);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String sqlType(Class<?> t) {
            if (t == String.class) return "TEXT";
            if (t == int.class || t == long.class) return "INTEGER";
            return "BLOB";
        }

        private static byte[] serialize(Object v) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(v);
                out.close();
                return bytes.toByteArray();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object deserialize(byte[] data) {
            try {
                return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
            } catch (java.io.IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
