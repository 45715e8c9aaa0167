/*
 * Keeps SocketEventBean records in the socketEvent table through greenDAO's AbstractDao, which
 * calls the bind hooks on writes and the read hooks on cursor rows. Each record has two id-like
 * fields: _id, the Long primary key the DAO works with, and id, an ordinary TEXT column. So
 * getKey, hasKey and updateKeyAfterInsert go through get_id and set_id, never getId or setId.
 * Every column except _id is nullable TEXT.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.entity.socket.SocketEventBean;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SocketEventBean to "socketEvent": socket events kept across syncs (revokes). MID is unique.
 */
public class SocketEventBeanDao extends AbstractDao<SocketEventBean, Long> {

  public static final String TABLENAME = "socketEvent";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    /**
     * Primary key property, named _id both in Java and in SQL; not to be confused with Id, ordinal
     * 4.
     */
    public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
    public static final Property Mid = new Property(1, String.class, "mid", false, "MID");
    public static final Property Key = new Property(2, String.class, "key", false, "KEY");
    public static final Property Type = new Property(3, String.class, "type", false, "TYPE");
    /**
     * Plain TEXT field, not the key; its column is ID, distinct from the _id primary key.
     */
    public static final Property Id = new Property(4, String.class, "id", false, "ID");
    public static final Property Uid = new Property(5, String.class, "uid", false, "UID");
    public static final Property From = new Property(6, String.class, "from", false, "FROM");
  }

  public SocketEventBeanDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * MID is UNIQUE, so a plain insert of a second row with a MID already stored fails on that
   * constraint; NULL MIDs are not counted as duplicates.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "\"socketEvent\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
        "\"MID\" TEXT UNIQUE," +
        "\"KEY\" TEXT," +
        "\"TYPE\" TEXT," +
        "\"ID\" TEXT," +
        "\"UID\" TEXT," +
        "\"FROM\" TEXT);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"socketEvent\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, SocketEventBean entity) {
    // Clearing first makes each null string write NULL instead of whatever the reused statement
    // held for the last event.
    stmt.clearBindings();
    Long _id = entity.get_id();
    if (_id != null) {
      stmt.bindLong(1, _id);
    }
    String mid = entity.getMid();
    if (mid != null) {
      stmt.bindString(2, mid);
    }
    String key = entity.getKey();
    if (key != null) {
      stmt.bindString(3, key);
    }
    String type = entity.getType();
    if (type != null) {
      stmt.bindString(4, type);
    }
    // getId here is the TEXT id field bound to parameter 5; the key was bound to parameter 1 from
    // get_id.
    String id = entity.getId();
    if (id != null) {
      stmt.bindString(5, id);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(6, uid);
    }
    String from = entity.getFrom();
    if (from != null) {
      stmt.bindString(7, from);
    }
  }

  /**
   * Same bindings as the DatabaseStatement overload; the two must stay identical.
   */
  @Override
  protected final void bindValues(SQLiteStatement stmt, SocketEventBean entity) {
    stmt.clearBindings();
    Long _id = entity.get_id();
    if (_id != null) {
      stmt.bindLong(1, _id);
    }
    String mid = entity.getMid();
    if (mid != null) {
      stmt.bindString(2, mid);
    }
    String key = entity.getKey();
    if (key != null) {
      stmt.bindString(3, key);
    }
    String type = entity.getType();
    if (type != null) {
      stmt.bindString(4, type);
    }
    String id = entity.getId();
    if (id != null) {
      stmt.bindString(5, id);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(6, uid);
    }
    String from = entity.getFrom();
    if (from != null) {
      stmt.bindString(7, from);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public SocketEventBean readEntity(Cursor cursor, int offset) {
    SocketEventBean entity = new SocketEventBean();
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, SocketEventBean entity, int offset) {
    entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    // Column 4 goes to setId, the text field; the key from column 0 went to set_id.
    entity.setId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setUid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setFrom(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
  }

  /**
   * Stores SQLite's new row id in _id, the key field, leaving the text id untouched.
   */
  @Override
  protected final Long updateKeyAfterInsert(SocketEventBean entity, long rowId) {
    entity.set_id(rowId);
    return rowId;
  }

  @Override
  public Long getKey(SocketEventBean entity) {
    return entity != null ? entity.get_id() : null;
  }

  /**
   * Tests _id only, so an event with a text id but no _id still counts as not stored. A null
   * entity throws, unlike getKey.
   */
  @Override
  public boolean hasKey(SocketEventBean entity) {
    return entity.get_id() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
