/*
 * Converts EmojiCachedBean objects to and from the emojiCached table. bindValues writes parameters
 * 1 to 5 and readEntity reads columns offset+0 to offset+4, in the same order as Properties. The
 * key is the bean's own primitive int id, not a generated one: _id is NOT NULL without
 * AUTOINCREMENT, it is bound on every call, and hasKey answers true for every entity.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.db.EmojiCachedBean;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps EmojiCachedBean to "emojiCached": the user's custom emojis, keyed by the server's emoji id.
 */
public class EmojiCachedBeanDao extends AbstractDao<EmojiCachedBean, Long> {

  public static final String TABLENAME = "emojiCached";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    /**
     * int.class rather than Long: the key can never be null, so every entity carries one.
     */
    public static final Property Id = new Property(0, int.class, "id", true, "_id");
    public static final Property Name = new Property(1, String.class, "name", false, "NAME");
    public static final Property Image_url = new Property(2, String.class, "image_url", false, "IMAGE_URL");
    public static final Property Width = new Property(3, int.class, "width", false, "WIDTH");
    public static final Property Height = new Property(4, int.class, "height", false, "HEIGHT");
  }

  public EmojiCachedBeanDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "\"emojiCached\" (" +
        "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
        "\"NAME\" TEXT," +
        "\"IMAGE_URL\" TEXT," +
        "\"WIDTH\" INTEGER NOT NULL," +
        "\"HEIGHT\" INTEGER NOT NULL);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"emojiCached\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, EmojiCachedBean entity) {
    stmt.clearBindings();
    // Always bound, so an insert stores the bean's own id. A second bean with the same id
    // conflicts on the primary key.
    stmt.bindLong(1, entity.getId());
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(2, name);
    }
    String image_url = entity.getImage_url();
    if (image_url != null) {
      stmt.bindString(3, image_url);
    }
    // Width and height are NOT NULL ints, so they are bound with no null check.
    stmt.bindLong(4, entity.getWidth());
    stmt.bindLong(5, entity.getHeight());
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, EmojiCachedBean entity) {
    stmt.clearBindings();
    stmt.bindLong(1, entity.getId());
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(2, name);
    }
    String image_url = entity.getImage_url();
    if (image_url != null) {
      stmt.bindString(3, image_url);
    }
    stmt.bindLong(4, entity.getWidth());
    stmt.bindLong(5, entity.getHeight());
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // Read without isNull, since _id is NOT NULL.
    return cursor.getLong(offset + 0);
  }

  @Override
  public EmojiCachedBean readEntity(Cursor cursor, int offset) {
    EmojiCachedBean entity = new EmojiCachedBean();
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, EmojiCachedBean entity, int offset) {
    entity.setId(cursor.getInt(offset + 0));
    entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setImage_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setWidth(cursor.getInt(offset + 3));
    entity.setHeight(cursor.getInt(offset + 4));
  }

  @Override
  protected final Long updateKeyAfterInsert(EmojiCachedBean entity, long rowId) {
    // The result is narrowed to int. Because _id is an INTEGER PRIMARY KEY, SQLite's row id equals
    // the bound id, so id 42 comes back as rowId 42.
    entity.setId((int) rowId);
    return rowId;
  }

  @Override
  public Long getKey(EmojiCachedBean entity) {
    // Widens the int id to the Long key type this DAO is declared with.
    return entity != null ? (long) entity.getId() : null;
  }

  @Override
  public boolean hasKey(EmojiCachedBean entity) {
    // Always true because id is a primitive, so greenDAO treats every bean as already having a
    // key.
    return true;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
