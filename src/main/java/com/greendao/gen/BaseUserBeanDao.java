/*
 * Maps BaseUserBean objects onto the SQLite table "user" for greenDAO. createTable and dropTable
 * manage the schema, the two bindValues overloads write a bean into a prepared statement, and
 * readEntity, readKey and the key methods turn cursor rows back into beans and track the
 * auto-assigned _id. All of them depend on one column order: _id, UID, NICKNAME, AVATAR, REMARK,
 * SIGN, USERNAME, LETTER, STATE, LOGOUT_TIMESTAMP. Changing a column means changing the DDL, both
 * bindValues, both readEntity methods and Properties together.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixnelin.moment.entity.user.BaseUserBean;

import app.db.schema.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BaseUserBeanDao extends AbstractDao<BaseUserBean, Long> {

  /**
   * The SQL below spells "user" literally instead of reading this constant, so both must change
   * together.
   */
  public static final String TABLENAME = "user";


  public BaseUserBeanDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the table first and then a unique index on UID, since the index names the table. With
   * ifNotExists true, "IF NOT EXISTS " goes into both statements, so a repeat call on an existing
   * schema succeeds without changes.
   */
  public static void createTable(Database database, boolean ifNotExists) {
    String constraint;
    if(ifNotExists) {
      constraint = "IF NOT EXISTS ";
    } else {
      constraint = "";
    }

    // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite fills it when it is left NULL.
    // LOGOUT_TIMESTAMP is the only NOT NULL column, which is why bindValues binds it
    // unconditionally and readEntity reads it without a null check.
    database.execSQL((new StringBuilder()).append("CREATE TABLE ").append(constraint).append("\"user\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"UID\" TEXT,\"NICKNAME\" TEXT,\"AVATAR\" TEXT,\"REMARK\" TEXT,\"SIGN\" TEXT,\"USERNAME\" TEXT,\"LETTER\" TEXT,\"STATE\" TEXT,\"LOGOUT_TIMESTAMP\" INTEGER NOT NULL );").toString());
    StringBuilder indexSql = (new StringBuilder()).append("CREATE UNIQUE INDEX ").append(constraint);
    String indexName = "IDX_user_" + "UID";
    // Builds, for example, CREATE UNIQUE INDEX IF NOT EXISTS IDX_user_UID ON "user" ("UID" ASC). A
    // second row with the same non-null UID is rejected, while SQLite lets several NULL UIDs
    // coexist.
    database.execSQL(indexSql.append(indexName).append(" ON ").append("\"user\"").append(" (\"UID\" ASC);").toString());
  }

  /**
   * Drops only the table; SQLite removes IDX_user_UID along with it. Without ifExists, the
   * statement fails when the table is absent.
   */
  public static void dropTable(Database database, boolean ifExists) {
    StringBuilder sql = (new StringBuilder()).append("DROP TABLE ");
    String constraint;
    if(ifExists) {
      constraint = "IF EXISTS ";
    } else {
      constraint = "";
    }

    database.execSQL(sql.append(constraint).append("\"user\"").toString());
  }

  /**
   * Statement parameters are 1-based, so cursor column n in readEntity is parameter n + 1 here.
   * clearBindings runs first so that a skipped null field becomes NULL, rather than keeping the
   * previous bean's value when the statement is reused.
   */
  @Override
  public final void bindValues(SQLiteStatement statement, BaseUserBean bean) {
    statement.clearBindings();
    Long id = bean.get_id();
    // A null _id stays unbound, so AUTOINCREMENT assigns the key on insert; updateKeyAfterInsert
    // then stores that key in the bean.
    if(id != null) {
      statement.bindLong(1, id.longValue());
    }

    String uid = bean.getUid();
    if(uid != null) {
      statement.bindString(2, uid);
    }

    String nickname = bean.getNickname();
    if(nickname != null) {
      statement.bindString(3, nickname);
    }

    String avatar = bean.getAvatar();
    if(avatar != null) {
      statement.bindString(4, avatar);
    }

    String remark = bean.getRemark();
    if(remark != null) {
      statement.bindString(5, remark);
    }

    String sign = bean.getSign();
    if(sign != null) {
      statement.bindString(6, sign);
    }

    String username = bean.getUsername();
    if(username != null) {
      statement.bindString(7, username);
    }

    String letter = bean.getLetter();
    if(letter != null) {
      statement.bindString(8, letter);
    }

    String state = bean.getState();
    if(state != null) {
      statement.bindString(9, state);
    }

    // The int timestamp is widened to long for bindLong. It is bound even when zero, because the
    // column is NOT NULL.
    statement.bindLong(10, (long)bean.getLogout_timestamp());
  }

  /**
   * Same binding as the SQLiteStatement overload, for greenDAO's DatabaseStatement; the two bodies
   * must stay identical.
   */
  @Override
  public final void bindValues(DatabaseStatement statement, BaseUserBean bean) {
    statement.clearBindings();
    Long id = bean.get_id();
    if(id != null) {
      statement.bindLong(1, id.longValue());
    }

    String uid = bean.getUid();
    if(uid != null) {
      statement.bindString(2, uid);
    }

    String nickname = bean.getNickname();
    if(nickname != null) {
      statement.bindString(3, nickname);
    }

    String avatar = bean.getAvatar();
    if(avatar != null) {
      statement.bindString(4, avatar);
    }

    String remark = bean.getRemark();
    if(remark != null) {
      statement.bindString(5, remark);
    }

    String sign = bean.getSign();
    if(sign != null) {
      statement.bindString(6, sign);
    }

    String username = bean.getUsername();
    if(username != null) {
      statement.bindString(7, username);
    }

    String letter = bean.getLetter();
    if(letter != null) {
      statement.bindString(8, letter);
    }

    String state = bean.getState();
    if(state != null) {
      statement.bindString(9, state);
    }

    statement.bindLong(10, (long)bean.getLogout_timestamp());
  }

  @Override
  public Long getKey(BaseUserBean bean) {
    return bean != null?bean.get_id():null;
  }

  /**
   * Unlike getKey, this expects a non-null bean. It returns true once _id is set, either by the
   * caller or by updateKeyAfterInsert.
   */
  @Override
  public boolean hasKey(BaseUserBean bean) {
    boolean hasId;
    if(bean.get_id() != null) {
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
   * Reads ten consecutive columns starting at offset, so this entity can sit after other columns
   * in a row. With offset 3, _id is column 3 and LOGOUT_TIMESTAMP is column 12. Each nullable
   * column goes through isNull, so SQL NULL becomes Java null.
   */
  @Override
  public BaseUserBean readEntity(Cursor cursor, int offset) {
    int idIndex = offset + 0;
    Long id;
    if(cursor.isNull(idIndex)) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(idIndex));
    }

    int uidIndex = offset + 1;
    String uid;
    if(cursor.isNull(uidIndex)) {
      uid = null;
    } else {
      uid = cursor.getString(uidIndex);
    }

    int nicknameIndex = offset + 2;
    String nickname;
    if(cursor.isNull(nicknameIndex)) {
      nickname = null;
    } else {
      nickname = cursor.getString(nicknameIndex);
    }

    int avatarIndex = offset + 3;
    String avatar;
    if(cursor.isNull(avatarIndex)) {
      avatar = null;
    } else {
      avatar = cursor.getString(avatarIndex);
    }

    int remarkIndex = offset + 4;
    String remark;
    if(cursor.isNull(remarkIndex)) {
      remark = null;
    } else {
      remark = cursor.getString(remarkIndex);
    }

    int signIndex = offset + 5;
    String sign;
    if(cursor.isNull(signIndex)) {
      sign = null;
    } else {
      sign = cursor.getString(signIndex);
    }

    int usernameIndex = offset + 6;
    String username;
    if(cursor.isNull(usernameIndex)) {
      username = null;
    } else {
      username = cursor.getString(usernameIndex);
    }

    int letterIndex = offset + 7;
    String letter;
    if(cursor.isNull(letterIndex)) {
      letter = null;
    } else {
      letter = cursor.getString(letterIndex);
    }

    int stateIndex = offset + 8;
    String state;
    if(cursor.isNull(stateIndex)) {
      state = null;
    } else {
      state = cursor.getString(stateIndex);
    }

    BaseUserBean bean = new BaseUserBean(id, uid, nickname, avatar, remark, sign, username, letter, state, cursor.getInt(offset + 9));
    return bean;
  }

  @Override
  public void readEntity(Cursor cursor, BaseUserBean bean, int offset) {
    int idIndex = offset + 0;
    Long id;
    if(cursor.isNull(idIndex)) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(idIndex));
    }

    bean.set_id(id);
    int uidIndex = offset + 1;
    boolean uidIsNull = cursor.isNull(uidIndex);
    String sign = null;
    String uid;
    if(uidIsNull) {
      uid = null;
    } else {
      uid = cursor.getString(uidIndex);
    }

    bean.setUid(uid);
    int nicknameIndex = offset + 2;
    String nickname;
    if(cursor.isNull(nicknameIndex)) {
      nickname = null;
    } else {
      nickname = cursor.getString(nicknameIndex);
    }

    bean.setNickname(nickname);
    int avatarIndex = offset + 3;
    String avatar;
    if(cursor.isNull(avatarIndex)) {
      avatar = null;
    } else {
      avatar = cursor.getString(avatarIndex);
    }

    bean.setAvatar(avatar);
    int remarkIndex = offset + 4;
    String remark;
    if(cursor.isNull(remarkIndex)) {
      remark = null;
    } else {
      remark = cursor.getString(remarkIndex);
    }

    bean.setRemark(remark);
    int signIndex = offset + 5;
    if(cursor.isNull(signIndex)) {
      sign = null;
    } else {
      sign = cursor.getString(signIndex);
    }

    bean.setSign(sign);
    int usernameIndex = offset + 6;
    String username;
    if(cursor.isNull(usernameIndex)) {
      username = null;
    } else {
      username = cursor.getString(usernameIndex);
    }

    bean.setUsername(username);
    int letterIndex = offset + 7;
    String letter;
    if(cursor.isNull(letterIndex)) {
      letter = null;
    } else {
      letter = cursor.getString(letterIndex);
    }

    bean.setLetter(letter);
    int stateIndex = offset + 8;
    String state;
    if(cursor.isNull(stateIndex)) {
      state = null;
    } else {
      state = cursor.getString(stateIndex);
    }

    bean.setState(state);
    bean.setLogout_timestamp(cursor.getInt(offset + 9));
  }

  /**
   * Reads only the _id column at offset, so the key is available without building the whole bean.
   */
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
   * Copies the row id that SQLite returned from the insert into the bean; for an INTEGER PRIMARY
   * KEY column, the row id is the _id value itself.
   */
  @Override
  public final Long updateKeyAfterInsert(BaseUserBean bean, long rowId) {
    bean.set_id(rowId);
    return Long.valueOf(rowId);
  }

  /**
   * Column descriptors for greenDAO queries. Each Property gives the column's position, Java type,
   * field name, primary-key flag and SQL column name. The first argument must equal the index used
   * by readEntity, for example 9 for LOGOUT_TIMESTAMP. Only _id is flagged as the primary key.
   */
  public static class Properties {

    public static final Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
    public static final Property Letter = new Property(7, String.class, "letter", false, "LETTER");
    public static final Property Logout_timestamp = new Property(9, Integer.TYPE, "logout_timestamp", false, "LOGOUT_TIMESTAMP");
    public static final Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
    public static final Property Remark = new Property(4, String.class, "remark", false, "REMARK");
    public static final Property Sign = new Property(5, String.class, "sign", false, "SIGN");
    public static final Property State = new Property(8, String.class, "state", false, "STATE");
    public static final Property Uid = new Property(1, String.class, "uid", false, "UID");
    public static final Property Username = new Property(6, String.class, "username", false, "USERNAME");
    public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
  }
}
