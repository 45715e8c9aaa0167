/*
 * Keeps one UserTable row per user in the userTable table through greenDAO's AbstractDao. It binds
 * entity fields into a reused statement on writes and rebuilds entities from cursor rows on reads.
 * All columns but _id are nullable TEXT, so every field passes through a null check on write and
 * an isNull check on read. The Long id is the DAO key: it is null before insert, then set from
 * SQLite's row id by updateKeyAfterInsert.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.db.UserTable;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps UserTable to "userTable": the name, remark and avatar known for each uid. UID is unique.
 */
public class UserTableDao extends AbstractDao<UserTable, Long> {

  public static final String TABLENAME = "userTable";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property Uid = new Property(1, String.class, "uid", false, "UID");
    public static final Property Name = new Property(2, String.class, "name", false, "NAME");
    public static final Property Remark = new Property(3, String.class, "remark", false, "REMARK");
    public static final Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
    /**
     * Stored beside NAME in its own column; the DAO copies both as given and does not relate them.
     */
    public static final Property OriginalName = new Property(5, String.class, "originalName", false, "ORIGINAL_NAME");
  }

  public UserTableDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * UNIQUE on UID means a plain insert for a uid already stored fails, while rows with a NULL uid
   * are not treated as duplicates of each other.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "\"userTable\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
        "\"UID\" TEXT UNIQUE," +
        "\"NAME\" TEXT," +
        "\"REMARK\" TEXT," +
        "\"AVATAR\" TEXT," +
        "\"ORIGINAL_NAME\" TEXT);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"userTable\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, UserTable entity) {
    // Clears the reused statement so that a null name, remark or avatar writes NULL rather than
    // the previous user's value.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // UID goes to parameter 2 because parameter n holds ordinal n minus one; a null uid leaves it
    // NULL.
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(2, uid);
    }
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(3, name);
    }
    String remark = entity.getRemark();
    if (remark != null) {
      stmt.bindString(4, remark);
    }
    String avatar = entity.getAvatar();
    if (avatar != null) {
      stmt.bindString(5, avatar);
    }
    String originalName = entity.getOriginalName();
    if (originalName != null) {
      stmt.bindString(6, originalName);
    }
  }

  /**
   * Mirrors the DatabaseStatement overload field for field; the base class may bind through
   * either, so both must change together.
   */
  @Override
  protected final void bindValues(SQLiteStatement stmt, UserTable entity) {
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(2, uid);
    }
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(3, name);
    }
    String remark = entity.getRemark();
    if (remark != null) {
      stmt.bindString(4, remark);
    }
    String avatar = entity.getAvatar();
    if (avatar != null) {
      stmt.bindString(5, avatar);
    }
    String originalName = entity.getOriginalName();
    if (originalName != null) {
      stmt.bindString(6, originalName);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public UserTable readEntity(Cursor cursor, int offset) {
    UserTable entity = new UserTable();
    readEntity(cursor, entity, offset);
    return entity;
  }

  /**
   * Each column is read at offset + ordinal; with offset 0, ORIGINAL_NAME is column 5, the sixth
   * and last.
   */
  @Override
  public void readEntity(Cursor cursor, UserTable entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setOriginalName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
  }

  /**
   * Copies SQLite's row id into the entity after an insert, so later updates find this user's row
   * by id.
   */
  @Override
  protected final Long updateKeyAfterInsert(UserTable entity, long rowId) {
    entity.setId(rowId);
    return rowId;
  }

  @Override
  public Long getKey(UserTable entity) {
    return entity != null ? entity.getId() : null;
  }

  /**
   * Dereferences the entity, so unlike getKey it throws on null.
   */
  @Override
  public boolean hasKey(UserTable entity) {
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
