/*
 * Converts GroupUserTable objects to and from rows of the groupUser table. Twelve values travel in
 * one order: Properties ordinals 0 to 11, bindValues parameters 1 to 12, and readEntity columns
 * offset+0 to offset+11. GID_UID is the only UNIQUE column, so duplicates are judged by that
 * combined value, not by KEY or UID alone. Its value comes from the bean, because this class never
 * builds it. _id is null until insert, when updateKeyAfterInsert copies the row id into the bean.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.db.GroupUserTable;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps GroupUserTable to "groupUser": one row a member of a group. KEY is the group id and
 * GID_UID (key + "_" + uid) is unique, so a member is stored once per group.
 */
public class GroupUserTableDao extends AbstractDao<GroupUserTable, Long> {

  /**
   * The SQL strings spell this name out separately, so all of them must change together.
   */
  public static final String TABLENAME = "groupUser";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    /**
     * A boxed Long so null marks an unsaved member and AUTOINCREMENT picks the id.
     */
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property Key = new Property(1, String.class, "key", false, "KEY");
    /**
     * Beans with a null gidUid are never rejected as duplicates, because SQLite allows any number
     * of NULLs in a UNIQUE column.
     */
    public static final Property GidUid = new Property(2, String.class, "gidUid", false, "GID_UID");
    public static final Property Uid = new Property(3, String.class, "uid", false, "UID");
    public static final Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
    public static final Property Remarks = new Property(5, String.class, "remarks", false, "REMARKS");
    public static final Property User_remark = new Property(6, String.class, "user_remark", false, "USER_REMARK");
    public static final Property Remark = new Property(7, String.class, "remark", false, "REMARK");
    public static final Property Avatar = new Property(8, String.class, "avatar", false, "AVATAR");
    public static final Property Letter = new Property(9, String.class, "letter", false, "LETTER");
    public static final Property State = new Property(10, String.class, "state", false, "STATE");
    /**
     * A primitive int that maps to an INTEGER NOT NULL column.
     */
    public static final Property Logout_timestamp = new Property(11, int.class, "logout_timestamp", false, "LOGOUT_TIMESTAMP");
  }

  public GroupUserTableDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // AUTOINCREMENT keeps ids of deleted members from being reused.
    db.execSQL("CREATE TABLE " + constraint + "\"groupUser\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
        "\"KEY\" TEXT," +
        "\"GID_UID\" TEXT UNIQUE," +
        "\"UID\" TEXT," +
        "\"NICKNAME\" TEXT," +
        "\"REMARKS\" TEXT," +
        "\"USER_REMARK\" TEXT," +
        "\"REMARK\" TEXT," +
        "\"AVATAR\" TEXT," +
        "\"LETTER\" TEXT," +
        "\"STATE\" TEXT," +
        "\"LOGOUT_TIMESTAMP\" INTEGER NOT NULL);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"groupUser\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, GroupUserTable entity) {
    // Clears the previous entity's bindings. Each null field below is skipped, so this clear is
    // what makes it NULL.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      // Unbound when null, so SQLite generates the row id on insert.
      stmt.bindLong(1, id);
    }
    String key = entity.getKey();
    if (key != null) {
      stmt.bindString(2, key);
    }
    String gidUid = entity.getGidUid();
    if (gidUid != null) {
      stmt.bindString(3, gidUid);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(4, uid);
    }
    String nickname = entity.getNickname();
    if (nickname != null) {
      stmt.bindString(5, nickname);
    }
    String remarks = entity.getRemarks();
    if (remarks != null) {
      stmt.bindString(6, remarks);
    }
    String user_remark = entity.getUser_remark();
    if (user_remark != null) {
      stmt.bindString(7, user_remark);
    }
    String remark = entity.getRemark();
    if (remark != null) {
      stmt.bindString(8, remark);
    }
    String avatar = entity.getAvatar();
    if (avatar != null) {
      stmt.bindString(9, avatar);
    }
    String letter = entity.getLetter();
    if (letter != null) {
      stmt.bindString(10, letter);
    }
    String state = entity.getState();
    if (state != null) {
      stmt.bindString(11, state);
    }
    // Bound on every call because the column is NOT NULL and the getter returns a primitive int.
    stmt.bindLong(12, entity.getLogout_timestamp());
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, GroupUserTable entity) {
    // Same binding onto the platform SQLiteStatement. Either overload may be used, so they must
    // stay identical.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String key = entity.getKey();
    if (key != null) {
      stmt.bindString(2, key);
    }
    String gidUid = entity.getGidUid();
    if (gidUid != null) {
      stmt.bindString(3, gidUid);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(4, uid);
    }
    String nickname = entity.getNickname();
    if (nickname != null) {
      stmt.bindString(5, nickname);
    }
    String remarks = entity.getRemarks();
    if (remarks != null) {
      stmt.bindString(6, remarks);
    }
    String user_remark = entity.getUser_remark();
    if (user_remark != null) {
      stmt.bindString(7, user_remark);
    }
    String remark = entity.getRemark();
    if (remark != null) {
      stmt.bindString(8, remark);
    }
    String avatar = entity.getAvatar();
    if (avatar != null) {
      stmt.bindString(9, avatar);
    }
    String letter = entity.getLetter();
    if (letter != null) {
      stmt.bindString(10, letter);
    }
    String state = entity.getState();
    if (state != null) {
      stmt.bindString(11, state);
    }
    stmt.bindLong(12, entity.getLogout_timestamp());
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // offset is where this entity's columns start in the cursor row.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public GroupUserTable readEntity(Cursor cursor, int offset) {
    GroupUserTable entity = new GroupUserTable();
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, GroupUserTable entity, int offset) {
    // isNull guards every nullable column so NULL cells come back as null fields.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setGidUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setRemarks(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setUser_remark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setAvatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    entity.setLetter(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    entity.setState(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    // Read without isNull since LOGOUT_TIMESTAMP is NOT NULL.
    entity.setLogout_timestamp(cursor.getInt(offset + 11));
  }

  @Override
  protected final Long updateKeyAfterInsert(GroupUserTable entity, long rowId) {
    // After insert, stores SQLite's row id on the bean so it can be updated or deleted by key
    // later.
    entity.setId(rowId);
    return rowId;
  }

  @Override
  public Long getKey(GroupUserTable entity) {
    // A null entity yields a null key.
    return entity != null ? entity.getId() : null;
  }

  @Override
  public boolean hasKey(GroupUserTable entity) {
    // greenDAO's save inserts a bean whose id is null and updates one whose id is set.
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    // Allows update statements for group user rows.
    return true;
  }
}
