/*
 * Stores chat list entries in the recentChatList table through greenDAO's AbstractDao. The
 * RecentChatBean held by each RecentChatListTable is turned into a string on the way in and back
 * into an object on the way out. The beanConverter field does both conversions, so bindValues and
 * readEntity rely on the same converter. Writes clear and fill a reused statement, and inserts get
 * their _id back through updateKeyAfterInsert.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.db.RecentChatListTable;
import com.ixnelin.moment.db.BaseDaoConvert;
import com.ixnelin.moment.entity.msg.RecentChatBean;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps RecentChatListTable to "recentChatList": one row a conversation in the chat list. LIST_ID
 * is unique, so insertOrReplace of a listId replaces its row; BEAN holds the RecentChatBean as
 * BaseDaoConvert text.
 */
public class RecentChatListTableDao extends AbstractDao<RecentChatListTable, Long> {

  public static final String TABLENAME = "recentChatList";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property ListId = new Property(1, String.class, "listId", false, "LIST_ID");
    public static final Property Bean = new Property(2, String.class, "bean", false, "BEAN");
    public static final Property UpdateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
    public static final Property Role = new Property(4, int.class, "role", false, "ROLE");
  }

  /**
   * One converter per DAO instance, shared by every write and read; it turns the bean into the
   * BEAN text and back.
   */
  private final BaseDaoConvert<RecentChatBean> beanConverter = new BaseDaoConvert<>();

  public RecentChatListTableDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * UNIQUE on LIST_ID applies to non-null values only, so SQLite lets many rows hold a NULL
   * LIST_ID. A table made earlier is left as it is when ifNotExists is true.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "\"recentChatList\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
        "\"LIST_ID\" TEXT UNIQUE," +
        "\"BEAN\" TEXT," +
        "\"UPDATE_TIME\" INTEGER NOT NULL," +
        "\"ROLE\" INTEGER NOT NULL);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"recentChatList\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, RecentChatListTable entity) {
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String listId = entity.getListId();
    if (listId != null) {
      stmt.bindString(2, listId);
    }
    // The converter runs before the null check, so the converter's result, not the bean itself,
    // decides whether BEAN stays NULL.
    String bean = beanConverter.convertToDatabaseValue(entity.getBean());
    if (bean != null) {
      stmt.bindString(3, bean);
    }
    // UPDATE_TIME and ROLE are primitives bound on every write; the long time is stored unchanged.
    stmt.bindLong(4, entity.getUpdateTime());
    stmt.bindLong(5, entity.getRole());
  }

  /**
   * Must mirror the DatabaseStatement overload, since the base class may bind through either
   * statement type.
   */
  @Override
  protected final void bindValues(SQLiteStatement stmt, RecentChatListTable entity) {
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String listId = entity.getListId();
    if (listId != null) {
      stmt.bindString(2, listId);
    }
    String bean = beanConverter.convertToDatabaseValue(entity.getBean());
    if (bean != null) {
      stmt.bindString(3, bean);
    }
    stmt.bindLong(4, entity.getUpdateTime());
    stmt.bindLong(5, entity.getRole());
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public RecentChatListTable readEntity(Cursor cursor, int offset) {
    RecentChatListTable entity = new RecentChatListTable();
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, RecentChatListTable entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setListId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    // The converter is called only for a non-NULL BEAN; a NULL column sets the bean to null
    // without touching the converter.
    entity.setBean(cursor.isNull(offset + 2) ? null : beanConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    entity.setUpdateTime(cursor.getLong(offset + 3));
    entity.setRole(cursor.getInt(offset + 4));
  }

  /**
   * Writes SQLite's new row id onto the entity, so later updates address this row rather than
   * inserting another.
   */
  @Override
  protected final Long updateKeyAfterInsert(RecentChatListTable entity, long rowId) {
    entity.setId(rowId);
    return rowId;
  }

  @Override
  public Long getKey(RecentChatListTable entity) {
    return entity != null ? entity.getId() : null;
  }

  /**
   * Reads the id directly, so a null entity throws; getKey is the null-safe variant.
   */
  @Override
  public boolean hasKey(RecentChatListTable entity) {
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
