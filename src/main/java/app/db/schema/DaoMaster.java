/*
 * Registers eleven greenDAO entity DAO classes against one database at schema version 34 and hands
 * out sessions built from them. createAllTables and dropAllTables make the same static per-table
 * calls in the same order. OpenHelper's onCreate builds every table on a new database. The
 * constructor registers each DAO class, which fills daoConfigMap; newSession passes that map to
 * DaoSession, which clones each config for its own use.
 */
package app.db.schema;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.greendao.gen.BaseUserBeanDao;
import com.greendao.gen.ChatRelationTableDao;
import com.greendao.gen.CollectionMsgBeanDao;
import com.greendao.gen.EmojiCachedBeanDao;
import com.greendao.gen.GroupDetailsBeanDao;
import com.greendao.gen.GroupMemberTableDao;
import com.greendao.gen.GroupUserTableDao;
import com.greendao.gen.MsgBeanDao;
import com.greendao.gen.RecentChatListTableDao;
import com.greendao.gen.SocketEventBeanDao;
import com.greendao.gen.UserTableDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper and the master both receive this version, so changing it changes the version
     * Android's open helper compares against the one stored in an existing database file.
     */
    public static final int SCHEMA_VERSION = 34;

    /**
     * With ifNotExists true each CREATE gets IF NOT EXISTS, so a rerun on an existing database
     * does not fail; with false, a table that already exists makes the statement throw.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ChatRelationTableDao.createTable(db, ifNotExists);
        CollectionMsgBeanDao.createTable(db, ifNotExists);
        EmojiCachedBeanDao.createTable(db, ifNotExists);
        GroupDetailsBeanDao.createTable(db, ifNotExists);
        GroupMemberTableDao.createTable(db, ifNotExists);
        GroupUserTableDao.createTable(db, ifNotExists);
        RecentChatListTableDao.createTable(db, ifNotExists);
        UserTableDao.createTable(db, ifNotExists);
        MsgBeanDao.createTable(db, ifNotExists);
        SocketEventBeanDao.createTable(db, ifNotExists);
        BaseUserBeanDao.createTable(db, ifNotExists);
    }

    /**
     * With ifExists false, dropping a table that is absent throws; true adds IF EXISTS and skips
     * it.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        ChatRelationTableDao.dropTable(db, ifExists);
        CollectionMsgBeanDao.dropTable(db, ifExists);
        EmojiCachedBeanDao.dropTable(db, ifExists);
        GroupDetailsBeanDao.dropTable(db, ifExists);
        GroupMemberTableDao.dropTable(db, ifExists);
        GroupUserTableDao.dropTable(db, ifExists);
        RecentChatListTableDao.dropTable(db, ifExists);
        UserTableDao.dropTable(db, ifExists);
        MsgBeanDao.dropTable(db, ifExists);
        SocketEventBeanDao.dropTable(db, ifExists);
        BaseUserBeanDao.dropTable(db, ifExists);
    }

    /**
     * Only onCreate is supplied here; no upgrade steps are defined in this class.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is enough because onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * Wraps the raw Android database in greenDAO's Database interface and delegates to the other
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass builds a DaoConfig from the DAO's table and column data and stores it
     * in daoConfigMap under that class. A DAO left out here has no entry, and DaoSession's lookup
     * would then return null and fail on clone.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChatRelationTableDao.class);
        registerDaoClass(CollectionMsgBeanDao.class);
        registerDaoClass(EmojiCachedBeanDao.class);
        registerDaoClass(GroupDetailsBeanDao.class);
        registerDaoClass(GroupMemberTableDao.class);
        registerDaoClass(GroupUserTableDao.class);
        registerDaoClass(RecentChatListTableDao.class);
        registerDaoClass(UserTableDao.class);
        registerDaoClass(MsgBeanDao.class);
        registerDaoClass(SocketEventBeanDao.class);
        registerDaoClass(BaseUserBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session scope caches loaded entities by key, so the same row loaded twice through
        // one session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Adds nothing to OpenHelper beyond a concrete, instantiable type.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
    }

}
