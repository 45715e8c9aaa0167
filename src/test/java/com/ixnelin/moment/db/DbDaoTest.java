/*
 * Tests of `DbDao`, the per-user chat store, on Robolectric's SQLite. Before and after each test
 * the `DbDao` singleton is cleared. Before each, a cached user with uid 10001 is stored and
 * `App.uid` is set, so `getInstance` opens Alice's database file. Small builders (`msg`, `chat`,
 * `friend`, `member`) make the beans. The tests check four areas: message order, paging and read
 * marks; conversation order and unread counts; replacement of friends, groups and members; and an
 * upgrade from an older schema.
 */
package com.ixnelin.moment.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixnelin.moment.Screens;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.entity.msg.RecentChatBean;
import com.ixnelin.moment.entity.user.BaseUserBean;
import com.ixnelin.moment.entity.user.ExtUserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.db.schema.DaoMaster;
import app.util2.JsonPrefs;

/** The per-user chat database on Robolectric's SQLite, through DbDao as the screens call it; logged in as Alice (10001). */
@RunWith(RobolectricTestRunner.class)
public class DbDaoTest {
    private Context context;

    @Before
    public void logIn() {
        // Without this, `getInstance` would return the instance opened by an earlier test.
        DbDao.Companion.clearInstance();
        context = RuntimeEnvironment.getApplication();
        ExtUserBean alice = new ExtUserBean();
        alice.setUid("10001");
        // `DbDao` is opened for the user found under `userCache` together with `App.uid`.
        JsonPrefs.putObject(context, "userCache", alice);
        App.uid = "10001";
    }

    @After
    public void close() {
        DbDao.Companion.clearInstance();
    }

    /**
     * Every built message has `isRead` set to true, which the read-marking test below treats as
     * unread.
     */
    private static MsgBean msg(String mid, int timestamp, String from) {
        MsgBean bean = new MsgBean();
        bean.setMid(mid);
        bean.setTimestamp(timestamp);
        bean.setFrom(from);
        bean.setType("friend");
        bean.setContent_type("txt");
        bean.setContent("text " + mid);
        bean.setIsRead(true);
        return bean;
    }

    private static List<String> mids(List<MsgBean> beans) {
        List<String> mids = new ArrayList<>();
        for (MsgBean bean : beans) mids.add(bean.getMid());
        return mids;
    }

    @Test
    public void messagesAreStoredReadInOrderMarkedReadRecalledAndDeleted() {
        DbDao dao = DbDao.Companion.getInstance(context);
        String key = "friend10002";
        // Inserted out of timestamp order (200, 100, 300) so the queries must sort rather than
        // follow insertion.
        dao.insertMessage(key, msg("2", 200, "10002"), false);
        dao.insertMessage(key, msg("1", 100, "10002"), false);
        dao.insertMessage(key, msg("3", 300, "10001"), false);
        dao.insertMessage("friend10003", msg("9", 900, "10003"), false);
        // Inserting mid 2 again, with the last argument true, returns null.
        assertNull(dao.insertMessage(key, msg("2", 200, "10002"), true));

        // Newest first by timestamp: 300, 200, 100; the message under `friend10003` is not
        // included.
        assertEquals(Arrays.asList("3", "2", "1"), mids(dao.queryMessages(key, null, null, 20)));
        // A limit of 2 keeps the two newest.
        assertEquals(Arrays.asList("3", "2"), mids(dao.queryMessages(key, null, null, 2)));
        long newest = dao.getMessageByMid("3").getId();
        // Passing mid 3's row id returns only messages older than it.
        assertEquals(Arrays.asList("2", "1"), mids(dao.queryMessages(key, null, newest, 20)));
        // The result comes back oldest first, not in the order asked for.
        assertEquals(Arrays.asList("1", "3"), mids(dao.getMessagesByMids(Arrays.asList("3", "1"))));

        // isRead true is the unread mark the chat screens show; opening the chat clears it
        dao.markMessagesReadAsync(key, null);
        // The marking runs asynchronously, so this polls until both received messages read false.
        Screens.waitFor(() -> !dao.getMessageByMid("1").getIsRead() && !dao.getMessageByMid("2").getIsRead());
        // Another conversation's message keeps its mark.
        assertTrue(dao.getMessageByMid("9").getIsRead());

        // a recall turns the stored message into a notice
        MsgBean recalled = dao.getMessageByMid("2");
        recalled.setContent_type("notice");
        recalled.setContent("此消息已撤回");
        // The changed bean is written back over its stored row.
        dao.updateMessage(recalled);
        assertEquals("notice", dao.getMessageByMid("2").getContent_type());
        assertEquals("此消息已撤回", dao.getMessageByMid("2").getContent());

        dao.deleteMessageByMid("1");
        assertNull(dao.getMessageByMid("1"));
        // Deletes by conversation key only; `friend10003` keeps its single message.
        dao.deleteMessagesByKey(key);
        assertTrue(dao.queryMessages(key, null, null, 20).isEmpty());
        assertEquals(1, dao.queryMessages("friend10003", null, null, 20).size());
    }

    /**
     * `unread` and `disturb` feed `countUnread`; `disturb` 1 marks the chat muted.
     */
    private static RecentChatBean chat(String type, String id, int timestamp, int unread, int disturb, String mid) {
        RecentChatBean bean = new RecentChatBean();
        bean.setType(type);
        bean.setId(id);
        bean.setTimestamp(timestamp);
        bean.setUnread_count(unread);
        bean.setIs_disturb(disturb);
        bean.setContent_type("txt");
        bean.setContent("last");
        bean.setMid(mid);
        return bean;
    }

    @Test
    public void conversationListKeepsNewestFirstAndCountsUnread() {
        DbDao dao = DbDao.Companion.getInstance(context);
        // Timestamps 200, 300, 250 and 100; unread counts 3, 4, 2 (muted) and 5 (the chat with
        // Alice herself).
        dao.saveRecentChat("friend10002", chat("friend", "10002", 200, 3, 0, "5"), false);
        dao.saveRecentChat("friend10003", chat("friend", "10003", 300, 4, 0, "7"), false);
        dao.saveRecentChat("group20001", chat("group", "20001", 250, 2, 1, "1"), false);
        dao.saveRecentChat("friend10001", chat("friend", "10001", 100, 5, 0, "1"), false);

        List<String> order = new ArrayList<>();
        for (RecentChatBean bean : dao.getRecentChats(null)) order.add(bean.getType() + bean.getId());
        // Newest first by timestamp: 300, 250, 200, 100.
        assertEquals(Arrays.asList("friend10003", "group20001", "friend10002", "friend10001"), order);
        // muted chats and the chat with yourself are not counted; the open chat is left out by key
        assertEquals(7, dao.countUnread(null));
        // Leaving out `friend10003`'s 4 gives 3.
        assertEquals(3, dao.countUnread("friend10003"));

        // a recall of received unread messages takes them off the count and refreshes the preview
        MsgBean received = msg("6", 260, "10002");
        MsgBean last = msg("5", 250, "10002");
        dao.insertMessage("friend10002", received, false);
        dao.insertMessage("friend10002", last, false);
        // Both messages were stored as unread (`isRead` true), so revoking them takes 2 off the
        // conversation's 3.
        dao.revokeMessage("friend10002", Arrays.asList("6", "5"));
        RecentChatBean revoked = dao.getRecentChatByListId("friend10002").getBean();
        assertEquals(1, revoked.getUnread_count());
        // After the revoke the preview holds mid 5's content instead of "last".
        assertEquals("text 5", revoked.getContent());

        dao.deleteRecentChat("friend10003");
        assertEquals(3, dao.getRecentChats(null).size());
        // Only `friend10002`'s 1 remains counted; the muted group and the self chat still add
        // nothing.
        assertEquals(1, dao.countUnread(null));
    }

    private static BaseUserBean friend(String uid, String nickname, String state) {
        BaseUserBean bean = new BaseUserBean();
        bean.setUid(uid);
        bean.setNickname(nickname);
        bean.setState(state);
        return bean;
    }

    private static GroupUserTable member(String uid) {
        GroupUserTable member = new GroupUserTable();
        member.setUid(uid);
        member.setNickname("n" + uid);
        return member;
    }

    @Test
    public void friendsAndGroupsAreStoredAndReplaced() {
        DbDao dao = DbDao.Companion.getInstance(context);
        // the friend list as MainPresenter and ContactListFrag store it
        dao.insertBaseUsers(Arrays.asList(friend("10002", "Bob", "online"), friend("10003", "Coco", "offline")));
        // The same two friends are stored a second time through the safe insert; names and states
        // are unchanged.
        dao.insertBaseUsersSafe(Arrays.asList(friend("10002", "Bob", "online"), friend("10003", "Coco", "offline")));
        assertEquals("Bob", dao.getUserDisplayName("10002"));
        // A state of "online" reads as 1 and "offline" as 0.
        assertEquals(1, dao.isUserOnline("10002"));
        assertEquals(0, dao.isUserOnline("10003"));

        // Inserting an existing uid replaces its row; `getName` returns the new nickname.
        dao.insertBaseUsers(Collections.singletonList(friend("10002", "Bobby", "offline")));
        assertEquals("Bobby", dao.getUserByUid("10002").getName());
        dao.clearBaseUsers();
        // After the clear, the safe insert adds the one row it is given.
        dao.insertBaseUsersSafe(Collections.singletonList(friend("10002", "Bobby", "offline")));
        assertEquals(1, dao.getAllBaseUsers().size());
        assertEquals(0, dao.isUserOnline("10002"));

        GroupDetailsBean group = new GroupDetailsBean();
        group.setGid("20001");
        group.setName("Old");
        group.setNearbyNoticeMid("42");
        dao.saveGroupDetails(group);
        GroupDetailsBean renamed = new GroupDetailsBean();
        renamed.setGid("20001");
        renamed.setName("New");
        // Saving the same gid again replaces the row's name but keeps `nearbyNoticeMid` 42, which
        // the second bean never set.
        dao.saveGroupDetails(renamed);
        assertEquals(1, dao.getAllGroupDetails().size());
        assertEquals("New", dao.getGroupDetails("20001").getName());
        assertEquals("42", dao.getGroupDetails("20001").getNearbyNoticeMid());

        dao.saveGroupUsers("20001", Arrays.asList(member("10001"), member("10002")));
        // The second save replaces the group's whole member set, so 10001 drops out and 10003
        // comes in.
        dao.saveGroupUsers("20001", Arrays.asList(member("10002"), member("10003")));
        List<String> uids = new ArrayList<>();
        // An empty search string matches every member.
        for (GroupUserTable user : dao.searchGroupUsers("20001", "")) uids.add(user.getUid());
        // Sorted because the search order is not what this test checks.
        Collections.sort(uids);
        assertEquals(Arrays.asList("10002", "10003"), uids);
        // a member's local name from the friend list becomes the remark
        assertEquals("Coco", dao.searchGroupUsers("20001", "n10003").get(0).getRemark());
    }

    @Test
    public void upgradeFromAnOlderSchemaKeepsTheRows() {
        // `10001gqj_dev.db` is the file `DbDao` opens for uid 10001. It is created here with old
        // tables that lack the newer columns, such as the read mark.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("10001gqj_dev.db"), null);
        old.execSQL("CREATE TABLE \"msgBean\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"KEY\" TEXT, \"MID\" TEXT, \"CONTENT\" TEXT, \"TIMESTAMP\" INTEGER NOT NULL)");
        old.execSQL("INSERT INTO \"msgBean\" (\"KEY\", \"MID\", \"CONTENT\", \"TIMESTAMP\") VALUES (?, ?, ?, ?)",
                new Object[]{"friend10002", "77", "kept", 500});
        old.execSQL("CREATE TABLE \"groupMember\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"GID\" TEXT, \"UID\" TEXT)");
        old.execSQL("INSERT INTO \"groupMember\" (\"GID\", \"UID\") VALUES (?, ?)", new Object[]{"20001", "10002"});
        // One below the current version, so `getInstance` runs the upgrade when it opens the file.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        DbDao dao = DbDao.Companion.getInstance(context);
        MsgBean kept = dao.getMessageByMid("77");
        assertEquals("kept", kept.getContent());
        assertEquals(500, kept.getTimestamp());
        // The added read column reads false for the old row.
        assertFalse(kept.getIsRead());
        // Reopened read-only to count `groupMember` rows directly, outside `DbDao`.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(context.getDatabasePath("10001gqj_dev.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(upgraded, "groupMember", "UID = ?", new String[]{"10002"}));
        upgraded.close();
        // the tables the old schema lacked are there too
        dao.saveRecentChat("friend10002", chat("friend", "10002", 500, 1, 0, "77"), false);
        assertEquals(1, dao.countUnread(null));
    }
}
