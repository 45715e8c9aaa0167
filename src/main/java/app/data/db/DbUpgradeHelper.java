/*
 * Handles a database version bump by migrating data instead of discarding it. onUpgrade passes the
 * listed generated DAO classes to MigrationHelper, which keeps the rows of those tables while the
 * schema is rebuilt. It also supplies a listener through which the helper drops and recreates
 * every table via DaoMaster.
 */
package app.data.db;

import android.content.Context;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import app.db.schema.DaoMaster;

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

import org.greenrobot.greendao.database.Database;

public class DbUpgradeHelper extends DaoMaster.DevOpenHelper {
    public DbUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The same migration runs whatever oldVersion and newVersion are. A table whose DAO is
        // absent from the list below is recreated without its old rows.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, MsgBeanDao.class, GroupDetailsBeanDao.class, GroupMemberTableDao.class, GroupUserTableDao.class, ChatRelationTableDao.class, CollectionMsgBeanDao.class,
                RecentChatListTableDao.class, UserTableDao.class, EmojiCachedBeanDao.class, SocketEventBeanDao.class, BaseUserBeanDao.class);
    }

}
