/*
 * Converts CollectionMsgBean objects to and from rows of the collectionMsg SQLite table for
 * greenDAO. createTable and dropTable manage the schema. Both bindValues overloads write an entity
 * into statement parameters 1 to 16, and readEntity reads it back from cursor columns offset+0 to
 * offset+15. That order must agree with Properties and createTable. The local _id is the key: it
 * is null until insert, updateKeyAfterInsert then copies SQLite's row id into idCo, and hasKey
 * reports whether that has happened.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.db.CollectionMsgBean;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps CollectionMsgBean to "collectionMsg": one row a collected (favourite) message. _id (idCo) is
 * local; ID is the server's favourite id; KEY is the message mid and is unique.
 */
public class CollectionMsgBeanDao extends AbstractDao<CollectionMsgBean, Long> {

  /**
   * The SQL in createTable and dropTable spells this name out rather than using the constant, so a
   * rename has to change all three.
   */
  public static final String TABLENAME = "collectionMsg";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    /**
     * A boxed Long, so null can mean "not yet stored" and AUTOINCREMENT then picks the value.
     */
    public static final Property IdCo = new Property(0, Long.class, "idCo", true, "_id");
    public static final Property Id = new Property(1, String.class, "id", false, "ID");
    /**
     * KEY is UNIQUE in createTable, so a plain insert of a second entity with the same non-null
     * key fails. Null keys never collide, because SQLite allows many NULLs in a UNIQUE column.
     */
    public static final Property Key = new Property(2, String.class, "key", false, "KEY");
    public static final Property Mid = new Property(3, String.class, "mid", false, "MID");
    public static final Property Uid = new Property(4, String.class, "uid", false, "UID");
    public static final Property MsgType = new Property(5, String.class, "msgType", false, "MSG_TYPE");
    public static final Property Content_type = new Property(6, String.class, "content_type", false, "CONTENT_TYPE");
    public static final Property Content = new Property(7, String.class, "content", false, "CONTENT");
    public static final Property Remark = new Property(8, String.class, "remark", false, "REMARK");
    public static final Property Sender = new Property(9, String.class, "sender", false, "SENDER");
    public static final Property Name = new Property(10, String.class, "name", false, "NAME");
    public static final Property FileName = new Property(11, String.class, "fileName", false, "FILE_NAME");
    public static final Property Path = new Property(12, String.class, "path", false, "PATH");
    public static final Property CompressPath = new Property(13, String.class, "compressPath", false, "COMPRESS_PATH");
    public static final Property Type = new Property(14, String.class, "type", false, "TYPE");
    /**
     * A primitive long, which matches the NOT NULL column: it is bound without a null check and
     * read without one.
     */
    public static final Property Sent_time = new Property(15, long.class, "sent_time", false, "SENT_TIME");
  }

  public CollectionMsgBeanDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    // With true, the statement does nothing if the table exists. With false, SQLite raises an
    // error in that case.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "\"collectionMsg\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
        "\"ID\" TEXT," +
        "\"KEY\" TEXT UNIQUE," +
        "\"MID\" TEXT," +
        "\"UID\" TEXT," +
        "\"MSG_TYPE\" TEXT," +
        "\"CONTENT_TYPE\" TEXT," +
        "\"CONTENT\" TEXT," +
        "\"REMARK\" TEXT," +
        "\"SENDER\" TEXT," +
        "\"NAME\" TEXT," +
        "\"FILE_NAME\" TEXT," +
        "\"PATH\" TEXT," +
        "\"COMPRESS_PATH\" TEXT," +
        "\"TYPE\" TEXT," +
        "\"SENT_TIME\" INTEGER NOT NULL);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"collectionMsg\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, CollectionMsgBean entity) {
    // The statement is reused and null fields below are skipped rather than bound. Without this
    // clear, a null field would keep the previous entity's value instead of becoming NULL.
    stmt.clearBindings();
    Long idCo = entity.getIdCo();
    if (idCo != null) {
      // When idCo is null, parameter 1 stays NULL and SQLite assigns a fresh row id on insert.
      stmt.bindLong(1, idCo);
    }
    String id = entity.getId();
    if (id != null) {
      stmt.bindString(2, id);
    }
    String key = entity.getKey();
    if (key != null) {
      stmt.bindString(3, key);
    }
    String mid = entity.getMid();
    if (mid != null) {
      stmt.bindString(4, mid);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(5, uid);
    }
    String msgType = entity.getMsgType();
    if (msgType != null) {
      stmt.bindString(6, msgType);
    }
    String content_type = entity.getContent_type();
    if (content_type != null) {
      stmt.bindString(7, content_type);
    }
    String content = entity.getContent();
    if (content != null) {
      stmt.bindString(8, content);
    }
    String remark = entity.getRemark();
    if (remark != null) {
      stmt.bindString(9, remark);
    }
    String sender = entity.getSender();
    if (sender != null) {
      stmt.bindString(10, sender);
    }
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(11, name);
    }
    String fileName = entity.getFileName();
    if (fileName != null) {
      stmt.bindString(12, fileName);
    }
    String path = entity.getPath();
    if (path != null) {
      stmt.bindString(13, path);
    }
    String compressPath = entity.getCompressPath();
    if (compressPath != null) {
      stmt.bindString(14, compressPath);
    }
    String type = entity.getType();
    if (type != null) {
      stmt.bindString(15, type);
    }
    // Bound on every call because SENT_TIME is NOT NULL and the getter returns a primitive.
    stmt.bindLong(16, entity.getSent_time());
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, CollectionMsgBean entity) {
    // Binds in the same order as the DatabaseStatement overload, but onto the platform
    // SQLiteStatement. greenDAO may use either one, so the two must stay identical.
    stmt.clearBindings();
    Long idCo = entity.getIdCo();
    if (idCo != null) {
      stmt.bindLong(1, idCo);
    }
    String id = entity.getId();
    if (id != null) {
      stmt.bindString(2, id);
    }
    String key = entity.getKey();
    if (key != null) {
      stmt.bindString(3, key);
    }
    String mid = entity.getMid();
    if (mid != null) {
      stmt.bindString(4, mid);
    }
    String uid = entity.getUid();
    if (uid != null) {
      stmt.bindString(5, uid);
    }
    String msgType = entity.getMsgType();
    if (msgType != null) {
      stmt.bindString(6, msgType);
    }
    String content_type = entity.getContent_type();
    if (content_type != null) {
      stmt.bindString(7, content_type);
    }
    String content = entity.getContent();
    if (content != null) {
      stmt.bindString(8, content);
    }
    String remark = entity.getRemark();
    if (remark != null) {
      stmt.bindString(9, remark);
    }
    String sender = entity.getSender();
    if (sender != null) {
      stmt.bindString(10, sender);
    }
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(11, name);
    }
    String fileName = entity.getFileName();
    if (fileName != null) {
      stmt.bindString(12, fileName);
    }
    String path = entity.getPath();
    if (path != null) {
      stmt.bindString(13, path);
    }
    String compressPath = entity.getCompressPath();
    if (compressPath != null) {
      stmt.bindString(14, compressPath);
    }
    String type = entity.getType();
    if (type != null) {
      stmt.bindString(15, type);
    }
    stmt.bindLong(16, entity.getSent_time());
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // offset is where this entity's columns begin in the cursor row, which lets them follow other
    // columns in a wider row.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public CollectionMsgBean readEntity(Cursor cursor, int offset) {
    CollectionMsgBean entity = new CollectionMsgBean();
    // Creates an empty bean and lets the three-argument overload fill every field.
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, CollectionMsgBean entity, int offset) {
    // isNull is checked first so a NULL cell gives a null field, not whatever getLong or getString
    // returns for such a cell.
    entity.setIdCo(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setMid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setMsgType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setContent_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    entity.setSender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    entity.setFileName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    entity.setPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    entity.setCompressPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    entity.setType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    // No null check, since SENT_TIME is NOT NULL.
    entity.setSent_time(cursor.getLong(offset + 15));
  }

  @Override
  protected final Long updateKeyAfterInsert(CollectionMsgBean entity, long rowId) {
    // greenDAO calls this after an insert with SQLite's new row id, so the bean learns the key it
    // was stored under.
    entity.setIdCo(rowId);
    return rowId;
  }

  @Override
  public Long getKey(CollectionMsgBean entity) {
    // A null entity yields a null key instead of throwing.
    return entity != null ? entity.getIdCo() : null;
  }

  @Override
  public boolean hasKey(CollectionMsgBean entity) {
    // greenDAO's save uses this to choose update or insert: a bean whose idCo is null is inserted.
    return entity.getIdCo() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    // Returning true lets greenDAO run update statements for this entity type.
    return true;
  }
}
