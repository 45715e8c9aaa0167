/*
 * Builds one DAO per entity for a single session from the configs DaoMaster registered. The
 * constructor first copies each config and gives the copy its own identity scope. It then creates
 * each DAO from that copy and this session. Finally it registers each DAO under its entity class,
 * so generic session methods that take an entity can find the right DAO. The getters hand back the
 * same final DAOs built here.
 */
package app.db.schema;

import com.ixnelin.moment.db.ChatRelationTable;
import com.ixnelin.moment.db.CollectionMsgBean;
import com.ixnelin.moment.db.EmojiCachedBean;
import com.ixnelin.moment.db.GroupDetailsBean;
import com.ixnelin.moment.db.GroupMemberTable;
import com.ixnelin.moment.db.GroupUserTable;
import com.ixnelin.moment.db.RecentChatListTable;
import com.ixnelin.moment.db.UserTable;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.entity.socket.SocketEventBean;
import com.ixnelin.moment.entity.user.BaseUserBean;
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

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope, not
     * one shared with other sessions.
     */
    public final DaoConfig chatRelationTableConfig;
    public final DaoConfig collectionMsgBeanConfig;
    public final DaoConfig emojiCachedBeanConfig;
    public final DaoConfig groupDetailsBeanConfig;
    public final DaoConfig groupMemberTableConfig;
    public final DaoConfig groupUserTableConfig;
    public final DaoConfig recentChatListTableConfig;
    public final DaoConfig userTableConfig;
    public final DaoConfig msgBeanConfig;
    public final DaoConfig socketEventBeanConfig;
    public final DaoConfig baseUserBeanConfig;
    /**
     * DAOs bound to this session's configs, created once and never replaced.
     */
    public final ChatRelationTableDao chatRelationTableDao;
    public final CollectionMsgBeanDao collectionMsgBeanDao;
    public final EmojiCachedBeanDao emojiCachedBeanDao;
    public final GroupDetailsBeanDao groupDetailsBeanDao;
    public final GroupMemberTableDao groupMemberTableDao;
    public final GroupUserTableDao groupUserTableDao;
    public final RecentChatListTableDao recentChatListTableDao;
    public final UserTableDao userTableDao;
    public final MsgBeanDao msgBeanDao;
    public final SocketEventBeanDao socketEventBeanDao;
    public final BaseUserBeanDao baseUserBeanDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below; a missing key makes get
     * return null and the clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope on this session's copy; without it,
        // every session would share and overwrite the master's one config. With Session a per-key
        // entity cache is made, while None leaves the config without one.
        chatRelationTableConfig = daoConfigMap.get(ChatRelationTableDao.class).clone();
        chatRelationTableConfig.initIdentityScope(type);

        collectionMsgBeanConfig = daoConfigMap.get(CollectionMsgBeanDao.class).clone();
        collectionMsgBeanConfig.initIdentityScope(type);

        emojiCachedBeanConfig = daoConfigMap.get(EmojiCachedBeanDao.class).clone();
        emojiCachedBeanConfig.initIdentityScope(type);

        groupDetailsBeanConfig = daoConfigMap.get(GroupDetailsBeanDao.class).clone();
        groupDetailsBeanConfig.initIdentityScope(type);

        groupMemberTableConfig = daoConfigMap.get(GroupMemberTableDao.class).clone();
        groupMemberTableConfig.initIdentityScope(type);

        groupUserTableConfig = daoConfigMap.get(GroupUserTableDao.class).clone();
        groupUserTableConfig.initIdentityScope(type);

        recentChatListTableConfig = daoConfigMap.get(RecentChatListTableDao.class).clone();
        recentChatListTableConfig.initIdentityScope(type);

        userTableConfig = daoConfigMap.get(UserTableDao.class).clone();
        userTableConfig.initIdentityScope(type);

        msgBeanConfig = daoConfigMap.get(MsgBeanDao.class).clone();
        msgBeanConfig.initIdentityScope(type);

        socketEventBeanConfig = daoConfigMap.get(SocketEventBeanDao.class).clone();
        socketEventBeanConfig.initIdentityScope(type);

        baseUserBeanConfig = daoConfigMap.get(BaseUserBeanDao.class).clone();
        baseUserBeanConfig.initIdentityScope(type);

        // This must come after all initIdentityScope calls, because each DAO reads the identity
        // scope from its config while it is built. Passing this gives the DAO a link back to the
        // session that owns it.
        chatRelationTableDao = new ChatRelationTableDao(chatRelationTableConfig, this);
        collectionMsgBeanDao = new CollectionMsgBeanDao(collectionMsgBeanConfig, this);
        emojiCachedBeanDao = new EmojiCachedBeanDao(emojiCachedBeanConfig, this);
        groupDetailsBeanDao = new GroupDetailsBeanDao(groupDetailsBeanConfig, this);
        groupMemberTableDao = new GroupMemberTableDao(groupMemberTableConfig, this);
        groupUserTableDao = new GroupUserTableDao(groupUserTableConfig, this);
        recentChatListTableDao = new RecentChatListTableDao(recentChatListTableConfig, this);
        userTableDao = new UserTableDao(userTableConfig, this);
        msgBeanDao = new MsgBeanDao(msgBeanConfig, this);
        socketEventBeanDao = new SocketEventBeanDao(socketEventBeanConfig, this);
        baseUserBeanDao = new BaseUserBeanDao(baseUserBeanConfig, this);

        // registerDao maps each entity class to its DAO; session-level calls such as insert or
        // delete with an entity look up the DAO by the object's class, and an unregistered class
        // fails there.
        registerDao(ChatRelationTable.class, chatRelationTableDao);
        registerDao(CollectionMsgBean.class, collectionMsgBeanDao);
        registerDao(EmojiCachedBean.class, emojiCachedBeanDao);
        registerDao(GroupDetailsBean.class, groupDetailsBeanDao);
        registerDao(GroupMemberTable.class, groupMemberTableDao);
        registerDao(GroupUserTable.class, groupUserTableDao);
        registerDao(RecentChatListTable.class, recentChatListTableDao);
        registerDao(UserTable.class, userTableDao);
        registerDao(MsgBean.class, msgBeanDao);
        registerDao(SocketEventBean.class, socketEventBeanDao);
        registerDao(BaseUserBean.class, baseUserBeanDao);
    }

    /**
     * Each getter returns the same final instance on every call. GroupMemberTableDao has no getter
     * and is reached through its public field.
     */
    public BaseUserBeanDao getBaseUserBeanDao() {
        return baseUserBeanDao;
    }

    public ChatRelationTableDao getChatRelationTableDao() {
        return chatRelationTableDao;
    }

    public CollectionMsgBeanDao getCollectionMsgBeanDao() {
        return collectionMsgBeanDao;
    }

    public EmojiCachedBeanDao getEmojiCachedBeanDao() {
        return emojiCachedBeanDao;
    }

    public GroupDetailsBeanDao getGroupDetailsBeanDao() {
        return groupDetailsBeanDao;
    }

    public GroupUserTableDao getGroupUserTableDao() {
        return groupUserTableDao;
    }

    /**
     * The returned DAO uses this session's identity cache, so objects it loads are shared with
     * every other caller of this session.
     */
    public MsgBeanDao getMsgBeanDao() {
        return msgBeanDao;
    }

    public RecentChatListTableDao getRecentChatListTableDao() {
        return recentChatListTableDao;
    }

    public SocketEventBeanDao getSocketEventBeanDao() {
        return socketEventBeanDao;
    }

    public UserTableDao getUserTableDao() {
        return userTableDao;
    }
}
