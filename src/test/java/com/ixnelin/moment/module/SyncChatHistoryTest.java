/*
 * Tests chat history sync at sign-in: messages are seeded on StubServer through its _admin/load
 * call, the user signs in through LoginActivity, picks a day count in SyncDaysDialog, and the test
 * reads DbDao to see which messages and recent chats arrived. The second test makes one sync fail
 * by pointing UrlConfig.apiUrl at a closed local port, restores the address, and checks that a
 * later syncIfReady still fetches the message the failed run missed. Both tests wait for
 * RecentContactFrag's getSyncing() flag to turn false before asserting, since the sync completes
 * asynchronously.
 */
package com.ixnelin.moment.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.RecentContactFrag;
import com.ixnelin.moment.module.user.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.net.UrlConfig;
import app.ui.dialog.SyncDaysDialog;
import app.ui.dialog.SyncMessageDialog;
import app.util2.PrefsUtils;

/** First sign-in on a new device: choosing a day count in SyncDaysDialog pulls Alice's chat history into the local database. */
@RunWith(RobolectricTestRunner.class)
public class SyncChatHistoryTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    /**
     * Builds one message row as JSON text for _admin/load, with from_name Alice for sender 10001
     * and Bob otherwise. The timestamp is in seconds, ago seconds before now: ago 3600 gives
     * now/1000 − 3600, one hour back. Content is pasted in unescaped, so it must not contain
     * quotes or backslashes.
     */
    private static String msg(String mid, String from, String to, String content, long ago) {
        String name = from.equals("10001") ? "Alice" : "Bob";
        return "{\"mid\":\"" + mid + "\",\"type\":\"friend\",\"from\":\"" + from + "\",\"to\":\"" + to
                + "\",\"content_type\":\"text\",\"sub_type\":\"\",\"content\":\"" + content + "\",\"remark\":\"\",\"quote\":\"\",\"timestamp\":"
                + (System.currentTimeMillis() / 1000 - ago) + ",\"revoked_at\":0,\"from_name\":\"" + name + "\",\"from_name_ios\":\"" + name + "\",\"from_avatar\":\"\"}";
    }

    @Test
    public void choosingThreeDaysSyncsThoseMessagesAndTheConversation() {
        // Seeds three messages: 9001 from Bob and 9002 to Bob, both within the last hour, and 9003
        // ten days old (10 × 86400 s), outside a three-day window.
        StubServer.call("POST", "_admin/load", "{\"messages\":["
                + msg("9001", "10002", "10001", "hi alice", 3600) + ","
                + msg("9002", "10001", "10002", "hi bob", 1800) + ","
                + msg("9003", "10002", "10001", "too old", 10 * 86400L) + "]}");

        // from the app's start: the main screen is up when the user signs in (its chat list fetches what the device has not had)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks the privacy box before filling in the form; the login button is clicked last.
        login.findViewById(R.id.iv_privacy).performClick();
        ((EditText) login.findViewById(R.id.etAccount)).setText("13800000001");
        ((EditText) login.findViewById(R.id.etPwd)).setText("123456");
        login.findViewById(R.id.rl_login).performClick();
        // The day dialog only appears once the login request has completed, so the test polls for
        // it; App.uid is 10001 by then.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SyncDaysDialog && ShadowDialog.getLatestDialog().isShowing());
        SyncDaysDialog days = (SyncDaysDialog) ShadowDialog.getLatestDialog();
        assertEquals("10001", App.uid);

        ((LinearLayout) days.findViewById(R.id.llGroup)).getChildAt(1).performClick();
        assertEquals("3", days.selectedDay.getDay());
        days.findViewById(R.id.tvConfirm).performClick();
        // Confirming closes LoginActivity and leaves SyncMessageDialog as the latest dialog while
        // the sync runs.
        assertTrue(login.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SyncMessageDialog);

        DbDao db = DbDao.Companion.getOrCreate(main);
        main.findViewById(R.id.tab_01).performClick();
        RecentContactFrag chats = (RecentContactFrag) main.getCurrentFragment();
        // Waits on four conditions at once: 9002 stored, the friend10002 recent chat created, the
        // progress dialog closed and the fragment's syncing flag cleared, so no assertion races
        // the sync.
        Screens.waitFor(() -> db.getMessageByMid("9002") != null && db.getRecentChatByListId("friend10002") != null
                && !ShadowDialog.getLatestDialog().isShowing() && !chats.getSyncing().get());
        MsgBean in = db.getMessageByMid("9001");
        assertNotNull(in);
        assertEquals("hi alice", in.getContent());
        // Both directions of the conversation share the key "friend10002", named after the other
        // party rather than the sender.
        assertEquals("friend10002", in.getKey());
        assertEquals("friend10002", db.getMessageByMid("9002").getKey());
        // 9003, older than three days, is not fetched, and the two fetched messages make only one
        // recent chat.
        assertNull(db.getMessageByMid("9003"));
        assertEquals(1, db.getRecentChats(null).size());
        // The recent chat is named Bob even though 9002 was sent by Alice, so it names the peer.
        assertEquals("Bob", db.getRecentChatByListId("friend10002").getBean().getName());
    }

    @Test
    public void messagesASyncCouldNotFetchComeWithTheNext() throws Exception {
        TestApp.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_01).performClick();
        RecentContactFrag chats = (RecentContactFrag) main.getCurrentFragment();
        // Waits for the fragment's view and for its first sync to finish, so the message seeded
        // next is not picked up by that run.
        Screens.waitFor(() -> chats.getView() != null && !chats.getSyncing().get());
        // Bob wrote an hour ago; this device last synced two hours ago
        StubServer.call("POST", "_admin/load", "{\"messages\":[" + msg("9101", "10002", "10001", "while away", 3600) + "]}");
        // offline_time is in seconds and set two hours back (now − 7200), earlier than Bob's
        // message one hour back, so the next sync should ask for that message.
        PrefsUtils.putLong2(main, "offline_time", System.currentTimeMillis() / 1000 - 7200);
        String api = UrlConfig.apiUrl;
        // Binding port 0 takes a free port from the system; closing it leaves a local port that
        // refuses connections.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        UrlConfig.apiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/"; // the server out of reach
        // The finally block restores apiUrl even if the wait fails, because it is a static field
        // that the rest of the app and later tests read.
        try {
            chats.syncIfReady(); // as the chat socket's "init" asks
            Screens.waitFor(() -> !chats.getSyncing().get());
        } finally {
            UrlConfig.apiUrl = api;
        }
        // With the server reachable again, this sync must fetch 9101; the test passes only if the
        // failed run did not count it as fetched.
        chats.syncIfReady();
        DbDao db = DbDao.Companion.getOrCreate(main);
        Screens.waitFor(() -> db.getMessageByMid("9101") != null);
    }
}
