/*
 * Wraps one per-account greenDAO SQLite database as a process-wide singleton and provides the chat
 * app's reads and writes for messages, recent-chat rows, user and base-user records, group details
 * and members, chat relations, collections, cached emojis and socket events. getOrCreate builds
 * the instance; its init opens a file named from the uid stored under the "userCache" prefs key
 * and creates one DAO per table. closeDatabase nulls every DAO and the singleton, so the next
 * getOrCreate reopens for whichever account is then stored. A snapshot list of UserTable rows is
 * kept in memory: findUserTable and getUserDisplayName read it, and the user writes patch it
 * alongside the table. updateRecentFromId2 and updateRecentFromMessage derive a recent chat's
 * preview, names and unread count from a MsgBean, while name and avatar changes are copied onto
 * stored messages on plain background threads.
 */
package com.ixnelin.moment.db

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.common.ui.AppConfig
import app.data.db.DbUpgradeHelper
import app.db.schema.DaoMaster
import app.event.RecentChatEvent
import app.event.SocketEvent
import app.util2.DebugLogger
import app.util2.JsonPrefs
import app.util2.PrefsUtils
import app.util2.writeLogAsync
import com.ixnelin.moment.core.App
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.msg.RecentChatBean
import com.ixnelin.moment.entity.socket.SocketEventBean
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.module.chat.containsUserId
import com.ixnelin.moment.module.chat.deleteMsg
import com.greendao.gen.BaseUserBeanDao
import com.greendao.gen.ChatRelationTableDao
import com.greendao.gen.CollectionMsgBeanDao
import com.greendao.gen.EmojiCachedBeanDao
import com.greendao.gen.GroupDetailsBeanDao
import com.greendao.gen.GroupUserTableDao
import com.greendao.gen.MsgBeanDao
import com.greendao.gen.RecentChatListTableDao
import com.greendao.gen.SocketEventBeanDao
import com.greendao.gen.UserTableDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.greendao.rx.RxQuery
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus

/**
 * Holds the open database and its DAOs. Every DAO field stays null when no account is stored or
 * opening failed. Calls that reach a DAO through ?. then return null or write nothing instead of
 * throwing.
 */
class DbDao private constructor(private val context: Context) {//获取Context，因为要创建数据库

    private var dbOpenHelper: DaoMaster.DevOpenHelper? = null
    /**
     * Its isOpen flag is checked by updateUser, insertChatMessages and applyUserInfoToMessages
     * before they write. closeDatabase closes this handle but keeps the field, so those checks
     * read false afterwards.
     */
    private var database: SQLiteDatabase? = null
    private var userTableDao: UserTableDao? = null
    private var recentChatListTableDao: RecentChatListTableDao? = null
    private var msgBeanDao: MsgBeanDao? = null
    private var chatRelationTableDao: ChatRelationTableDao? = null
    private var groupDetailsBeanDao: GroupDetailsBeanDao? = null
    private var collectionMsgBeanDao: CollectionMsgBeanDao? = null
    private var groupUserTableDao: GroupUserTableDao? = null
    private var emojiCachedBeanDao: EmojiCachedBeanDao? = null
    private var socketEventBeanDao: SocketEventBeanDao? = null
    private var baseUserBeanDao: BaseUserBeanDao? = null

    /**
     * Snapshot of every UserTable row. It is loaded once in initDatabase and afterwards kept in
     * step by saveUser, updateUser and insertBaseUsers rather than re-read. Because it is a
     * read-only List, additions build a new list with plus, while edits change the entry objects
     * in place. findUserTable and getUserDisplayName read only this list, so a user missing here
     * is reported as unknown even if the table holds the row.
     */
    private var userCache: List<UserTable>? = null

    companion object {
        /**
         * The constructor receives either AppConfig.appContext or context.applicationContext,
         * never the Activity or Service passed in, so the static field does not hold a screen.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: DbDao? = null

        /**
         * Synchronized, so two threads cannot each build an instance. initializing is set before
         * construction and reset at the end of initDatabase. An instance whose open failed has
         * null DAOs and is still returned on every call until clearInstance replaces it.
         */
        @Synchronized
        fun getOrCreate(context: Context?): DbDao {
            if (instance == null && !initializing) {
                initializing = true
                instance = DbDao(
                    if (context == null) AppConfig.appContext else context.applicationContext
                )
            }
            return instance!!
        }

        /**
         * Same as getOrCreate, with a default null context that falls back to
         * AppConfig.appContext.
         */
        fun getInstance(context: Context? = null) = getOrCreate(context)

        @Volatile
        private var initializing = false

        /**
         * Closes the database and drops the singleton. The next getOrCreate then opens the file
         * for the uid currently stored under "userCache", which is how a different account's
         * database gets opened.
         */
        fun clearInstance() {
            instance?.closeDatabase()
        }
    }


    init {
        // Runs during construction, before getOrCreate assigns the new object to instance.
        initDatabase()
    }

    /**
     * Sums unread_count over all recent-chat rows. It skips rows lacking type, content_type or id,
     * the chat whose id is the current user, rows with is_disturb equal to 1, and the one chat
     * whose type+id equals key. Example: with key "friend42", rows friend42 (3 unread) and group7
     * (2 unread) give 2. Returns 0 when the rows cannot be read.
     */
    fun countUnread(key: String? = null): Int {
        return getRecentChats(null)?.asSequence()
            ?.filter {
                it.type != null &&
                        it.content_type != null &&
                        it.id != null &&
                        !TextUtils.equals(it.id, App.uid) &&
                        it.is_disturb != 1 &&
                        !TextUtils.equals(key, it.type + it.id)
            }
            ?.sumOf { it.unread_count } ?: 0
    }

    /**
     * Applies the same filters as countUnread without the key exclusion, but only over rows whose
     * role is 5, because getRecentChats(true) selects on that value.
     */
    fun countUnreadAll(): Int {
        return getRecentChats(true)?.asSequence()
            ?.filter {
                it.type != null &&
                        it.content_type != null &&
                        it.id != null &&
                        !TextUtils.equals(it.id, App.uid) &&
                        it.is_disturb != 1
            }
            ?.sumOf { it.unread_count } ?: 0
    }

    /**
     * Starts a new plain Thread on each call, so message rows are rewritten after this method
     * returns and at the same time as the caller continues. The UserTable object is read on that
     * thread, so edits the caller makes to it afterwards may or may not be applied.
     */
    private fun updateUserAsync(uid: String, userTable: UserTable) {
        Thread {
            applyUserInfoToMessages(this, uid, userTable)
        }.start()
    }

    /**
     * Synchronized on the instance. It opens the database only if an ExtUserBean is stored under
     * the "userCache" prefs key; otherwise it logs and leaves every DAO null.
     */
    @Synchronized
    private fun initDatabase() {

        val extUserBean = JsonPrefs.getObject(
            context,
            "userCache",
            ExtUserBean::class.java
        )
        if (extUserBean != null) {
            // Drops any earlier snapshot before it is reloaded from the newly opened file.
            if (userCache != null) {
                userCache = null
            }
            try {

                val dbConfig = "gqj_dev.db"
                // The file name is the stored uid followed by "gqj_dev.db", so each account has
                // its own database file. writableDatabase opens the file, or creates it if it does
                // not exist yet.
                dbOpenHelper = DbUpgradeHelper(context, extUserBean.uid + dbConfig)
                database = dbOpenHelper!!.writableDatabase
                val daoMaster = DaoMaster(database)
                // Each DAO is taken from its own newSession call on the same DaoMaster, and all of
                // them sit on the one SQLiteDatabase handle.
                userTableDao = daoMaster.newSession().userTableDao
                recentChatListTableDao = daoMaster.newSession().recentChatListTableDao
                msgBeanDao = daoMaster.newSession().msgBeanDao
                chatRelationTableDao = daoMaster.newSession().chatRelationTableDao
                groupDetailsBeanDao = daoMaster.newSession().groupDetailsBeanDao
                // The user snapshot is read as soon as the user DAO exists. If this query throws,
                // the catch below closes everything and the snapshot stays null.
                userCache = userTableDao?.queryBuilder()?.list()
                collectionMsgBeanDao = daoMaster.newSession().collectionMsgBeanDao
                groupUserTableDao = daoMaster.newSession().groupUserTableDao
                emojiCachedBeanDao = daoMaster.newSession().emojiCachedBeanDao
                socketEventBeanDao = daoMaster.newSession().socketEventBeanDao
                baseUserBeanDao = daoMaster.newSession().baseUserBeanDao
            } catch (e: Exception) {
                e.printStackTrace()
                writeLogAsync("数据库初始化异常 " + e.message, System.currentTimeMillis())
                // Any failure while opening is logged, and then every DAO is nulled. The
                // half-built object is still handed out by getOrCreate, where each call finds null
                // DAOs.
                closeDatabase()
            }
        } else {
            DebugLogger.log("Mozator", "数据库初始化错误")

            closeDatabase()
        }
        // Reset on both paths, so getOrCreate can build a new instance after clearInstance.
        initializing = false

    }

    /**
     * Nulls all ten DAO fields and the helper, closes the SQLiteDatabase, clears the user snapshot
     * and sets the singleton to null. Callers that still hold this object keep it, but their calls
     * then find null DAOs. It is called from initDatabase's failure paths, clearInstance and
     * clearAll.
     */
    fun closeDatabase() {
        try {
            userTableDao = null
            recentChatListTableDao = null
            msgBeanDao = null
            chatRelationTableDao = null
            groupDetailsBeanDao = null
            collectionMsgBeanDao = null
            baseUserBeanDao = null
            groupUserTableDao = null
            emojiCachedBeanDao = null
            socketEventBeanDao = null
        } catch (e: Exception) {
        }

        if (dbOpenHelper != null) {
            dbOpenHelper = null
        }
        database?.close()
        // Inside the constructor this runs before the new object is assigned to instance, so there
        // it has no lasting effect.
        instance = null

        userCache = null
    }

    /**
     * Queries the table directly, unlike findUserTable, so it also sees rows the snapshot lacks.
     */
    fun getUserByUid(uid: String): UserTable? {
        return userTableDao?.queryBuilder()?.where(UserTableDao.Properties.Uid.eq(uid))?.limit(1)
            ?.list()?.firstOrNull()
    }

    /**
     * Looks only in the in-memory snapshot. A null or empty uid returns null without searching.
     */
    fun findUserTable(uid: String?): UserTable? {
        if (uid.isNullOrEmpty()) return null

        return try {
            userCache?.firstOrNull { it.uid == uid }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Recent rows are keyed by listId strings built by callers, such as type+id or "friend" plus a
     * uid. Returns the first match, or null on error or when the DAO is null.
     */
    fun getRecentChatByListId(id: String): RecentChatListTable? {

        return try {
            recentChatListTableDao?.queryBuilder()
                ?.where(RecentChatListTableDao.Properties.ListId.eq(id))?.limit(1)
                ?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Removes every row with this gid in one SQL DELETE. executeDeleteWithoutDetachingEntities
     * does not evict already loaded entity objects from the session cache, so copies held in
     * memory stay as they were.
     */
    fun deleteGroupDetails(gid: String) {
        try {
            groupDetailsBeanDao?.queryBuilder()
                ?.where(GroupDetailsBeanDao.Properties.Gid.eq(gid))?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
        } catch (e: Exception) {
        }

    }

    /**
     * Chat relations are keyed by their from column, which updateChatRelation and
     * updateChatRelationSettings fill with the key they are given.
     */
    fun getChatRelation(id: String): ChatRelationTable? {
        return try {
            chatRelationTableDao?.queryBuilder()
                ?.where(ChatRelationTableDao.Properties.From.eq(id))?.limit(1)
                ?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Removes the relation rows whose from equals key, with errors swallowed.
     */
    fun deleteChatRelation(key: String) {
        try {
            chatRelationTableDao?.queryBuilder()
                ?.where(ChatRelationTableDao.Properties.From.eq(key))?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
        } catch (e: Exception) {
        }

    }

    /**
     * insertMessage uses this to detect duplicates when checkExist is set. Returns the first row
     * with that mid, or null.
     */
    fun getMessageByMid(mid: String): MsgBean? {
        return try {
            msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Mid.eq(mid))?.limit(1)
                ?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Applies whichever of remark, name and avatar are non-null; a null argument means leave that
     * field unchanged. Nothing happens unless the database is open. For an existing row, differing
     * fields are set, messages are refreshed in the background and the row is saved. For a missing
     * row, a new UserTable with only the non-empty values is inserted. All exceptions are
     * swallowed.
     */
    fun updateUser(uid: String, remark: String? = null, name: String? = null, avatar: String? = null) {
        try {
            if (true == database?.isOpen) {
                //判断是否存在
                val realTable = userTableDao?.queryBuilder()
                    ?.where(UserTableDao.Properties.Uid.eq(uid))
                    ?.limit(1)?.list()?.firstOrNull()

                if (null != realTable) {
                    // 检查是否需要更新
                    val needUpdate = (remark != null && realTable.remark != remark) ||
                            (name != null && realTable.name != name) ||
                            (avatar != null && realTable.avatar != avatar)

                    // needUpdate is false when every non-null argument already matches. Example:
                    // name "A" for a row named "A", with remark and avatar null. Then neither the
                    // background thread nor the update runs, but the snapshot step below still
                    // does.
                    if (needUpdate) {
                        // 更新字段
                        remark?.let {
                            if (realTable.remark != it) {
                                realTable.remark = it
                            }
                        }

                        name?.let {
                            if (realTable.name != it) {
                                realTable.name = it
                                // A name change also overwrites originalName. A remark change
                                // leaves both name fields alone.
                                realTable.originalName = it
                            }
                        }

                        avatar?.let {
                            if (realTable.avatar != it) {
                                realTable.avatar = it
                            }
                        }

                        // 应用到消息
                        updateUserAsync(uid, realTable)
                        // The thread started just above already holds realTable with the new
                        // values, so its message rewrite does not wait for this row update.
                        if (true == database?.isOpen) {
                            userTableDao?.update(realTable)
                        }
                    }
                    // Snapshot sync. Only remark and name are copied onto an existing cached
                    // entry. When the snapshot has no entry for uid, realTable itself is appended.
                    // An empty snapshot becomes a list of just realTable, while a null one stays
                    // null because plus is reached through ?.
                    if (userCache?.isNullOrEmpty() == false) {
                        val item = userCache?.find { it.uid == uid }

                        if (item != null) {
                            remark?.let {
                                if (item.remark != it) {
                                    item.remark = it
                                }
                            }

                            name?.let {
                                if (item.name != it) {
                                    item.name = it
                                }
                            }
                        } else {
                            userCache = userCache?.plus(realTable)
                        }


                    } else {
                        userCache = userCache?.plus(realTable)
                    }

                } else {

                    if (true == database?.isOpen) {
                        // New rows get only non-empty values, so an empty string leaves that
                        // column unset. originalName is not filled on this path.
                        userTableDao?.let { userTableDao ->
                            val userTable = UserTable().apply {
                                this.uid = uid
                                remark?.takeIf { it.isNotEmpty() }?.let { this.remark = it }
                                name?.takeIf { it.isNotEmpty() }?.let { this.name = it }
                                avatar?.takeIf { it.isNotEmpty() }?.let { this.avatar = it }
                            }
                            // The new user is appended to the snapshot before insertOrReplace, so
                            // the snapshot holds it even if the insert then throws.
                            userCache = userCache?.plus(userTable)
                            userTableDao.insertOrReplace(userTable)
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * Reads one base-user row by uid; returns null on error or when the DAO is null.
     */
    fun getBaseUser(uid: String): BaseUserBean? {
        return try {
            baseUserBeanDao?.queryBuilder()
                ?.where(BaseUserBeanDao.Properties.Uid.eq(uid))?.limit(1)
                ?.list()?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Has no try, so exceptions from the DAO reach the caller.
     */
    fun updateGroupDetails(bean: GroupDetailsBean) {
        groupDetailsBeanDao?.updateInTx(bean)
    }

    /**
     * Upsert by gid. An existing row lends its primary key and nearbyNoticeMid to data before data
     * overwrites it, so those two values survive a refresh that lacks them. code stays -1 only
     * when no row was found, and then data is inserted. Example: stored row id 7 with
     * nearbyNoticeMid "m9"; new data for the same gid is saved with id 7 and "m9".
     */
    fun saveGroupDetails(data: GroupDetailsBean) {
        try {
            var code = -1
            getGroupDetails(data.gid)?.apply {
                code = 0
                data.id = id
                data.nearbyNoticeMid = nearbyNoticeMid
                groupDetailsBeanDao?.updateInTx(data)
            }
            if (code == -1) {
                groupDetailsBeanDao?.insertOrReplace(data)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * No limit is applied; the first row of the full result is returned, or null on error or a
     * null DAO.
     */
    fun getGroupDetails(gid: String?): GroupDetailsBean? {
        var groupDetails: GroupDetailsBean? = null
        try {
            groupDetails = groupDetailsBeanDao?.queryBuilder()
                ?.where(GroupDetailsBeanDao.Properties.Gid.eq(gid))?.list()
                ?.firstOrNull()
        } catch (e: java.lang.Exception) {
        }
        return groupDetails
    }

    /**
     * Newest-first page of one conversation, ordered by timestamp and then id, both descending.
     * With lastId, only rows whose id is below it are read. page overrides count with a fixed size
     * of 20: page 2 gives offset 40, that is rows 41 to 60. Without page, the first count rows are
     * returned. saveRecentChat, clearChatByDuration and clearExpiredChats pass page 0 to get the
     * newest message first.
     */
    fun queryMessages(key: String, page: Int? = null, lastId: Long? = null, count: Int = 20): MutableList<MsgBean>? {
        var list: MutableList<MsgBean>? = null
        try {
            val messageQuery = msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Key.eq(key))
                ?.orderDesc(MsgBeanDao.Properties.Timestamp)
                ?.orderDesc(MsgBeanDao.Properties.Id)
            messageQuery?.apply {
                if (lastId != null) {
                    where(MsgBeanDao.Properties.Id.lt(lastId))
                }
                if (page != null) {
                    offset(page * 20)
                    limit(20)
                } else {
                    limit(count)
                }
                list = list()
            }
        } catch (e: java.lang.Exception) {
        }
        return list
    }

    /**
     * Same query as queryMessages, returned as an RxQuery that runs when subscribed. afterId takes
     * precedence over paging: with afterId, the result is every row whose id is at least afterId,
     * and below lastId if that is given, with no limit at all.
     */
    fun queryMessagesRx(
        key: String,
        page: Int? = null,
        lastId: Long? = null,
        count: Int = 20,
        afterId: Long? = null
    ): RxQuery<MsgBean>?
    {
        var list: RxQuery<MsgBean>? = null
        try {
            msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Key.eq(key))
                ?.orderDesc(MsgBeanDao.Properties.Timestamp)
                ?.orderDesc(MsgBeanDao.Properties.Id)
                ?.apply {
                    if (lastId != null) {
                        where(MsgBeanDao.Properties.Id.lt(lastId))
                    }
                    if (afterId != null) {
                        where(MsgBeanDao.Properties.Id.ge(afterId))
                    } else if (page != null) {
                        offset(page * 20)
                        limit(20)
                    } else {
                        limit(count)
                    }
                    list = rx()
                }

        } catch (e: java.lang.Exception) {

        }
        return list
    }

    /**
     * Messages one sender wrote in a conversation, newest first. Paged by 20 like queryMessages,
     * with page required.
     */
    fun queryMessagesFromUser(key: String, uid: String, page: Int, lastId: Long?): RxQuery<MsgBean?>? {

        var list: RxQuery<MsgBean?>? = null
        try {

            msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.From.eq(uid))
                ?.orderDesc(MsgBeanDao.Properties.Timestamp)
                ?.orderDesc(MsgBeanDao.Properties.Id)
                ?.apply {
                    if (lastId != null) {
                        where(MsgBeanDao.Properties.Id.lt(lastId))
                    }
                    offset(page * 20)
                    limit(20)
                    list = rx()
                }
        } catch (e: java.lang.Exception) {
        }
        return list
    }

    /**
     * Every recent-chat listId, in table order.
     */
    fun getAllListIds(): MutableList<String>? {
        return recentChatListTableDao?.queryBuilder()?.list()?.map {
            it.listId
        }?.toMutableList()
    }

    /**
     * Deletes the given entities by key inside one transaction; any exception is swallowed.
     */
    fun deleteMessages(userConversationRealms: List<MsgBean>?) {
        try {
            msgBeanDao?.deleteInTx(userConversationRealms)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Oldest first, unlike the paging queries, and limited to content_type "img" or "video".
     */
    fun getMediaMessages(key: String): RxQuery<MsgBean?>? {

        var list: RxQuery<MsgBean?>? = null
        try {
            list = msgBeanDao?.queryBuilder()?.orderAsc(
                MsgBeanDao.Properties.Timestamp
            )?.orderAsc(
                MsgBeanDao.Properties.Id
            )?.where(
                MsgBeanDao.Properties.Key.eq(key),
                MsgBeanDao.Properties.Content_type.`in`("img", "video")
            )?.rx()
        } catch (e: java.lang.Exception) {
        }
        return list
    }

    /**
     * Removes collections whose id is not in ids. Rows whose id is null are kept by the isNotNull
     * condition.
     */
    fun deleteCollectionsNotIn(ids: List<String>) {
        try {
            collectionMsgBeanDao?.queryBuilder()
                ?.where(
                    CollectionMsgBeanDao.Properties.Id.isNotNull(),
                    CollectionMsgBeanDao.Properties.Id.notIn(ids)
                )
                ?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Unlike most single deletes here, a failure is written to the async log rather than only
     * swallowed.
     */
    fun deleteMessageByMid(mid: String) {
        try {

            msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Mid.eq(mid))
                ?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
        } catch (e: java.lang.Exception) {
            writeLogAsync("DbDao deleteFromMid " + e.message, System.currentTimeMillis())
        }
    }

    /**
     * Removes a whole conversation in one statement. There is no try, so errors reach the caller.
     */
    fun deleteMessagesByKey(key: String) {
        msgBeanDao?.queryBuilder()
            ?.where(MsgBeanDao.Properties.Key.eq(key))
            ?.buildDelete()
            ?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * All group-details rows, or null on error or a null DAO.
     */
    fun getAllGroupDetails(): MutableList<GroupDetailsBean>? {
        var beans: MutableList<GroupDetailsBean>? = null


        try {
            beans = groupDetailsBeanDao?.queryBuilder()?.list()
        } catch (_: java.lang.Exception) {
        }

        return beans
    }

    /**
     * Searches "txt" messages across every conversation. condition is inserted into a LIKE
     * pattern, so % and _ in it act as wildcards. The query is returned unrun and is not wrapped
     * in try.
     */
    fun searchTextMessages(condition: String): RxQuery<MsgBean>? {//查询消息文字
        return msgBeanDao?.queryBuilder()?.where(MsgBeanDao.Properties.Content_type.eq("txt"), MsgBeanDao.Properties.Content.like("%$condition%"))
            ?.rx()
    }

    /**
     * Newest first, only content_type "file". Returns null if building the query throws.
     */
    fun getFileMessages(key: String): RxQuery<MsgBean>? {//查询消息文件
        try {
            return msgBeanDao?.queryBuilder()?.orderDesc(
                MsgBeanDao.Properties.Timestamp
            )?.orderDesc(
                MsgBeanDao.Properties.Id
            )?.where(
                MsgBeanDao.Properties.Key.eq(key),
                MsgBeanDao.Properties.Content_type.eq("file")
            )?.rx()
        } catch (e: java.lang.Exception) {
            return null
        }

    }

    /**
     * Like searchTextMessages but restricted to one conversation key, and it runs at once,
     * returning the list.
     */
    fun searchMessagesByKey(key: String, condition: String): MutableList<out MsgBean?>? {//查询会话内的文字消息
        return msgBeanDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.Content_type.eq("txt"), MsgBeanDao.Properties.Content.like("%$condition%"))
            ?.list()
    }

    /**
     * Empties nine tables in turn, leaving group-user rows, then closes the database and drops the
     * singleton. Each delete is its own statement, so an exception midway leaves the earlier
     * tables empty, the later ones intact and the database still open.
     */
    fun clearAll() {
        try {
            userTableDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            recentChatListTableDao?.queryBuilder()?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
            msgBeanDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            chatRelationTableDao?.queryBuilder()?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
            groupDetailsBeanDao?.queryBuilder()?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
            collectionMsgBeanDao?.queryBuilder()?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
            baseUserBeanDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            emojiCachedBeanDao?.queryBuilder()?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
            socketEventBeanDao?.queryBuilder()?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
            closeDatabase()

        } catch (e: java.lang.Exception) {
        }

    }


    /**
     * Upserts a user from a profile or message. A new uid is inserted with all given values and
     * appended to the snapshot. For a known uid, avatar and name are compared with the stored row
     * and, when updateName is set, with the cached entry; changed values are written and copied
     * onto messages in the background. remind set to true lets an empty remark clear a remark the
     * cache still holds.
     */
    fun saveUser(
        uid: String,
        avatar: String,
        name: String,
        remark: String? = null,
        remind: Boolean? = null,
        updateName: Boolean = false
    ) {
        try {
            val users = userTableDao?.queryBuilder()
                ?.where(UserTableDao.Properties.Uid.eq(uid))?.limit(1)?.list()?.firstOrNull()

            if (null == users) {

                userTableDao?.let { userTableDao ->
                    val userTable = UserTable().apply {
                        this.uid = uid
                        this.avatar = avatar
                        this.name = name
                        this.originalName = name
                        this.remark = remark
                    }
                    userCache = userCache?.plus(userTable)
                    userTableDao.insertOrReplace(userTable)
                }

            } else {
                // originalUser is the snapshot entry for uid. When it is null, its avatar and name
                // compare as null in the conditions below.
                val originalUser = findUserTable(uid)
                //判断头像
                if ((!TextUtils.isEmpty(avatar) && users.avatar != avatar) || (updateName && !TextUtils.isEmpty(
                        avatar
                    ) && originalUser?.avatar != avatar)
                ) {
                    // Reached when a non-empty avatar differs from the row or, with updateName,
                    // from the cache. The row is written only if the new avatar differs from the
                    // cached one, but the cache entry and the messages are updated in either case.
                    users.avatar = avatar
                    if (users.avatar != originalUser?.avatar) {
                        userTableDao?.update(users)
                    }
                    userCache?.find { it.uid == uid }?.avatar = avatar
                    updateUserAsync(uid, users)
                }


                // A name that differs from the row is applied only while the row has no remark.
                // With updateName, a non-empty name is applied whenever the row's name differs
                // from the cached name. Example: row name "Li", remark "boss", new name "Lee",
                // updateName false: nothing changes because a remark is set.
                if ((name != users.name && TextUtils.isEmpty(users.remark)) || (updateName && !TextUtils.isEmpty(
                        name
                    ) && users.name != originalUser?.name)
                ) {
                    //更新了名字
                    users.name = name
                    users.originalName = name
                    userTableDao?.update(users)
                    updateUserAsync(uid, users)
                    userCache?.find { it.uid == uid }?.name = name
                }
                // This is the only path in saveUser that clears a remark. A null or false remind
                // leaves the remark as stored.
                if (remind == true) {
                    userCache?.find { it.uid == uid }?.apply {
                        // 缓存中有备注而新备注为空时，清除备注
                        if (!TextUtils.isEmpty(this.remark) && TextUtils.isEmpty(remark)) {
                            this.remark = null
                            users.remark = null
                            userTableDao?.update(users)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    //保存通讯录的用户信息
    fun insertBaseUsers(data: List<BaseUserBean>) {
        // Copies contact entries into UserTable, with nickname as both name and originalName,
        // replacing rows that have the same key. The snapshot is reloaded from the table only when
        // it is null or empty. An existing snapshot does not receive these rows, so findUserTable
        // and getUserDisplayName miss uids that were not in it before.
        if (data.isNotEmpty()) {
            userTableDao?.insertOrReplaceInTx(data.map {
                UserTable().apply {
                    this.uid = it.uid
                    this.avatar = it.avatar
                    this.name = it.nickname
                    this.remark = it.remark
                    this.originalName = it.nickname
                }
            })
            if (userCache.isNullOrEmpty()) {
                userCache = userTableDao?.queryBuilder()?.list()
            }
        }
    }

    /**
     * Remark when it is non-empty, otherwise name, taken from the snapshot only. Null when uid is
     * not cached.
     */
    fun getUserDisplayName(uid: String): String? {
        try {
            return userCache?.find { it.uid == uid }?.let { user ->
                if (!TextUtils.isEmpty(user.remark)) user.remark else user.name
            }
        } catch (e: java.lang.Exception) {
            return null
        }
    }

    /**
     * Caps each recent chat's unread_count at the number of messages stored under its type+id key,
     * skipping rows that lack type or content_type. Example: unread 12 with 5 stored messages
     * becomes 5. It is saved through updateRecentFromId2 with the bean as temp, which also
     * recomputes its topTime.
     */
    fun fixUnreadCounts() {
        val recentList = getRecentChats(null) ?: return
        val incomplete = recentList.filter {
            it.type == null || it.content_type == null
        }

        // minus removes the incomplete rows by equality. Each remaining row with unread above 0
        // costs one full message-list query.
        recentList.minus(incomplete).forEach {
            if (it.unread_count > 0) {
                val msgTotal = getMessagesByKey(it.type + it.id)?.size ?: 0
                if (it.unread_count > msgTotal) {
                    it.unread_count = msgTotal
                    updateRecentFromId2(it.type + it.id, temp = it)
                }
            }
        }
    }


    /**
     * Runs on the thread from updateUserAsync and reaches the DAOs through the it parameter. For
     * every message sent by uid, avatar becomes the user's avatar and nickname becomes the remark
     * if set, else the name. from_name is replaced by the name only when there is no remark. All
     * edited rows are written in one updateInTx.
     */
    private fun applyUserInfoToMessages(it: DbDao, uid: String, user: UserTable) {
        try {

            if (true == it.database?.isOpen) {
                it.msgBeanDao?.queryBuilder()?.where(MsgBeanDao.Properties.From.eq(uid))?.list()?.also { existingMessages ->
                    existingMessages.forEach { msg ->
                        msg.avatar = user.avatar
                        msg.nickname = if (!TextUtils.isEmpty(user.remark)) user.remark else user.name
                        if (TextUtils.isEmpty(user.remark)) msg.from_name = user.name
                    }
                    it.msgBeanDao?.updateInTx(existingMessages)
                }
            }

        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * With update false, the row built from bean is inserted or replaced, and role is copied only
     * when bean.id is not the current user. With update true and an existing row, its unread_count
     * is kept and the preview is rebuilt from the newest stored message, or set to an empty "txt"
     * preview if there is none. With update true and no row, the bean is inserted with
     * unread_count 0 and empty content. For "friend" chats, isOnline is taken from the base-user
     * table.
     */
    fun saveRecentChat(listId: String, bean: RecentChatBean, update: Boolean = false) {
        try {
            if (update) {
                getRecentChatByListId(listId)?.apply {
                    bean.unread_count = this.bean.unread_count
                    val msgBeans = queryMessages(listId, 0)
                    if (msgBeans.isNullOrEmpty()) {
                        bean.content = ""
                        bean.content_type = "txt"
                    } else {
                        bean.content = msgBeans[0].content
                        bean.content_type = msgBeans[0].content_type
                        bean.timestamp = msgBeans[0].timestamp
                        bean.mid = msgBeans[0].mid
                        bean.sub_type = msgBeans[0].sub_type
                    }
                    this.bean = bean
                    // updateTime mirrors bean.timestamp, so the newest-first order of
                    // getRecentChats follows the newest message. When no message exists, the
                    // timestamp passed in is kept.
                    updateTime = bean.timestamp.toLong()
                    this.role = bean.role
                    recentChatListTableDao?.update(this)
                } ?: run {
                    bean.unread_count = 0
                    bean.content = ""
                    recentChatListTableDao?.insertOrReplace(RecentChatListTable().apply {
                        this.updateTime = bean.timestamp.toLong()
                        this.listId = listId
                        this.bean = bean
                        this.role = bean.role
                        bean.apply {
                            if (this.type == "friend") {
                                isOnline = isUserOnline(this.id)
                            }
                        }

                    })
                }
            } else {
                recentChatListTableDao?.insertOrReplace(RecentChatListTable().apply {
                    this.updateTime = bean.timestamp.toLong()
                    this.listId = listId
                    this.bean = bean
                    // When bean.id is the current user, the row's role is not set and bean.role is
                    // left as given.
                    if (bean.id != App.uid) {
                        this.role = bean.role
                        this.bean.role = bean.role
                    }
                    bean.apply {
                        if (this.type == "friend") {
                            isOnline = isUserOnline(this.id)
                        }
                    }
                })
            }
        } catch (e: java.lang.Exception) {
            writeLogAsync("database: insertRecent() " + e.message, System.currentTimeMillis())
        }
    }

    /**
     * Removes the recent-chat row for listId. There is no try, so errors reach the caller.
     */
    fun deleteRecentChat(listId: String) {
        //删除最近联系会话
        recentChatListTableDao?.queryBuilder()
            ?.where(RecentChatListTableDao.Properties.ListId.eq(listId))?.buildDelete()
            ?.executeDeleteWithoutDetachingEntities()
    }


    /**
     * Does a plain insert in one transaction when the list is non-empty and the database is open.
     * Otherwise a non-empty list is only logged, not stored. If the insert throws, for example on
     * a key that already exists, it is retried as insert-or-replace, and a second failure is
     * ignored.
     */
    fun insertChatMessages(messages: List<MsgBean>?) {
        try {
            if (!messages.isNullOrEmpty() && true == database?.isOpen) {
                msgBeanDao?.insertInTx(messages)
                return
            }
            if (!messages.isNullOrEmpty()) {
                writeLogAsync(
                    ("DBDao insertChatTx  存储数据异常" + messages.size) + " " + database?.isOpen + " ",
                    System.currentTimeMillis()
                )
            }
        } catch (e: Exception) {
            try {
                if (!messages.isNullOrEmpty()) {
                    msgBeanDao?.insertOrReplaceInTx(messages)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Returns the matching messages oldest first: SQL sorts them newest first, then the list is
     * reversed. Mids that are not found are simply absent.
     */
    fun getMessagesByMids(mids: List<String>) =
        msgBeanDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.`in`(mids))
            ?.orderDesc(MsgBeanDao.Properties.Timestamp)
            ?.orderDesc(MsgBeanDao.Properties.Id)
            ?.list()?.reversed()

    /**
     * Deletes every message whose mid is in mids, in one statement; errors are swallowed.
     */
    fun deleteMessagesByMids(mids: List<String>) {
        try {
            msgBeanDao?.queryBuilder()?.where(MsgBeanDao.Properties.Mid.`in`(mids))?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
        } catch (e: java.lang.Exception) {
        }

    }

    /**
     * Returns each row's stored RecentChatBean, newest updateTime first. group null reads every
     * row, true only rows with role 5, and false every other role. Any exception, including a
     * failed ArrayList cast, yields null.
     */
    fun getRecentChats(group: Boolean?): MutableList<RecentChatBean>? {
        var rw: ArrayList<RecentChatBean>? = null
        try {
            rw = (recentChatListTableDao?.queryBuilder()?.apply {
                if (null != group) {
                    if (group as Boolean) {
                        where(RecentChatListTableDao.Properties.Role.eq(5))
                    } else {
                        where(RecentChatListTableDao.Properties.Role.notEq(5))
                    }
                }
            }?.orderDesc(RecentChatListTableDao.Properties.UpdateTime)?.list()?.map {
                it.bean
            } as ArrayList<RecentChatBean>?)
        } catch (e: java.lang.Exception) {
        }

        return rw

    }
  /**
   * Rows whose listId contains "group" anywhere. They are returned as table rows rather than
   * beans, with no ordering.
   */
  fun getGroupRecentChats(): MutableList<RecentChatListTable>?{
      var rw: MutableList<RecentChatListTable>? = null
      try {
          rw =  recentChatListTableDao?.queryBuilder()?.where(RecentChatListTableDao.Properties.ListId.like("%group%"))?.list()
      } catch (e: java.lang.Exception) {
      }
      return rw
  }


    /**
     * Sets from_name_remark to name on every message uid sent in conversation "group"+gid, on a
     * new thread.
     */
    fun updateFromNameAsync(uid: String, gid: String, name: String) {
        Thread {
            applyGroupNameRemarkSync(this, gid, uid, name)
        }.start()
    }

    private
    /**
     * Unlike applyGroupSenderNameSync, it rewrites the rows without first comparing their current
     * value.
     */
    fun applyGroupNameRemarkSync(it: DbDao, gid: String, uid: String, name: String) {
        try {

            it.msgBeanDao?.queryBuilder()?.where(
                MsgBeanDao.Properties.Key.eq("group$gid"),
                MsgBeanDao.Properties.From.eq(uid)
            )?.list()?.also { realResults ->
                realResults.forEach { msg ->
                    msg.from_name_remark = name
                }
                it.msgBeanDao?.updateInTx(realResults)
            }

        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Duplicate listIds are collapsed to their first occurrence before inserting. If the plain
     * insert throws, the list is written again with insert-or-replace; that retry is outside the
     * try and can throw to the caller.
     */
    fun insertRecentChats(beans: List<RecentChatListTable>) {
        try {
            recentChatListTableDao?.insertInTx(beans.distinctBy { it.listId })
        } catch (e: java.lang.Exception) {
            recentChatListTableDao?.insertOrReplaceInTx(beans.distinctBy { it.listId })
            e.printStackTrace()
        }
    }


    /**
     * Runs markMessagesReadSync for key on a new thread and returns at once.
     */
    fun markMessagesReadAsync(key: String, uid: String? = null) {
        Thread {
            markMessagesReadSync(this, key)
        }.start()
    }

    /**
     * Selects the conversation's messages whose isRead is true, writes false to each, and saves
     * them all in one updateInTx.
     */
    private fun markMessagesReadSync(it: DbDao, key: String) {
        try {

            it.msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Key.eq(key), MsgBeanDao.Properties.IsRead.eq(true))
                ?.list()
                ?.also { messages ->
                    messages.forEach { message ->
                        message.isRead = false
                    }
                    it.msgBeanDao?.updateInTx(messages)
                }

        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * The mid of every stored socket event, or null when the DAO is null.
     */
    fun getAllSocketEventMids() =
        socketEventBeanDao?.queryBuilder()?.list()?.map { it.mid }

    /**
     * Tries a plain insert first. The insert-or-replace retry sits in the catch without its own
     * try, so a second failure reaches the caller.
     */
    fun insertSocketEvents(lists: List<SocketEventBean>) {
        try {
            socketEventBeanDao?.insertInTx(lists)
        } catch (e: java.lang.Exception) {
            socketEventBeanDao?.insertOrReplaceInTx(lists)
        }
    }

    /**
     * Empties the socket-event table; errors are swallowed.
     */
    fun clearSocketEvents() {
        try {
            socketEventBeanDao?.queryBuilder()?.buildDelete()
                ?.executeDeleteWithoutDetachingEntities()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Reads every base user on each call and scans for uid. Returns 1 if state is exactly
     * "online", and 0 otherwise or when uid is not found.
     */
    fun isUserOnline(uid: String): Int {
        return getAllBaseUsers()
            ?.find { it?.uid == uid }?.let {
                if (it.state == "online") {
                    1
                } else {
                    0
                }
            } ?: 0
    }

    fun getAllBaseUsers(): List<BaseUserBean>? {
        return baseUserBeanDao?.queryBuilder()?.list()
    }

    /**
     * Matches base users whose nickname or remark contains condition. builder.or builds the OR
     * clause from the same builder whose where then receives it.
     */
    fun searchBaseUsers(condition: String): List<BaseUserBean>? {
        val builder = baseUserBeanDao?.queryBuilder()
        return builder?.where(
            builder.or(
                BaseUserBeanDao.Properties.Nickname.like("%$condition%"),
                BaseUserBeanDao.Properties.Remark.like("%$condition%")
            )
        )?.list()
    }

    /**
     * Cached emojis, highest id first.
     */
    fun getAllEmojis(): MutableList<EmojiCachedBean>? {
        return  emojiCachedBeanDao?.queryBuilder()?.orderDesc(EmojiCachedBeanDao.Properties.Id)?.list()
    }

    /**
     * Empties the base-user table. There is no try, so errors reach the caller.
     */
    fun clearBaseUsers() {
        baseUserBeanDao?.queryBuilder()
            ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * runCatching swallows any failure, and its result is discarded.
     */
    fun insertBaseUsersSafe(beans: List<BaseUserBean>) {
        runCatching {
            baseUserBeanDao?.insertOrReplaceInTx(beans)
        }
    }

    /**
     * When the cached UserTable's avatar differs, only that cached object is changed and messages
     * are refreshed in the background; the UserTable row itself is not written here. The base-user
     * row is then inserted or replaced.
     */
    fun saveBaseUser(baseUserEntity: BaseUserBean) {
        try {
            val user = findUserTable(baseUserEntity.uid)
            if (null != user && baseUserEntity.avatar != user.avatar) {
                user.avatar = baseUserEntity.avatar
                updateUserAsync(baseUserEntity.uid, user)
            }
            baseUserBeanDao?.insertOrReplace(baseUserEntity)
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Removes the base-user row for uid. There is no try, so errors reach the caller.
     */
    fun deleteBaseUser(uid: String) {
        baseUserBeanDao?.queryBuilder()
            ?.where(BaseUserBeanDao.Properties.Uid.eq(uid))
            ?.buildDelete()
            ?.executeDeleteWithoutDetachingEntities()
    }


    /**
     * Returns the row id. It returns null when checkExist finds the mid already stored, when the
     * DAO is null, or on error. Group messages other than the notice kinds start a background sync
     * of the sender's from_name_remark across that group. key and isVoicePlay are overwritten
     * before saving, so the caller's values for them are not kept.
     */
    fun insertMessage(key: String, bean: MsgBean, checkExist: Boolean = false): Long? {
        try {
            if (checkExist) {
                if (getMessageByMid(bean.mid) != null) return null
            }

            if (bean.type == "group") {
                if (bean.content_type != "notice" && bean.sub_type != "notice" && bean.content_type != "group_notice") {
                    updateGroupSenderName(bean.from, bean.to, bean.from_name_remark)
                }
            }

            bean.key = key
            bean.isVoicePlay = false
            return msgBeanDao?.insertOrReplace(bean)
        } catch (e: java.lang.Exception) {
            writeLogAsync("DbDao insert msg error " + e.message, System.currentTimeMillis())
            return null
        }
    }

    /**
     * Takes uid before gid, while the sync method takes gid before uid; the call here passes them
     * in that order.
     */
    fun updateGroupSenderName(uid: String, gid: String, updateSb: String?) {
        Thread {
            applyGroupSenderNameSync(this, gid, uid, updateSb)
        }.start()
    }

    /**
     * Only the oldest message, by ascending timestamp, is compared with updateSb; if it already
     * matches, nothing is written. Example: oldest remark "A" and updateSb "B" set "B" on every
     * message uid sent in "group"+gid. A null updateSb clears the value.
     */
    private fun applyGroupSenderNameSync(it: DbDao, gid: String, uid: String, updateSb: String?) {
        try {

            val realResults = it.msgBeanDao?.queryBuilder()?.where(
                MsgBeanDao.Properties.Key.eq("group$gid"),
                MsgBeanDao.Properties.From.eq(uid)
            )?.orderAsc(MsgBeanDao.Properties.Timestamp)?.list()

            if (!realResults.isNullOrEmpty() && realResults[0].from_name_remark != updateSb) {
                realResults.forEach { msg ->
                    msg.from_name_remark = updateSb
                }
                it.msgBeanDao?.updateInTx(realResults)
            }

        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Updates the base-user row by its key; errors are swallowed.
     */
    fun updateBaseUser(table: BaseUserBean) {
        try {
            baseUserBeanDao?.update(table)
        } catch (e: java.lang.Exception) {
        }
    }

    fun insertEmoji(emoji: EmojiCachedBean?) {
        try {
            emojiCachedBeanDao?.insertOrReplace(emoji)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Clears the table, then inserts the given list, as two separate steps.
     */
    fun replaceEmojis(emojis: List<EmojiCachedBean?>?) {
        try {
            emojiCachedBeanDao?.queryBuilder()
                ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            emojiCachedBeanDao?.insertOrReplaceInTx(emojis)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Deletes every emoji whose id is in ids, in one statement.
     */
    fun deleteEmojis(ids: List<Int>) {
        try {
            emojiCachedBeanDao?.queryBuilder()
                ?.where(EmojiCachedBeanDao.Properties.Id.`in`(ids))
                ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Returns the first emoji with this id, or null.
     */
    fun getEmojiById(id: Int): EmojiCachedBean? {
        return emojiCachedBeanDao?.queryBuilder()
            ?.where(EmojiCachedBeanDao.Properties.Id.eq(id))
            ?.list()?.firstOrNull()
    }

    /**
     * Inserts or replaces the messages in one transaction. A null or empty list does nothing, and
     * errors are ignored.
     */
    fun saveMessages(messages: List<MsgBean?>?) {
        try {
            if (!messages.isNullOrEmpty()) {
                msgBeanDao?.insertOrReplaceInTx(messages)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Inserts or replaces the collections in one transaction; errors are swallowed.
     */
    fun insertCollections(beans: List<CollectionMsgBean>) {
        try {
            collectionMsgBeanDao?.insertOrReplaceInTx(beans)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Removes the collection rows for one message key. There is no try, so errors reach the
     * caller.
     */
    fun deleteCollectionsByKey(key: String) {
        collectionMsgBeanDao?.queryBuilder()
            ?.where(CollectionMsgBeanDao.Properties.Key.eq(key))
            ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * Returns a page of 20 collections, newest IdCo first; page 1 is rows 21 to 40. The !! turns a
     * closed database into an exception, which the catch maps to null.
     */
    fun searchCollections(
        fileType: String?,
        contentType: String?,
        page: Int,
        keyWord: String?
    ): List<CollectionMsgBean?>? {
        return try {
            collectionMsgBeanDao!!.queryBuilder()
                .orderDesc(CollectionMsgBeanDao.Properties.IdCo).apply {
                    // With both fileType and contentType, a row matches if msgType or content_type
                    // equals either value. With only fileType, it matches if either column equals
                    // it. With only contentType, no type filter is applied.
                    if (!TextUtils.isEmpty(fileType) && !TextUtils.isEmpty(contentType)) {
                        whereOr(
                            CollectionMsgBeanDao.Properties.MsgType.eq(fileType),
                            CollectionMsgBeanDao.Properties.Content_type.eq(fileType),
                            CollectionMsgBeanDao.Properties.MsgType.eq(contentType),
                            CollectionMsgBeanDao.Properties.Content_type.eq(contentType)
                        )
                    } else if (!TextUtils.isEmpty(fileType)) {
                        whereOr(
                            CollectionMsgBeanDao.Properties.MsgType.eq(fileType),
                            CollectionMsgBeanDao.Properties.Content_type.eq(fileType)
                        )
                    }
                    // A keyword must appear in content, name or fileName. This condition is ANDed
                    // with the type filter above.
                    if (!keyWord.isNullOrEmpty()) {
                        where(
                            or(
                                CollectionMsgBeanDao.Properties.Content.like("%$keyWord%"),
                                CollectionMsgBeanDao.Properties.Name.like("%$keyWord%"),
                                CollectionMsgBeanDao.Properties.FileName.like("%$keyWord%")
                            )
                        )
                    }
                }
                .offset(page * 20)
                .limit(20)
                .list()
        } catch (e: java.lang.Exception) {
            null
        }
    }

    /**
     * Collections are keyed by the message mid, which collectMessage stores in key. The !! turns a
     * null DAO into an exception, which the catch maps to null.
     */
    fun findCollectionByKey(key: String?): CollectionMsgBean? {
        return try {
            collectionMsgBeanDao!!.queryBuilder().where(CollectionMsgBeanDao.Properties.Key.eq(key))
                .limit(1).list().firstOrNull()
        } catch (e: java.lang.Exception) {
            null
        }
    }

    fun updateCollection(bean: CollectionMsgBean) {
        try {
            collectionMsgBeanDao?.update(bean)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Returns -1 when the mid is already collected, the new row id after an insert, and null when
     * the DAO is null or on error. name is set to the same value as sender.
     */
    fun collectMessage(msgBean: MsgBean, id: String, sender: String?): Long? {
        return try {
            val message = findCollectionByKey(msgBean.mid)
            if (null == message) {
                collectionMsgBeanDao?.let { dao ->
                    val collection = CollectionMsgBean()
                    collection.msgType = msgBean.content_type
                    collection.content_type = msgBean.content_type
                    collection.uid = msgBean.from
                    collection.key = msgBean.mid
                    collection.remark = msgBean.remark
                    collection.id = id
                    collection.sender = sender
                    collection.name = collection.sender
                    collection.mid = msgBean.mid
                    collection.content = msgBean.content
                    // sent_time is in seconds, not milliseconds.
                    collection.sent_time = System.currentTimeMillis() / 1000
                    if (msgBean.content_type == "file") {
                        collection.fileName = try {
                            // remark is parsed as JSON. If it is not JSON or has no "fileName"
                            // key, fileName becomes "".
                            JSONObject(msgBean.remark).getString("fileName")
                        } catch (e: Exception) {
                            ""
                        }
                    }
                    dao.insert(collection)
                }
            } else {
                -1L
            }
        } catch (e: java.lang.Exception) {
            null
        }
    }

    /**
     * Inserts or replaces one relation row; errors are swallowed.
     */
    fun insertChatRelation(relation: ChatRelationTable) {
        try {
            chatRelationTableDao?.insertOrReplace(relation)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Upsert by key. It loads the row or starts a blank one and sets from to key before running
     * function, so function can still change from. The result is then inserted or replaced. There
     * is no try, so errors reach the caller.
     */
    fun updateChatRelation(
        key: String,
        function: ChatRelationTable.() -> Unit
    ) {
        // 先查询现有记录，没有则新建
        val updated = getChatRelation(key) ?: ChatRelationTable()
        updated.from = key

        // 在对象上执行更新
        function(updated)

        // 保存到数据库
        chatRelationTableDao?.insertOrReplace(updated)
    }
    /**
     * Plain update of a row that must already exist; errors are swallowed.
     */
    fun updateChatRelationRow(table: ChatRelationTable) {
        try {
            chatRelationTableDao?.update(table)
        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * An existing relation gets the three values and is updated. When getChatRelation returns
     * null, a new row keyed by id is inserted instead.
     */
    fun updateChatRelationSettings(id: String, isTop: Int, isDisturb: Int, topTime: Long) {
        try {
            getChatRelation(id)?.apply {
                this.isDisturb = isDisturb
                this.isTop = isTop
                this.topTime = topTime
                chatRelationTableDao?.update(this)
            } ?: chatRelationTableDao?.insertOrReplace(
                ChatRelationTable().apply {
                    this.from = id
                    this.isTop = isTop
                    this.isDisturb = isDisturb
                    this.topTime = topTime
                }
            )
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * 更新单条消息
     */
    fun updateMessage(bean: MsgBean) {
        try {
            // Updates the row by the bean's key; errors are swallowed.
            msgBeanDao?.update(bean)
        }
        catch (e: java.lang.Exception)
        {

        }
    }

    /**
     * 获取比指定 mid 更新的对方消息数量（最多 100 条）
     */
    fun countNewMessages(key: String, count: Int, afterMid: String?): Int {
        // Counts orientation-0 rows in key whose mid sorts after afterMid as a string. count above
        // 99 reads at most 100 rows, otherwise at most count: count 150 gives up to 100, count 40
        // up to 40. A null afterMid becomes "", so every row with a non-empty mid qualifies.
        if (count <= 0) return 0
        return msgBeanDao?.queryBuilder()?.orderDesc(MsgBeanDao.Properties.Timestamp)
            ?.orderDesc(MsgBeanDao.Properties.Id)
            ?.where(
                MsgBeanDao.Properties.Key.eq(key),
                MsgBeanDao.Properties.Orientation.eq(0),
                MsgBeanDao.Properties.Mid.gt(afterMid.orEmpty())
            )
            ?.limit(if (count > 99) 100 else count)
            ?.list()?.size ?: 0
    }

    /**
     * 统计指定会话中 mid 在 mids 列表内的未读消息数量
     */
    fun countMessagesInList(key: String, count: Int, mids: List<String>?, afterMid: String?): Int {
        // Reads orientation-0 rows after afterMid, limited to 100 only when afterMid is null or
        // empty, then counts in memory those whose mid is in mids. Unlike countRevokable, count
        // here only decides whether to run and does not limit the rows.
        if (count <= 0 || mids.isNullOrEmpty()) return 0
        val unreads = msgBeanDao?.queryBuilder()?.orderDesc(MsgBeanDao.Properties.Timestamp)
            ?.orderDesc(MsgBeanDao.Properties.Id)
            ?.where(
                MsgBeanDao.Properties.Key.eq(key),
                MsgBeanDao.Properties.Orientation.eq(0),
                MsgBeanDao.Properties.Mid.gt(afterMid.orEmpty())
            )
            ?.apply { if (afterMid.isNullOrEmpty()) limit(100) }
            ?.list()
        return unreads?.count { mids.contains(it.mid) } ?: 0
    }

    /**
     * 计算从 afterMid 之后该会话的未读消息数量
     * 先按 mid 查找基准消息，找不到时用 mid 字符串比较
     */
    fun countUnreadAfter(key: String, afterMid: String): Int {
        // lastMid is the bound for the final filter. It starts as afterMid and may be lowered for
        // call messages below.
        var lastMid = afterMid
        return try {
            // The base message is looked up by mid. If it is found, later rows are those with a
            // greater id; otherwise they are those whose mid sorts after afterMid as a string.
            val cachedBean = findMessageByMids(afterMid, null)
            val realResults = msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Key.eq(key))
                ?.orderDesc(MsgBeanDao.Properties.Timestamp)
                ?.orderDesc(MsgBeanDao.Properties.Id)
                ?.where(
                    if (cachedBean != null) MsgBeanDao.Properties.Id.gt(cachedBean.id) else
                        MsgBeanDao.Properties.Mid.gt(afterMid)
                )
                ?.list()

            // When the base message is a "call" whose mid has no ":", lastMid is set one below the
            // smallest later mid, so that row also passes the mid > lastMid filter. Example: later
            // mids "120" and "121" give lastMid "119". A mid that is not numeric makes toInt
            // throw, and lastMid stays afterMid.
            if (cachedBean != null && cachedBean.content_type == "call") {
                if (!cachedBean.mid.contains(":") && !realResults.isNullOrEmpty()) {
                    try {
                        val minMid = realResults.minByOrNull { it.mid }?.mid
                        lastMid = (minMid!!.toInt() - 1).toString()
                    } catch (_: java.lang.Exception) {
                    }
                }
            }

            if (realResults.isNullOrEmpty()) {
                0
            } else if (cachedBean != null && cachedBean.from != App.uid && realResults[0].mid < lastMid) {
                0
            } else {
                // Counts later rows not sent by the current user whose mid sorts above lastMid.
                // The comparison is on strings, character by character, so "9" sorts above "10". A
                // row whose comparison throws is counted.
                realResults.filter {
                    try {
                        it.mid > lastMid && it.from != App.uid
                    } catch (e: java.lang.Exception) {
                        true
                    }
                }.size
            }
        } catch (_: java.lang.Exception) {
            0
        }
    }

    /**
     * 统计指定会话中在 afterMid 之后且在 mids 列表中的未读消息数量
     * 用于撤回时扣减未读数
     */
    fun countRevokable(key: String, count: Int, mids: List<String>?, afterMid: String?): Int {
        // Uses the same base filter as countNewMessages plus mid in mids, limited to count rows.
        // Example: 3 unread and 5 revoked mids give at most 3.
        if (count <= 0 || mids.isNullOrEmpty()) return 0
        return msgBeanDao?.queryBuilder()?.orderDesc(MsgBeanDao.Properties.Timestamp)
            ?.orderDesc(MsgBeanDao.Properties.Id)
            ?.where(
                MsgBeanDao.Properties.Key.eq(key),
                MsgBeanDao.Properties.Orientation.eq(0),
                MsgBeanDao.Properties.Mid.gt(afterMid.orEmpty()),
                MsgBeanDao.Properties.Mid.`in`(mids)
            )
            ?.limit(count)
            ?.list()?.size ?: 0
    }

    /**
     * Adjusts the recent chat for key after messages are revoked. Unread is reduced by the revoked
     * incoming messages after readMid, and the preview is refreshed. Errors are swallowed.
     */
    fun revokeMessage(key: String, mids: List<String>?) {
        try {
            val recentExisting = recentChatListTableDao?.queryBuilder()?.where(
                RecentChatListTableDao.Properties.ListId.eq(key)
            )?.list()?.firstOrNull()

            recentExisting?.let {
                // readMid of the recent bean bounds the count, so only revoked messages after the
                // last read one are subtracted, and no more than the current unread_count.
                val revokeCount = countRevokable(key, it.bean.unread_count, mids, it.bean.readMid)
                DebugLogger.log("Mozator", "revokeCount  $revokeCount")
                // The preview is refreshed from the message whose mid is the bean's stored mid. If
                // that message no longer exists, the row is not updated at all, including its
                // unread count.
                msgBeanDao?.queryBuilder()?.where(
                    MsgBeanDao.Properties.Mid.eq(it.bean.mid)
                )?.list()?.firstOrNull()?.apply {
                    it.bean.content = content
                    it.bean.content_type = content_type
                    // Unread is lowered and then clamped at 0. Example: unread 3 minus revokeCount
                    // 5 gives -2, stored as 0.
                    if (it.bean.unread_count > 0) {
                        it.bean.unread_count -= revokeCount
                    }
                    if (it.bean.unread_count < 0) {
                        it.bean.unread_count = 0
                    }
                    recentChatListTableDao?.update(it)
                }
            }
        } catch (_: java.lang.Exception) {

        }
    }


    /**
     * 会话有未读消息时标记为提醒
     */
    fun markRemind(key: String) {
        // Sets isRemind only while unread_count is above 0, and saves the row.
        getRecentChatByListId(key)?.apply {
            if (bean.unread_count > 0) {
                bean?.isRemind = true
                recentChatListTableDao?.update(this
                )
            }
        }
    }

    /**
     * Updates or creates the recent chat keyed by id. For an existing row, temp replaces the bean
     * whole, or else tempMsg rewrites the preview, names, avatar and id in place. Then a non-zero
     * timestamp sets both the bean timestamp and updateTime, and count adds the unread messages
     * after the previous preview mid. With no row, a new bean is built from tempMsg if given, its
     * unread_count becomes the full count or 1, and it is inserted through saveRecentChat.
     */
    fun updateRecentFromId2(
        id: String,
        timestamp: Int = 0,
        temp: RecentChatBean? = null,
        count: Boolean = false,
        tempMsg: MsgBean? = null
    ) {
        try {
            val recentExisting = getRecentChatByListId(id)
            if (recentExisting != null) {
                // Read before the bean is replaced below, so countUnreadAfter counts from the
                // preview that was shown before this update.
                val afterId = recentExisting.bean?.mid.orEmpty()
                if (temp != null) {
                    // topTime is in milliseconds, taken from a timestamp in seconds. A pinned chat
                    // (is_top 1) keeps the larger of its current topTime and the new time.
                    // Example: timestamp 100 with topTime 200000 gives 200000 when pinned and
                    // 100000 otherwise.
                    temp.topTime = if (temp.is_top == 1) {
                        maxOf(temp.timestamp * 1000L, temp.topTime)
                    } else {
                        temp.timestamp * 1000L
                    }
                    recentExisting.role = temp.role
                    recentExisting.bean = temp
                } else if (tempMsg != null) {
                    recentExisting.bean?.apply {
                        // role is taken from the message only when the stored bean's from is not
                        // the current user.
                        if (this.from != App.uid) {
                            role = tempMsg.role
                        }
                        mid = tempMsg.mid

                        isReadAudio = tempMsg.content_type == "voice"
                        topTime = tempMsg.timestamp * 1000L
                        content = tempMsg.content
                        content_type = tempMsg.content_type
                        sub_type = tempMsg.sub_type
                        type = tempMsg.type
                        if (tempMsg.type == "group") {
                            // fromUserName is "" for the current user's own group messages.
                            // Otherwise, when from_name equals nickname, from_name_remark is
                            // preferred; else nickname is used, with from_name as the fallback.
                            fromUserName = if (tempMsg.from == App.uid) "" else {
                                if (tempMsg.from_name == tempMsg.nickname) {
                                    if (!TextUtils.isEmpty(tempMsg.from_name_remark)) tempMsg.from_name_remark else tempMsg.from_name
                                } else {
                                    if (!TextUtils.isEmpty(tempMsg.nickname)) tempMsg.nickname else tempMsg.from_name
                                }
                            }
                        } else {
                            nickname = if (App.uid == tempMsg.from) tempMsg.to_name else tempMsg.from_name
                        }
                        // For an incoming friend message the chat id is the sender. Otherwise it
                        // is the recipient, and the old id is kept when to is null or empty.
                        this.id = if (tempMsg.type == "friend" && tempMsg.from != App.uid) tempMsg.from else
                            tempMsg.to?.takeIf { it.isNotEmpty() } ?: this.id
                        avatar = if (tempMsg.type == "friend" && tempMsg.from != App.uid) tempMsg.avatar else tempMsg.to_avatar
                        // For an incoming friend message the name is from_name_ios if set, else
                        // the cached remark, else from_name. For an outgoing friend message it is
                        // the recipient's cached remark or to_name. Other types use to_name.
                        name = if (tempMsg.type == "friend" && tempMsg.from != App.uid) {
                            if (!tempMsg.from_name_ios.isNullOrEmpty()) tempMsg.from_name_ios else {
                                val user = findUserTable(tempMsg.from)
                                if (user != null && !TextUtils.isEmpty(user.remark)) user.remark else tempMsg.from_name
                            }
                        } else if (tempMsg.type == "friend") {
                            val user = findUserTable(tempMsg.to)
                            if (user != null && !TextUtils.isEmpty(user.remark)) user.remark else tempMsg.to_name
                        } else {
                            tempMsg.to_name
                        }

                        if (tempMsg.content_type == "txt" && !TextUtils.isEmpty(
                                tempMsg.remark
                            )
                        ) {
                            // isRemind is recomputed only for "txt" messages with a non-empty
                            // remark. Other messages leave the earlier flag as it was.
                            isRemind = tempMsg.remark.containsUserId(App.uid)
                        }
                    }
                }

                if (timestamp != 0) {
                    recentExisting.bean.timestamp = timestamp
                }
                // count adds to the existing unread_count rather than replacing it.
                if (count) {
                    val unreads = countUnreadAfter(id, afterId)
                    recentExisting.bean.unread_count += unreads
                }

                if (timestamp != 0) {
                    // updateTime changes only with a non-zero timestamp, so a tempMsg alone does
                    // not move the chat in the getRecentChats order.
                    recentExisting.updateTime = timestamp.toLong()
                }
                recentChatListTableDao?.update(recentExisting)
            } else {
                // With no tempMsg, the new bean keeps its defaults and only its unread_count is
                // set below.
                val recentChatBean = RecentChatBean()
                if (tempMsg != null) {
                    recentChatBean.apply {
                        if (tempMsg.from != App.uid) {
                            role = tempMsg.role
                        }

                        isReadAudio = tempMsg.content_type == "voice"
                        content = tempMsg.content
                        if (tempMsg.type == "friend") {
                            // Online state comes from the sender's base-user row, even when the
                            // sender is the current user.
                            isOnline = isUserOnline(tempMsg.from)
                            name = if (tempMsg.from == App.uid) tempMsg.to_name else
                                tempMsg.from_name_ios?.takeIf { it.isNotEmpty() } ?: tempMsg.from_name
                            avatar = if (tempMsg.from == App.uid) tempMsg.to_avatar else tempMsg.from_avatar
                            this.id = if (tempMsg.from == App.uid) tempMsg.to else tempMsg.from
                            nickname = if (App.uid == tempMsg.from) tempMsg.to_name else tempMsg.from_name
                        } else {
                            name = tempMsg.to_name
                            avatar = tempMsg.to_avatar
                            this.id = tempMsg.to
                        }
                        if (tempMsg.type == "group") {
                            fromUserName = if (tempMsg.from == App.uid) "" else {
                                if (tempMsg.from_name == tempMsg.nickname) {
                                    if (!TextUtils.isEmpty(tempMsg.from_name_remark)) tempMsg.from_name_remark else tempMsg.from_name
                                } else {
                                    tempMsg.nickname
                                }
                            }
                        }
                        // This 1 is always overwritten below by the count branch or by another 1.
                        unread_count = 1
                        content_type = tempMsg.content_type
                        mid = tempMsg.mid
                        sub_type = tempMsg.sub_type
                        this.timestamp = tempMsg.timestamp
                        is_disturb = tempMsg.is_disturb
                        type = tempMsg.type
                    }
                }

                if (count) {
                    // With count, every message under id not sent by the current user is counted,
                    // because an empty afterMid matches no base message and any non-empty mid
                    // sorts above "".
                    recentChatBean.unread_count = countUnreadAfter(id, "")
                } else {
                    recentChatBean.unread_count = 1
                }
                // Inserted with update false, so role and isOnline are filled by saveRecentChat's
                // rules.
                saveRecentChat(id, recentChatBean, false)
            }
        } catch (e: java.lang.Exception) {
            writeLogAsync(
                "database: updateRecentFromId() " + e.message,
                System.currentTimeMillis()
            )
        }
    }


    /**
     * Applies one message to the recent chat keyed "friend" plus the other party's uid: to for
     * one's own messages, from otherwise. An existing row gets the same preview rewrite as
     * updateRecentFromId2 plus its timestamp and updateTime. A missing row is created with
     * unread_count 1 and the relation settings described below. On success, a RecentChatEvent
     * carries the resulting bean; any exception is swallowed by runCatching and no event is
     * posted.
     */
    fun updateRecentFromMessage(msgBean: MsgBean) {
        runCatching {
            val recentExisting =
                getRecentChatByListId("friend" + if (msgBean.from == App.uid) msgBean.to else msgBean.from)
            if (recentExisting != null) {
                val recentChat = recentExisting.bean
                recentChat?.apply {
                    if (msgBean.from != App.uid) {
                        role = msgBean.role
                        recentExisting.role = msgBean.role
                    }
                    mid = msgBean.mid

                    isReadAudio = msgBean.content_type == "voice"
                    topTime = msgBean.timestamp * 1000L
                    content = msgBean.content
                    content_type = msgBean.content_type
                    sub_type = msgBean.sub_type
                    type = msgBean.type
                    timestamp = msgBean.timestamp
                    if (msgBean.type == "group") {
                        fromUserName = if (msgBean.from == App.uid) "" else {
                            if (msgBean.from_name == msgBean.nickname) {
                                if (!TextUtils.isEmpty(msgBean.from_name_remark)) msgBean.from_name_remark else msgBean.from_name
                            } else {
                                if (!TextUtils.isEmpty(msgBean.nickname)) msgBean.nickname else msgBean.from_name
                            }
                        }
                    } else {
                        nickname = if (App.uid == msgBean.from) msgBean.to_name else msgBean.from_name
                    }
                    // Here id falls back to to even when to is null or empty, and avatar uses
                    // from_avatar for incoming friend messages.
                    id = if (msgBean.type == "friend" && msgBean.from != App.uid) msgBean.from else msgBean.to
                    avatar = if (msgBean.type == "friend" && msgBean.from != App.uid) msgBean.from_avatar else msgBean.to_avatar
                    name = if (msgBean.type == "friend" && msgBean.from != App.uid) {
                        if (!msgBean.from_name_ios.isNullOrEmpty()) msgBean.from_name_ios else {
                            val user = findUserTable(msgBean.from)
                            if (user != null && !TextUtils.isEmpty(user.remark)) user.remark else msgBean.from_name
                        }
                    } else if (msgBean.type == "friend") {
                        val user = findUserTable(msgBean.to)
                        if (user != null && !TextUtils.isEmpty(user.remark)) user.remark else msgBean.to_name
                    } else {
                        msgBean.to_name
                    }

                    // Only incoming messages raise unread. One's own message keeps the count as it
                    // was.
                    if (msgBean.from != App.uid) {
                        unread_count += 1
                    }

                    if (msgBean.content_type == "txt" && !TextUtils.isEmpty(
                            msgBean.remark
                        )
                    ) {
                        isRemind = msgBean.remark.containsUserId(App.uid)
                    }
                }

                // updateTime takes the message timestamp, so getRecentChats sorts this chat by its
                // latest message.
                recentExisting.updateTime = msgBean.timestamp.toLong()
                recentChatListTableDao?.update(recentExisting)
                // Returned as the runCatching result; a null bean means no event is posted.
                recentExisting.bean
            } else {
                val recentChatBean = RecentChatBean().apply {
                    if (msgBean.from != App.uid) {
                        role = msgBean.role
                    }

                    isReadAudio = msgBean.content_type == "voice"
                    content = msgBean.content
                    if (msgBean.type == "friend") {
                        isOnline = isUserOnline(msgBean.from)
                        name = if (msgBean.from == App.uid) msgBean.to_name else
                            msgBean.from_name_ios?.takeIf { it.isNotEmpty() } ?: msgBean.from_name
                        avatar =
                            if (msgBean.from == App.uid) msgBean.to_avatar else msgBean.from_avatar
                        id = if (msgBean.from == App.uid) msgBean.to else msgBean.from
                        nickname =
                            if (App.uid == msgBean.from) msgBean.to_name else msgBean.from_name
                    } else {
                        name = msgBean.to_name
                        avatar = msgBean.to_avatar
                        id = msgBean.to
                    }
                    if (msgBean.type == "group") {
                        fromUserName = if (msgBean.from == App.uid) "" else {
                            if (msgBean.from_name == msgBean.nickname) {
                                if (!TextUtils.isEmpty(msgBean.from_name_remark)) msgBean.from_name_remark else msgBean.from_name
                            } else {
                                msgBean.nickname
                            }
                        }
                    }
                    unread_count = 1
                    content_type = msgBean.content_type
                    mid = msgBean.mid
                    sub_type = msgBean.sub_type
                    timestamp = msgBean.timestamp
                    is_disturb = msgBean.is_disturb
                    type = msgBean.type
                    unread_count = 1
                    // Mute and pin values come from the relation stored under "friend" plus the
                    // sender's uid, and they override is_disturb copied from the message.
                    getChatRelation("friend" + msgBean.from)?.let { relation ->
                        is_disturb = relation.isDisturb
                        is_top = relation.isTop
                        topTime = relation.topTime
                    }
                }

                // Saved under the same key the lookup above used.
                saveRecentChat("friend" + if (msgBean.from == App.uid) msgBean.to else msgBean.from, recentChatBean, false)
                recentChatBean
            }
        }.onSuccess { recentChatBean ->
            if (recentChatBean != null) {
                EventBus.getDefault().post(RecentChatEvent(recentChatBean))
            }
        }
    }


    /**
     * Returns the first message whose mid equals sendId or id. A null argument is replaced by ""
     * in the OR, and when both are null it returns null at once.
     */
    fun findMessageByMids(sendId: String?, id: String?): MsgBean? {
        return try {
            if (null == sendId && null == id)
            {
                return null
            }
            msgBeanDao?.queryBuilder()
                ?.whereOr(
                    MsgBeanDao.Properties.Mid.eq(sendId ?: ""),
                    MsgBeanDao.Properties.Mid.eq(id ?: "")
                )
                ?.limit(1)
                ?.list()?.firstOrNull()
        } catch (e: java.lang.Exception) {
            null
        }
    }

    /**
     * 按 sendId 查找消息
     */
    fun getMessageBySendId(sendId: String?): MsgBean? {
        // Returns the first message with this sendId, or null on error or a null DAO.
        return try {
            msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.SendId.eq(sendId))
                ?.limit(1)
                ?.list()?.firstOrNull()
        } catch (e: java.lang.Exception) {
            null
        }
    }

    /**
     * Members of group key whose nickname, remarks or user_remark contains searchTag. With an
     * empty searchTag the pattern is "%%", which in SQL matches any non-null text, so rows whose
     * three columns are all null are not returned.
     */
    fun searchGroupUsers(gid: String, searchTag: String): List<GroupUserTable>? {
        val builder = groupUserTableDao?.queryBuilder()
        return builder?.where(
            GroupUserTableDao.Properties.Key.eq(gid),
            builder.or(
                GroupUserTableDao.Properties.Nickname.like("%" + searchTag + "%"),
                GroupUserTableDao.Properties.Remarks.like("%" + searchTag + "%"),
                GroupUserTableDao.Properties.User_remark.like("%" + searchTag + "%")
            )
        )?.list()
    }

    /**
     * deleteUser is compared with gidUid, the key + "_" + uid value built in saveGroupUsers, not
     * with a bare uid.
     */
    fun deleteGroupUser(key: String?, deleteUser: String?) {
        groupUserTableDao?.queryBuilder()?.where(
            GroupUserTableDao.Properties.Key.eq(key),
            GroupUserTableDao.Properties.GidUid.eq(deleteUser)
        )?.buildDelete()?.executeDeleteWithoutDetachingEntities()
    }

    /**
     * Replaces the stored members of group key with users. Each gets gidUid key_uid and key, and
     * remark is set to the local display name when one exists and differs from the member's
     * nickname. After insert-or-replace, stored members absent from the new list are deleted.
     * Example: for key 7, stored 7_1, 7_2 and 7_3 with new users 1 and 3 delete 7_2.
     */
    fun saveGroupUsers(key: String, users: List<GroupUserTable>) {
        for (user: GroupUserTable in users) {
            user.gidUid = key + "_" + user.uid
            user.key = key
            try {
                val user2 = getUserDisplayName(user.uid)
                if (!TextUtils.isEmpty(user2)) {
                    if (user.nickname != user2) {
                        user.remark = user2
                    }
                }
            } catch (e: java.lang.Exception) {
            }
        }
        groupUserTableDao?.insertOrReplaceInTx(users)

        // The old members are rebuilt as key_uid strings, so they compare directly with the new
        // gidUid values.
        val oldSearchGroupUsers =
            searchGroupUsers(key, "")?.map { key + "_" + it.uid } ?: emptyList()
        val newSearchGroupUsers = users.map { it.gidUid }

        val toBeRemoved =
            oldSearchGroupUsers.filterNot {
                newSearchGroupUsers.any { it1 -> it1 == it }
            }
        toBeRemoved.forEach { deleteGroupUser(key, it) }
    }

    /**
     * The single newest message of a conversation, by timestamp then id, or null.
     */
    fun getLatestMessage(key: String): MsgBean? {
        return try {
            msgBeanDao?.queryBuilder()
                ?.where(MsgBeanDao.Properties.Key.eq(key))
                ?.orderDesc(MsgBeanDao.Properties.Timestamp)
                ?.orderDesc(MsgBeanDao.Properties.Id)
                ?.limit(1)
                ?.list()?.firstOrNull()
        } catch (e: java.lang.Exception) {
            null
        }
    }
    /**
     * Whole conversation in table order. fixUnreadCounts uses only its size.
     */
    fun getMessagesByKey(key: String): MutableList<MsgBean?>? {
        return msgBeanDao?.queryBuilder()?.where(MsgBeanDao.Properties.Key.eq(key))?.list()
    }

    /**
     * Plain update of an existing recent row; errors are swallowed.
     */
    fun updateRecentChat(table: RecentChatListTable) {
        try {
            recentChatListTableDao?.update(table
            )
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Every message with msgStatus 1 is set to 2 and saved in one transaction. There is no try, so
     * errors reach the caller.
     */
    fun markPendingAsSent() {
        msgBeanDao?.let { dao ->
            val query = dao.queryBuilder()
            val results = query.where(MsgBeanDao.Properties.MsgStatus.eq(1)).list()

            for (msg in results) {
                msg.msgStatus = 2
            }
            dao.updateInTx(results)
        }
    }

    /**
     * Deletes messages whose timestamp, in seconds, lies between start and now minus duration.
     * mode 1 limits this to the conversation keys stored in prefs under "devautoCleanArrays" plus
     * the current uid, or to an empty key list when nothing is stored. mode 2 deletes every
     * message regardless of time. Any other mode deletes rows whose isAutoClean differs from mode.
     * Example: duration 86400 with start 0 removes everything older than one day.
     */
    fun clearChatByDuration(duration: Long, start: Long = 0L, mode: Int = 1) {
        // mode 1 时只清理设置了自动清理的会话
        val keys: List<String>? = if (mode == 1) {
            val cache = PrefsUtils.getString2(context, "devautoCleanArrays" + App.uid, null)
            (if (!TextUtils.isEmpty(cache)) {
                // The stored value is a comma-separated key list; empty pieces are dropped.
                cache.split(",").filter { it.isNotEmpty() && it != "," }
            } else {
                null
            }) ?: emptyList()
        } else {
            null
        }
        if (mode == 2) {
            msgBeanDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        } else {
            msgBeanDao?.queryBuilder()?.where(
                MsgBeanDao.Properties.Timestamp.between(start, System.currentTimeMillis() / 1000 - duration),
                if (mode == 1) MsgBeanDao.Properties.Key.`in`(keys)
                else MsgBeanDao.Properties.IsAutoClean.notEq(mode)
            )?.list()?.let { list ->
                msgBeanDao?.deleteInTx(list)
                // The deleted mids are passed comma-joined to deleteMsg on the application
                // context.
                AppConfig.appContext.deleteMsg(list.joinToString(",") { it.mid })
            }
        }
        // Recent rows are then checked over the same time window. mode 2 deletes every recent row,
        // not only those in the window. Other modes delete, on a GlobalScope coroutine after this
        // method returns, each row in the window whose conversation has no message left.
        recentChatListTableDao?.queryBuilder()?.where(
            RecentChatListTableDao.Properties.UpdateTime.between(start, System.currentTimeMillis() / 1000 - duration)
        )?.list()?.let { list ->
            if (mode == 2) {
                recentChatListTableDao?.queryBuilder()?.buildDelete()?.executeDeleteWithoutDetachingEntities()
                writeLogAsync("DbDao 删除本地所有聊天记录", System.currentTimeMillis())
            } else {
                GlobalScope.launch {
                    list.forEach { table ->
                        if (queryMessages(table.listId, 0).isNullOrEmpty()) {
                            recentChatListTableDao?.delete(table)
                        }
                    }
                }
            }
        }
    }

    // 清理 30 天前的消息，并按剩余消息修正最近会话
    fun clearExpiredChats() {
        // Message cutoff is now minus 2592000 seconds, in seconds like the stored timestamps.
        msgBeanDao?.queryBuilder()
            ?.where(MsgBeanDao.Properties.Timestamp.between(0, System.currentTimeMillis() / 1000 - 2592000))
            ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        // Recent rows use a cutoff 1000 seconds earlier than the message cutoff.
        recentChatListTableDao?.queryBuilder()
            ?.where(RecentChatListTableDao.Properties.UpdateTime.between(0, System.currentTimeMillis() / 1000 - 1000 - 2592000))
            ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        // Every remaining row is then checked against its newest message, and rows whose
        // conversation is now empty are deleted.
        recentChatListTableDao?.queryBuilder()?.list()?.forEach { table ->
            val list = queryMessages(table.listId, 0)
            if (list.isNullOrEmpty()) {
                recentChatListTableDao?.deleteInTx(table)
                return@forEach
            }
            // Rows without a bean are skipped and left as they are.
            val bean = table.bean ?: return@forEach
            val first = list[0]
            // The preview is rewritten only when type or content differs from the newest
            // remaining message, and that message is not a notice. Unread is clamped to the number
            // of messages left.
            if ((bean.content_type != first.content_type || bean.content != first.content) && first.content_type != "notice") {
                bean.content_type = first.content_type
                bean.content = first.content
                bean.timestamp = first.timestamp
                bean.unread_count = if (bean.unread_count > list.size) list.size else bean.unread_count
                // For groups, the sender label prefers from_name_remark when from_name equals
                // nickname; otherwise it is nickname.
                if (bean.type == "group") {
                    bean.fromUserName = if (first.from_name == first.nickname) {
                        if (!TextUtils.isEmpty(first.from_name_remark)) first.from_name_remark else first.from_name
                    } else {
                        first.nickname
                    }
                }
                // isReadAudio is true only when the newest message is a voice message not yet
                // played.
                bean.isReadAudio = first.content_type == "voice" && !first.isVoicePlay
                recentChatListTableDao?.update(table)
                return@forEach
            }
            // When the preview already matches, only the unread clamp runs, and the row is saved
            // only when unread differs from the message count.
            if (bean.unread_count != list.size) {
                bean.unread_count = if (bean.unread_count > list.size) list.size else bean.unread_count
                recentChatListTableDao?.update(table)
            }
        }
        // One "clearMsg" SocketEvent is posted after all rows are processed.
        EventBus.getDefault().post(SocketEvent("clearMsg", null))
    }

}
