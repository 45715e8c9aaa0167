/*
 * Opens the greenDAO database and hands any version change that reaches onUpgrade to
 * MigrationHelper, not the dev helper's drop-and-recreate. The listener gives MigrationHelper
 * DaoMaster's routines to drop and create every table. The DAO classes passed after it name the
 * tables MigrationHelper migrates.
 */
package com.ixnelin.moment.db;

import android.content.Context;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.greendao.gen.ChatRelationTableDao;
import com.greendao.gen.CollectionMsgBeanDao;
import app.db.schema.DaoMaster;
import com.greendao.gen.GroupDetailsBeanDao;
import com.greendao.gen.GroupUserTableDao;
import com.greendao.gen.MsgBeanDao;
import com.greendao.gen.RecentChatListTableDao;
import com.greendao.gen.UserFriendTableDao;
import com.greendao.gen.UserInfoEntityDao;
import com.greendao.gen.UserTableDao;

import org.greenrobot.greendao.database.Database;

public class UserOpenHelper extends DaoMaster.DevOpenHelper {
    public UserOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {

        // super.onUpgrade is not called, so the dev helper's default of dropping every table does
        // not run here.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, MsgBeanDao.class, GroupDetailsBeanDao.class, GroupUserTableDao.class, ChatRelationTableDao.class, CollectionMsgBeanDao.class,
                RecentChatListTableDao.class, UserFriendTableDao.class, UserInfoEntityDao.class, UserTableDao.class);
    }

}
