/*
 * Maps ChatRelationTable objects onto the SQLite table "chatRelation" for greenDAO, with schema
 * methods, statement binding and cursor reading. Columns sit in the fixed order _id, FROM, IS_TOP,
 * IS_DISTURB, TOP_TIME, and the DDL, both bindValues, both readEntity methods and the Properties
 * ordinals all rely on it. Only _id and FROM may be NULL.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.db.ChatRelationTable;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatRelationTableDao extends AbstractDao<ChatRelationTable, Long> {

  public static final String TABLENAME = "chatRelation";


  public ChatRelationTableDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database database, boolean ifNotExists) {
    StringBuilder sql = (new StringBuilder()).append("CREATE TABLE ");
    String constraint;
    if(ifNotExists) {
      constraint = "IF NOT EXISTS ";
    } else {
      constraint = "";
    }

    // FROM is an SQL keyword, so the quotes around it are required. Its UNIQUE constraint makes an
    // insert with an already stored non-null FROM fail, while SQLite still allows several NULL
    // values. With ifNotExists false, calling this on an existing table throws.
    database.execSQL(sql.append(constraint).append("\"chatRelation\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"FROM\" TEXT UNIQUE ,\"IS_TOP\" INTEGER NOT NULL ,\"IS_DISTURB\" INTEGER NOT NULL ,\"TOP_TIME\" INTEGER NOT NULL );").toString());
  }

  public static void dropTable(Database database, boolean ifExists) {
    StringBuilder sql = (new StringBuilder()).append("DROP TABLE ");
    String constraint;
    if(ifExists) {
      constraint = "IF EXISTS ";
    } else {
      constraint = "";
    }

    database.execSQL(sql.append(constraint).append("\"chatRelation\"").toString());
  }

  /**
   * clearBindings runs first, so a null id or from stays NULL rather than a leftover value. IS_TOP
   * and IS_DISTURB are ints widened to long, and all three numeric columns are NOT NULL, so they
   * are always bound. Parameter n + 1 matches cursor column n.
   */
  @Override
  public final void bindValues(SQLiteStatement statement, ChatRelationTable table) {
    statement.clearBindings();
    Long id = table.getId();
    if(id != null) {
      statement.bindLong(1, id.longValue());
    }

    String from = table.getFrom();
    if(from != null) {
      statement.bindString(2, from);
    }

    statement.bindLong(3, (long)table.getIsTop());
    statement.bindLong(4, (long)table.getIsDisturb());
    statement.bindLong(5, table.getTopTime());
  }

  /**
   * Must stay the same as the SQLiteStatement overload above.
   */
  @Override
  public final void bindValues(DatabaseStatement statement, ChatRelationTable table) {
    statement.clearBindings();
    Long id = table.getId();
    if(id != null) {
      statement.bindLong(1, id.longValue());
    }

    String from = table.getFrom();
    if(from != null) {
      statement.bindString(2, from);
    }

    statement.bindLong(3, (long)table.getIsTop());
    statement.bindLong(4, (long)table.getIsDisturb());
    statement.bindLong(5, table.getTopTime());
  }

  @Override
  public Long getKey(ChatRelationTable table) {
    return table != null?table.getId():null;
  }

  /**
   * Expects a non-null table. It returns true once an id is set, for example by
   * updateKeyAfterInsert after the first insert.
   */
  @Override
  public boolean hasKey(ChatRelationTable table) {
    boolean hasId;
    if(table.getId() != null) {
      hasId = true;
    } else {
      hasId = false;
    }

    return hasId;
  }

  @Override
  public final boolean isEntityUpdateable() {
    return true;
  }

  /**
   * Reads five columns starting at offset; with offset 0, from is column 1 and topTime is column
   * 4. Only id and from are checked for NULL, because the other columns are NOT NULL in the DDL.
   */
  @Override
  public ChatRelationTable readEntity(Cursor cursor, int offset) {
    int idIndex = offset + 0;
    Long id;
    if(cursor.isNull(idIndex)) {
      id = null;
    } else {
      id = cursor.getLong(idIndex);
    }

    int fromIndex = offset + 1;
    Object from;
    if(cursor.isNull(fromIndex)) {
      from = null;
    } else {
      from = cursor.getString(fromIndex);
    }

    ChatRelationTable table = new ChatRelationTable(id, (String)from, cursor.getInt(offset + 2), cursor.getInt(offset + 3), cursor.getLong(offset + 4));
    return table;
  }

  /**
   * Overwrites every field of the given table in place, using the same layout as the other
   * readEntity.
   */
  @Override
  public void readEntity(Cursor cursor, ChatRelationTable table, int offset) {
    int idIndex = offset + 0;
    Long id;
    if(cursor.isNull(idIndex)) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(idIndex));
    }

    table.setId(id);
    int fromIndex = offset + 1;
    Object from;
    if(cursor.isNull(fromIndex)) {
      from = null;
    } else {
      from = cursor.getString(fromIndex);
    }

    table.setFrom((String)from);
    table.setIsTop(cursor.getInt(offset + 2));
    table.setIsDisturb(cursor.getInt(offset + 3));
    table.setTopTime(cursor.getLong(offset + 4));
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    Long key;
    if(cursor.isNull(offset + 0)) {
      key = null;
    } else {
      key = Long.valueOf(cursor.getLong(offset + 0));
    }

    return key;
  }

  /**
   * Stores the SQLite row id, which equals _id for an INTEGER PRIMARY KEY column, in the entity
   * and returns it as the key.
   */
  @Override
  public final Long updateKeyAfterInsert(ChatRelationTable table, long rowId) {
    table.setId(rowId);
    return Long.valueOf(rowId);
  }

  /**
   * Ordinals 0 to 4 must equal the cursor positions used above. TopTime is a primitive long, and
   * IsTop and IsDisturb are primitive ints.
   */
  public static class Properties {

    public static final Property From = new Property(1, String.class, "from", false, "FROM");
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property IsDisturb = new Property(3, Integer.TYPE, "isDisturb", false, "IS_DISTURB");
    public static final Property IsTop = new Property(2, Integer.TYPE, "isTop", false, "IS_TOP");
    public static final Property TopTime = new Property(4, Long.TYPE, "topTime", false, "TOP_TIME");
  }
}
