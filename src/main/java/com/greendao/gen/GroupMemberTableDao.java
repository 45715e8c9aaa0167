/*
 * Converts GroupMemberTable objects to and from the groupMember table, which holds a local _id
 * plus GID and UID text. bindValues writes parameters 1 to 3 and readEntity reads columns offset+0
 * to offset+2 in the same order. _id stays null until insert, when updateKeyAfterInsert stores
 * SQLite's row id. No column is UNIQUE, so the same gid and uid pair can be inserted more than
 * once.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.db.GroupMemberTable;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps GroupMemberTable to "groupMember": one row a (group, member) pair.
 */
public class GroupMemberTableDao extends AbstractDao<GroupMemberTable, Long> {

  public static final String TABLENAME = "groupMember";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property Gid = new Property(1, String.class, "gid", false, "GID");
    public static final Property Uid = new Property(2, String.class, "uid", false, "UID");
  }

  public GroupMemberTableDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "\"groupMember\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
        "\"GID\" TEXT," +
        "\"UID\" TEXT);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"groupMember\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, GroupMemberTable entity) {
    // Clears the reused statement. Null gid or uid then bind as NULL, not as the previous row's
    // values.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      // Left unbound when null so SQLite assigns the id.
      stmt.bindLong(1, id);
    }
    String gid = entity.getGid();
    if (gid != null) {
      stmt.bindString(2, gid);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(3, uid);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, GroupMemberTable entity) {
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String gid = entity.getGid();
    if (gid != null) {
      stmt.bindString(2, gid);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(3, uid);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // A NULL key cell yields null, not a number.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public GroupMemberTable readEntity(Cursor cursor, int offset) {
    GroupMemberTable entity = new GroupMemberTable();
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, GroupMemberTable entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
  }

  @Override
  protected final Long updateKeyAfterInsert(GroupMemberTable entity, long rowId) {
    // Copies the new row id into the bean after insert.
    entity.setId(rowId);
    return rowId;
  }

  @Override
  public Long getKey(GroupMemberTable entity) {
    return entity != null ? entity.getId() : null;
  }

  @Override
  public boolean hasKey(GroupMemberTable entity) {
    // A null id makes greenDAO's save insert rather than update.
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
