/*
 * Moves chat message rows between MsgBean objects and the SQLite msgBean table through greenDAO's
 * AbstractDao, which calls these hooks. createTable and dropTable manage the table. For inserts
 * and updates, the base class calls one of the two bindValues overloads to fill a reused
 * statement, and after an insert updateKeyAfterInsert writes the row id SQLite chose back into the
 * entity. Reads go through readKey and readEntity, which take columns from a cursor starting at a
 * caller-given offset. Bind indexes are ordinal plus one and cursor indexes are offset plus
 * ordinal, so any column change touches createTable, Properties, both bindValues bodies and
 * readEntity together.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.entity.msg.MsgBean;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps MsgBean to "msgBean": one row a chat message, KEY is the conversation ("friend" + uid or
 * "group" + gid). Column order is that of MsgBean's long constructor.
 */
public class MsgBeanDao extends AbstractDao<MsgBean, Long> {

  /**
   * Same name as the quoted table in createTable and dropTable; all three must change together if
   * the table is renamed.
   */
  public static final String TABLENAME = "msgBean";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    /**
     * The only property flagged as primary key. Its column is _id, and the Long type lets null
     * mean an entity that has not been inserted yet.
     */
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property Key = new Property(1, String.class, "key", false, "KEY");
    public static final Property Mid = new Property(2, String.class, "mid", false, "MID");
    public static final Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
    public static final Property Content = new Property(4, String.class, "content", false, "CONTENT");
    public static final Property From = new Property(5, String.class, "from", false, "FROM");
    public static final Property Sub_type = new Property(6, String.class, "sub_type", false, "SUB_TYPE");
    /**
     * Each int and boolean property maps to an INTEGER NOT NULL column, since a primitive field
     * has no null to store; String properties map to nullable TEXT.
     */
    public static final Property Timestamp = new Property(7, int.class, "timestamp", false, "TIMESTAMP");
    public static final Property MsgStatus = new Property(8, int.class, "msgStatus", false, "MSG_STATUS");
    public static final Property Content_type = new Property(9, String.class, "content_type", false, "CONTENT_TYPE");
    public static final Property Unread_count = new Property(10, int.class, "unread_count", false, "UNREAD_COUNT");
    public static final Property Type = new Property(11, String.class, "type", false, "TYPE");
    public static final Property Name = new Property(12, String.class, "name", false, "NAME");
    public static final Property Nickname = new Property(13, String.class, "nickname", false, "NICKNAME");
    public static final Property Remark = new Property(14, String.class, "remark", false, "REMARK");
    public static final Property Is_top = new Property(15, int.class, "is_top", false, "IS_TOP");
    public static final Property Is_disturb = new Property(16, int.class, "is_disturb", false, "IS_DISTURB");
    public static final Property Orientation = new Property(17, int.class, "orientation", false, "ORIENTATION");
    public static final Property LocalAudioPath = new Property(18, String.class, "localAudioPath", false, "LOCAL_AUDIO_PATH");
    public static final Property Is_owner = new Property(19, int.class, "is_owner", false, "IS_OWNER");
    public static final Property From_avatar = new Property(20, String.class, "from_avatar", false, "FROM_AVATAR");
    public static final Property From_name = new Property(21, String.class, "from_name", false, "FROM_NAME");
    public static final Property To = new Property(22, String.class, "to", false, "TO");
    /**
     * Booleans have no SQLite type of their own: bindValues writes 1 or 0, and readEntity reads
     * any non-zero value back as true.
     */
    public static final Property IsRead = new Property(23, boolean.class, "isRead", false, "IS_READ");
    public static final Property IsVoicePlay = new Property(24, boolean.class, "isVoicePlay", false, "IS_VOICE_PLAY");
    public static final Property Quote = new Property(25, String.class, "quote", false, "QUOTE");
    public static final Property To_avatar = new Property(26, String.class, "to_avatar", false, "TO_AVATAR");
    public static final Property To_name = new Property(27, String.class, "to_name", false, "TO_NAME");
    public static final Property GroupName = new Property(28, String.class, "groupName", false, "GROUP_NAME");
    public static final Property From_name_remark = new Property(29, String.class, "from_name_remark", false, "FROM_NAME_REMARK");
    public static final Property SendId = new Property(30, String.class, "sendId", false, "SEND_ID");
    public static final Property VerifyStatus = new Property(31, int.class, "verifyStatus", false, "VERIFY_STATUS");
    public static final Property IsAutoClean = new Property(32, int.class, "isAutoClean", false, "IS_AUTO_CLEAN");
    public static final Property Identity = new Property(33, int.class, "identity", false, "IDENTITY");
    public static final Property CompressPath = new Property(34, String.class, "compressPath", false, "COMPRESS_PATH");
    public static final Property Role = new Property(35, int.class, "role", false, "ROLE");
  }

  /**
   * The DaoConfig and session are handed to the base class unchanged; this DAO keeps no state of
   * its own.
   */
  public MsgBeanDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Builds the table with one column per Properties entry in ordinal order. With ifNotExists true,
   * the call does nothing when the table already exists, so an older table keeps its old columns;
   * with false, it fails on an existing table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Every identifier is double-quoted because several column names, such as FROM and TO, are SQL
    // keywords and would not parse unquoted. AUTOINCREMENT on _id keeps SQLite from reusing the id
    // of a deleted row.
    db.execSQL("CREATE TABLE " + constraint + "\"msgBean\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
        "\"KEY\" TEXT," +
        "\"MID\" TEXT," +
        "\"AVATAR\" TEXT," +
        "\"CONTENT\" TEXT," +
        "\"FROM\" TEXT," +
        "\"SUB_TYPE\" TEXT," +
        "\"TIMESTAMP\" INTEGER NOT NULL," +
        "\"MSG_STATUS\" INTEGER NOT NULL," +
        "\"CONTENT_TYPE\" TEXT," +
        "\"UNREAD_COUNT\" INTEGER NOT NULL," +
        "\"TYPE\" TEXT," +
        "\"NAME\" TEXT," +
        "\"NICKNAME\" TEXT," +
        "\"REMARK\" TEXT," +
        "\"IS_TOP\" INTEGER NOT NULL," +
        "\"IS_DISTURB\" INTEGER NOT NULL," +
        "\"ORIENTATION\" INTEGER NOT NULL," +
        "\"LOCAL_AUDIO_PATH\" TEXT," +
        "\"IS_OWNER\" INTEGER NOT NULL," +
        "\"FROM_AVATAR\" TEXT," +
        "\"FROM_NAME\" TEXT," +
        "\"TO\" TEXT," +
        "\"IS_READ\" INTEGER NOT NULL," +
        "\"IS_VOICE_PLAY\" INTEGER NOT NULL," +
        "\"QUOTE\" TEXT," +
        "\"TO_AVATAR\" TEXT," +
        "\"TO_NAME\" TEXT," +
        "\"GROUP_NAME\" TEXT," +
        "\"FROM_NAME_REMARK\" TEXT," +
        "\"SEND_ID\" TEXT," +
        "\"VERIFY_STATUS\" INTEGER NOT NULL," +
        "\"IS_AUTO_CLEAN\" INTEGER NOT NULL," +
        "\"IDENTITY\" INTEGER NOT NULL," +
        "\"COMPRESS_PATH\" TEXT," +
        "\"ROLE\" INTEGER NOT NULL);");
  }

  /**
   * With ifExists false, dropping a table that is not there fails; with true, it is a no-op. All
   * stored messages are lost either way.
   */
  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"msgBean\"");
  }

  /**
   * Fills a statement whose parameters follow the createTable columns, so parameter n holds the
   * property with ordinal n minus one; for example, UNREAD_COUNT, ordinal 10, goes to parameter
   * 11. The base class reuses the same statement for many rows, which is why it is cleared first.
   */
  @Override
  protected final void bindValues(DatabaseStatement stmt, MsgBean entity) {
    // Resets every parameter to NULL, so a field that is null on this entity writes NULL instead
    // of the value left bound from the previous entity.
    stmt.clearBindings();
    Long id = entity.getId();
    // A null id leaves parameter 1 NULL, and SQLite then picks a new row id for the INTEGER
    // PRIMARY KEY column. A set id is written as is, so an entity carrying an id that is already
    // stored conflicts with that row on insert.
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String key = entity.getKey();
    if (key != null) {
      stmt.bindString(2, key);
    }
    String mid = entity.getMid();
    if (mid != null) {
      stmt.bindString(3, mid);
    }
    String avatar = entity.getAvatar();
    if (avatar != null) {
      stmt.bindString(4, avatar);
    }
    String content = entity.getContent();
    if (content != null) {
      stmt.bindString(5, content);
    }
    String from = entity.getFrom();
    if (from != null) {
      stmt.bindString(6, from);
    }
    String sub_type = entity.getSub_type();
    if (sub_type != null) {
      stmt.bindString(7, sub_type);
    }
    // Primitive getters are bound without a null check. Int values widen to long for bindLong, and
    // these columns are declared NOT NULL.
    stmt.bindLong(8, entity.getTimestamp());
    stmt.bindLong(9, entity.getMsgStatus());
    String content_type = entity.getContent_type();
    if (content_type != null) {
      stmt.bindString(10, content_type);
    }
    stmt.bindLong(11, entity.getUnread_count());
    String type = entity.getType();
    if (type != null) {
      stmt.bindString(12, type);
    }
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(13, name);
    }
    String nickname = entity.getNickname();
    if (nickname != null) {
      stmt.bindString(14, nickname);
    }
    String remark = entity.getRemark();
    if (remark != null) {
      stmt.bindString(15, remark);
    }
    stmt.bindLong(16, entity.getIs_top());
    stmt.bindLong(17, entity.getIs_disturb());
    stmt.bindLong(18, entity.getOrientation());
    String localAudioPath = entity.getLocalAudioPath();
    if (localAudioPath != null) {
      stmt.bindString(19, localAudioPath);
    }
    stmt.bindLong(20, entity.getIs_owner());
    String from_avatar = entity.getFrom_avatar();
    if (from_avatar != null) {
      stmt.bindString(21, from_avatar);
    }
    String from_name = entity.getFrom_name();
    if (from_name != null) {
      stmt.bindString(22, from_name);
    }
    String to = entity.getTo();
    if (to != null) {
      stmt.bindString(23, to);
    }
    // true binds 1 and false binds 0; readEntity turns the stored number back with a non-zero
    // test.
    stmt.bindLong(24, entity.getIsRead() ? 1L : 0L);
    stmt.bindLong(25, entity.getIsVoicePlay() ? 1L : 0L);
    String quote = entity.getQuote();
    if (quote != null) {
      stmt.bindString(26, quote);
    }
    String to_avatar = entity.getTo_avatar();
    if (to_avatar != null) {
      stmt.bindString(27, to_avatar);
    }
    String to_name = entity.getTo_name();
    if (to_name != null) {
      stmt.bindString(28, to_name);
    }
    String groupName = entity.getGroupName();
    if (groupName != null) {
      stmt.bindString(29, groupName);
    }
    String from_name_remark = entity.getFrom_name_remark();
    if (from_name_remark != null) {
      stmt.bindString(30, from_name_remark);
    }
    String sendId = entity.getSendId();
    if (sendId != null) {
      stmt.bindString(31, sendId);
    }
    stmt.bindLong(32, entity.getVerifyStatus());
    stmt.bindLong(33, entity.getIsAutoClean());
    stmt.bindLong(34, entity.getIdentity());
    String compressPath = entity.getCompressPath();
    if (compressPath != null) {
      stmt.bindString(35, compressPath);
    }
    stmt.bindLong(36, entity.getRole());
  }

  /**
   * Same mapping as the DatabaseStatement overload, but for Android's own SQLiteStatement. The
   * base class may use either, so both bodies must keep identical indexes and null handling.
   */
  @Override
  protected final void bindValues(SQLiteStatement stmt, MsgBean entity) {
    // Cleared for the same reason as in the other overload: a reused statement would otherwise
    // keep the last entity's strings where this one has null.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String key = entity.getKey();
    if (key != null) {
      stmt.bindString(2, key);
    }
    String mid = entity.getMid();
    if (mid != null) {
      stmt.bindString(3, mid);
    }
    String avatar = entity.getAvatar();
    if (avatar != null) {
      stmt.bindString(4, avatar);
    }
    String content = entity.getContent();
    if (content != null) {
      stmt.bindString(5, content);
    }
    String from = entity.getFrom();
    if (from != null) {
      stmt.bindString(6, from);
    }
    String sub_type = entity.getSub_type();
    if (sub_type != null) {
      stmt.bindString(7, sub_type);
    }
    stmt.bindLong(8, entity.getTimestamp());
    stmt.bindLong(9, entity.getMsgStatus());
    String content_type = entity.getContent_type();
    if (content_type != null) {
      stmt.bindString(10, content_type);
    }
    stmt.bindLong(11, entity.getUnread_count());
    String type = entity.getType();
    if (type != null) {
      stmt.bindString(12, type);
    }
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(13, name);
    }
    String nickname = entity.getNickname();
    if (nickname != null) {
      stmt.bindString(14, nickname);
    }
    String remark = entity.getRemark();
    if (remark != null) {
      stmt.bindString(15, remark);
    }
    stmt.bindLong(16, entity.getIs_top());
    stmt.bindLong(17, entity.getIs_disturb());
    stmt.bindLong(18, entity.getOrientation());
    String localAudioPath = entity.getLocalAudioPath();
    if (localAudioPath != null) {
      stmt.bindString(19, localAudioPath);
    }
    stmt.bindLong(20, entity.getIs_owner());
    String from_avatar = entity.getFrom_avatar();
    if (from_avatar != null) {
      stmt.bindString(21, from_avatar);
    }
    String from_name = entity.getFrom_name();
    if (from_name != null) {
      stmt.bindString(22, from_name);
    }
    String to = entity.getTo();
    if (to != null) {
      stmt.bindString(23, to);
    }
    stmt.bindLong(24, entity.getIsRead() ? 1L : 0L);
    stmt.bindLong(25, entity.getIsVoicePlay() ? 1L : 0L);
    String quote = entity.getQuote();
    if (quote != null) {
      stmt.bindString(26, quote);
    }
    String to_avatar = entity.getTo_avatar();
    if (to_avatar != null) {
      stmt.bindString(27, to_avatar);
    }
    String to_name = entity.getTo_name();
    if (to_name != null) {
      stmt.bindString(28, to_name);
    }
    String groupName = entity.getGroupName();
    if (groupName != null) {
      stmt.bindString(29, groupName);
    }
    String from_name_remark = entity.getFrom_name_remark();
    if (from_name_remark != null) {
      stmt.bindString(30, from_name_remark);
    }
    String sendId = entity.getSendId();
    if (sendId != null) {
      stmt.bindString(31, sendId);
    }
    stmt.bindLong(32, entity.getVerifyStatus());
    stmt.bindLong(33, entity.getIsAutoClean());
    stmt.bindLong(34, entity.getIdentity());
    String compressPath = entity.getCompressPath();
    if (compressPath != null) {
      stmt.bindString(35, compressPath);
    }
    stmt.bindLong(36, entity.getRole());
  }

  /**
   * The key sits in the first column of the entity's block, so it is read at offset + 0; a NULL
   * _id gives null.
   */
  @Override
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /**
   * Creates an empty MsgBean and fills it through the three-argument readEntity, so the column
   * mapping lives in one place.
   */
  @Override
  public MsgBean readEntity(Cursor cursor, int offset) {
    MsgBean entity = new MsgBean();
    readEntity(cursor, entity, offset);
    return entity;
  }

  /**
   * Reads column offset + ordinal for each property, which lets the same code read a row whose
   * entity columns start later in the cursor, as in a joined query. With offset 0, KEY comes from
   * column 1 and ROLE from column 35; with offset 4, they move to 5 and 39. TEXT columns are
   * checked with isNull so that NULL stays null rather than becoming a string.
   */
  @Override
  public void readEntity(Cursor cursor, MsgBean entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setFrom(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setSub_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    // INTEGER NOT NULL columns are read without an isNull check, since the schema gives every
    // stored row a value there.
    entity.setTimestamp(cursor.getInt(offset + 7));
    entity.setMsgStatus(cursor.getInt(offset + 8));
    entity.setContent_type(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    entity.setUnread_count(cursor.getInt(offset + 10));
    entity.setType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    entity.setName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    entity.setNickname(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    entity.setRemark(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    entity.setIs_top(cursor.getInt(offset + 15));
    entity.setIs_disturb(cursor.getInt(offset + 16));
    entity.setOrientation(cursor.getInt(offset + 17));
    entity.setLocalAudioPath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    entity.setIs_owner(cursor.getInt(offset + 19));
    entity.setFrom_avatar(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    entity.setFrom_name(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
    entity.setTo(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    // Booleans come back through getShort, so 1 reads as true and 0 as false; any other non-zero
    // value also reads as true.
    entity.setIsRead(cursor.getShort(offset + 23) != 0);
    entity.setIsVoicePlay(cursor.getShort(offset + 24) != 0);
    entity.setQuote(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
    entity.setTo_avatar(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
    entity.setTo_name(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
    entity.setGroupName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
    entity.setFrom_name_remark(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
    entity.setSendId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
    entity.setVerifyStatus(cursor.getInt(offset + 31));
    entity.setIsAutoClean(cursor.getInt(offset + 32));
    entity.setIdentity(cursor.getInt(offset + 33));
    entity.setCompressPath(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
    // ROLE is the last column, ordinal 35, which makes 36 columns per entity in the cursor.
    entity.setRole(cursor.getInt(offset + 35));
  }

  /**
   * Called after an insert with SQLite's row id. Storing it on the entity turns a new entity into
   * a stored one, so a later hasKey returns true and updates target that row. For example,
   * inserting an entity with a null id into a table whose largest id ever used is 41 gives 42.
   */
  @Override
  protected final Long updateKeyAfterInsert(MsgBean entity, long rowId) {
    entity.setId(rowId);
    return rowId;
  }

  /**
   * A null entity gives a null key, as does an entity not yet inserted.
   */
  @Override
  public Long getKey(MsgBean entity) {
    return entity != null ? entity.getId() : null;
  }

  /**
   * Unlike getKey, this reads the id directly, so a null entity throws NullPointerException; any
   * non-null id counts as a stored row.
   */
  @Override
  public boolean hasKey(MsgBean entity) {
    return entity.getId() != null;
  }

  /**
   * Constant true: MsgBean is treated as mutable, which matches readEntity and
   * updateKeyAfterInsert, since both change an existing object through setters.
   */
  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
