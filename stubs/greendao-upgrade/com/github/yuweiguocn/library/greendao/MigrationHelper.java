// Stand-in for GreenDaoUpgradeHelper's MigrationHelper: keeps the rows of the given DAOs' tables
// through a schema change (copy aside, recreate the tables, copy back the columns both have).
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private static final String TEMP = "_MIGRATION_TEMP";

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            tables.add(new DaoConfig(db, daoClass).tablename);
        }
        // 1. copy each old table aside
        List<String> copied = new ArrayList<>();
        for (String table : tables) {
            if (!tableExists(db, table)) continue;
            db.execSQL("DROP TABLE IF EXISTS " + q(table + TEMP));
            // The copies are ordinary tables named with _MIGRATION_TEMP, where the library uses
            // temporary tables; here they stay in the database file until step 3 drops them.
            db.execSQL("CREATE TABLE " + q(table + TEMP) + " AS SELECT * FROM " + q(table));
            copied.add(table);
        }
        // 2. the new schema
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        // 3. copy back what both schemas have, then drop the copies
        for (String table : copied) {
            String temp = table + TEMP;
            Map<String, String[]> newColumns = columns(db, table);
            Map<String, String[]> oldColumns = columns(db, temp);
            StringBuilder into = new StringBuilder(), from = new StringBuilder();
            for (Map.Entry<String, String[]> column : newColumns.entrySet()) {
                String name = column.getKey();
                String[] info = column.getValue();
                String value;
                if (oldColumns.containsKey(name)) {
                    value = q(name);
                } else if ("1".equals(info[1]) && info[2] == null) {
                    // a new NOT NULL column without a default gets the type's empty value
                    value = info[0].toUpperCase().contains("INT") || info[0].toUpperCase().contains("REAL") ? "0" : "''";
                } else {
                    continue;
                }
                if (into.length() > 0) {
                    into.append(',');
                    from.append(',');
                }
                into.append(q(name));
                from.append(value);
            }
            if (into.length() > 0) {
                db.execSQL("INSERT INTO " + q(table) + " (" + into + ") SELECT " + from + " FROM " + q(temp));
            }
            db.execSQL("DROP TABLE " + q(temp));
        }
    }

    private static String q(String name) {
        return "\"" + name + "\"";
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    /** name -> {type, notnull, default} of each column, in table order. */
    private static Map<String, String[]> columns(Database db, String table) {
        Map<String, String[]> result = new LinkedHashMap<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + q(table) + ")", null)) {
            int name = c.getColumnIndex("name"), type = c.getColumnIndex("type"),
                    notNull = c.getColumnIndex("notnull"), dflt = c.getColumnIndex("dflt_value");
            while (c.moveToNext()) {
                result.put(c.getString(name), new String[]{c.getString(type), c.getString(notNull),
                        c.isNull(dflt) ? null : c.getString(dflt)});
            }
        }
        return result;
    }
}
