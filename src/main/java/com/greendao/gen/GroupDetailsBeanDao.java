/*
 * Converts GroupDetailsBean objects to and from rows of the groupDetails table. Sixteen values
 * pass in one fixed order: Properties ordinals 0 to 15, bindValues parameters 1 to 16, and
 * readEntity columns offset+0 to offset+15. Adding or moving a field therefore means changing all
 * of these together with createTable. _id is a nullable Long that SQLite fills on insert, and
 * updateKeyAfterInsert writes it back to the bean.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.db.GroupDetailsBean;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps GroupDetailsBean to "groupDetails": one row a group the user is in. GID is unique.
 */
public class GroupDetailsBeanDao extends AbstractDao<GroupDetailsBean, Long> {

  /**
   * createTable and dropTable write this name out literally, so it must be changed in all three
   * places at once.
   */
  public static final String TABLENAME = "groupDetails";

  /**
   * Ordinals are the column order of createTable, bindValues and readEntity.
   */
  public static class Properties {
    /**
     * Boxed so null can stand for an unsaved group, letting AUTOINCREMENT choose the id.
     */
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    /**
     * GID is UNIQUE. With greenDAO's insertOrReplace and a null id, a new row for an existing gid
     * deletes the old row, and the new row gets a fresh _id.
     */
    public static final Property Gid = new Property(1, String.class, "gid", false, "GID");
    public static final Property Groupname = new Property(2, String.class, "groupname", false, "GROUPNAME");
    public static final Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
    public static final Property Gaccount = new Property(4, String.class, "gaccount", false, "GACCOUNT");
    public static final Property Groupnotice = new Property(5, String.class, "groupnotice", false, "GROUPNOTICE");
    public static final Property User_remark = new Property(6, String.class, "user_remark", false, "USER_REMARK");
    public static final Property Name = new Property(7, String.class, "name", false, "NAME");
    public static final Property NearbyNoticeMid = new Property(8, String.class, "nearbyNoticeMid", false, "NEARBY_NOTICE_MID");
    /**
     * Role through Agree_join are primitive ints matching INTEGER NOT NULL columns, so no null
     * handling is done for them.
     */
    public static final Property Role = new Property(9, int.class, "role", false, "ROLE");
    public static final Property Total = new Property(10, int.class, "total", false, "TOTAL");
    public static final Property Num = new Property(11, int.class, "num", false, "NUM");
    public static final Property Is_disturb = new Property(12, int.class, "is_disturb", false, "IS_DISTURB");
    public static final Property Forbid_talk = new Property(13, int.class, "forbid_talk", false, "FORBID_TALK");
    public static final Property Agree_join = new Property(14, int.class, "agree_join", false, "AGREE_JOIN");
    /**
     * A String, unlike the int flags before it, so ADD_FRIEND is nullable TEXT.
     */
    public static final Property Add_friend = new Property(15, String.class, "add_friend", false, "ADD_FRIEND");
  }

  public GroupDetailsBeanDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // AUTOINCREMENT stops SQLite from reusing ids of deleted groups.
    db.execSQL("CREATE TABLE " + constraint + "\"groupDetails\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
        "\"GID\" TEXT UNIQUE," +
        "\"GROUPNAME\" TEXT," +
        "\"AVATAR\" TEXT," +
        "\"GACCOUNT\" TEXT," +
        "\"GROUPNOTICE\" TEXT," +
        "\"USER_REMARK\" TEXT," +
        "\"NAME\" TEXT," +
        "\"NEARBY_NOTICE_MID\" TEXT," +
        "\"ROLE\" INTEGER NOT NULL," +
        "\"TOTAL\" INTEGER NOT NULL," +
        "\"NUM\" INTEGER NOT NULL," +
        "\"IS_DISTURB\" INTEGER NOT NULL," +
        "\"FORBID_TALK\" INTEGER NOT NULL," +
        "\"AGREE_JOIN\" INTEGER NOT NULL," +
        "\"ADD_FRIEND\" TEXT);");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"groupDetails\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, GroupDetailsBean entity) {
    // Resets the reused statement. Skipped null fields then bind as NULL instead of keeping the
    // previous entity's values.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String gid = entity.getGid();
    if (gid != null) {
      stmt.bindString(2, gid);
    }
    String groupname = entity.getGroupname();
    if (groupname != null) {
      stmt.bindString(3, groupname);
    }
    String avatar = entity.getAvatar();
    if (avatar != null) {
      stmt.bindString(4, avatar);
    }
    String gaccount = entity.getGaccount();
    if (gaccount != null) {
      stmt.bindString(5, gaccount);
    }
    String groupnotice = entity.getGroupnotice();
    if (groupnotice != null) {
      stmt.bindString(6, groupnotice);
    }
    String user_remark = entity.getUser_remark();
    if (user_remark != null) {
      stmt.bindString(7, user_remark);
    }
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(8, name);
    }
    String nearbyNoticeMid = entity.getNearbyNoticeMid();
    if (nearbyNoticeMid != null) {
      stmt.bindString(9, nearbyNoticeMid);
    }
    // The ints are bound with bindLong, the statement's only integer binder. They are bound
    // unconditionally because their columns are NOT NULL.
    stmt.bindLong(10, entity.getRole());
    stmt.bindLong(11, entity.getTotal());
    stmt.bindLong(12, entity.getNum());
    stmt.bindLong(13, entity.getIs_disturb());
    stmt.bindLong(14, entity.getForbid_talk());
    stmt.bindLong(15, entity.getAgree_join());
    String add_friend = entity.getAdd_friend();
    if (add_friend != null) {
      // The last parameter, matching ADD_FRIEND's place at the end of the table.
      stmt.bindString(16, add_friend);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, GroupDetailsBean entity) {
    // Identical binding onto the platform SQLiteStatement. greenDAO may use either overload, so
    // both must stay in step.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    String gid = entity.getGid();
    if (gid != null) {
      stmt.bindString(2, gid);
    }
    String groupname = entity.getGroupname();
    if (groupname != null) {
      stmt.bindString(3, groupname);
    }
    String avatar = entity.getAvatar();
    if (avatar != null) {
      stmt.bindString(4, avatar);
    }
    String gaccount = entity.getGaccount();
    if (gaccount != null) {
      stmt.bindString(5, gaccount);
    }
    String groupnotice = entity.getGroupnotice();
    if (groupnotice != null) {
      stmt.bindString(6, groupnotice);
    }
    String user_remark = entity.getUser_remark();
    if (user_remark != null) {
      stmt.bindString(7, user_remark);
    }
    String name = entity.getName();
    if (name != null) {
      stmt.bindString(8, name);
    }
    String nearbyNoticeMid = entity.getNearbyNoticeMid();
    if (nearbyNoticeMid != null) {
      stmt.bindString(9, nearbyNoticeMid);
    }
    stmt.bindLong(10, entity.getRole());
    stmt.bindLong(11, entity.getTotal());
    stmt.bindLong(12, entity.getNum());
    stmt.bindLong(13, entity.getIs_disturb());
    stmt.bindLong(14, entity.getForbid_talk());
    stmt.bindLong(15, entity.getAgree_join());
    String add_friend = entity.getAdd_friend();
    if (add_friend != null) {
      stmt.bindString(16, add_friend);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // offset is the first column of this entity in the cursor row.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  @Override
  public GroupDetailsBean readEntity(Cursor cursor, int offset) {
    GroupDetailsBean entity = new GroupDetailsBean();
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, GroupDetailsBean entity, int offset) {
    // Nullable columns are tested with isNull so NULL comes back as a null field.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setGroupname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setGaccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setGroupnotice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setUser_remark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    entity.setNearbyNoticeMid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    // The NOT NULL int columns are read directly, without isNull.
    entity.setRole(cursor.getInt(offset + 9));
    entity.setTotal(cursor.getInt(offset + 10));
    entity.setNum(cursor.getInt(offset + 11));
    entity.setIs_disturb(cursor.getInt(offset + 12));
    entity.setForbid_talk(cursor.getInt(offset + 13));
    entity.setAgree_join(cursor.getInt(offset + 14));
    entity.setAdd_friend(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
  }

  @Override
  protected final Long updateKeyAfterInsert(GroupDetailsBean entity, long rowId) {
    // Stores SQLite's row id on the bean after insert, so later saves and deletes can find the
    // row.
    entity.setId(rowId);
    return rowId;
  }

  @Override
  public Long getKey(GroupDetailsBean entity) {
    // A null entity gives a null key rather than an exception.
    return entity != null ? entity.getId() : null;
  }

  @Override
  public boolean hasKey(GroupDetailsBean entity) {
    // false makes greenDAO's save insert the bean, while true makes it update.
    return entity.getId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    // Permits update statements for this entity.
    return true;
  }
}
