/*
 * Drives the chat tab against the stub server. Each test seeds server tables through _admin/load
 * and has seed users act through as(). It then signs in 10001, opens MainActivity and reads the
 * list rows by index. msg() builds message JSON with times relative to now, so row order follows
 * its seconds-ago arguments. openChats must run after the seeding, because its first fetch is what
 * brings the seeded data into the local database. The last test drives a second fetch by posting a
 * socket init event.
 */
package com.ixnelin.moment.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.module.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.event.SocketEvent;
import app.net.UrlConfig;

/** The chat tab of MainActivity: rows from the local database, filled by the offline-message fetch, with their badges. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactTest {
    @Before
    public void startApp() {
        // Every test's seeding and sign-in happen after this start.
        TestApp.start();
    }

    /**
     * Builds one friend-type text message as JSON, with from picking the display name: 10001 gives
     * Alice, 10002 gives Bob, and any other uid gives Coco. Content is pasted in as is, so it must
     * hold no quote or backslash.
     */
    private static String msg(String mid, String from, String to, String content, long ago, long revokedAgo) {
        String name = from.equals("10001") ? "Alice" : from.equals("10002") ? "Bob" : "Coco";
        // Times are in seconds: with ago 300 the timestamp is now minus 300, so a smaller ago
        // makes a newer message and a higher row.
        long now = System.currentTimeMillis() / 1000;
        // A negative revokedAgo writes revoked_at 0, meaning not recalled; revokedAgo 60 writes
        // now minus 60, a recall one minute ago.
        return "{\"mid\":\"" + mid + "\",\"type\":\"friend\",\"from\":\"" + from + "\",\"to\":\"" + to
                + "\",\"content_type\":\"txt\",\"sub_type\":\"\",\"content\":\"" + content + "\",\"remark\":\"\",\"quote\":\"\",\"timestamp\":"
                + (now - ago) + ",\"revoked_at\":" + (revokedAgo < 0 ? 0 : now - revokedAgo) + ",\"from_name\":\"" + name
                + "\",\"from_name_ios\":\"" + name + "\",\"from_avatar\":\"\"}";
    }

    /** A call to stubs/server as the given seed user, as that user's own app makes it. */
    private static void as(String uid, String path, String... params) {
        // Registers the token t plus uid for that uid first, so the token header below is accepted
        // as that user; for 10003 the token is t10003.
        StubServer.call("POST", "_admin/load", "{\"tokens\":[{\"token\":\"t" + uid + "\",\"uid\":\"" + uid + "\"}]}");
        try {
            StringBuilder q = new StringBuilder();
            // params alternate name and value, each value URL-encoded: (to, 300, type, 2) gives
            // ?to=300&type=2. An odd count fails on params[i + 1] and ends as an AssertionError
            // below.
            for (int i = 0; i < params.length; i += 2) q.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.apiUrl + path + q).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("token", "t" + uid);
            // The \A delimiter makes the whole body one token, so next() returns the full reply.
            String reply = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            // The reply itself is the failure message, so a refused call shows what the server
            // said.
            assertTrue(reply, reply.contains("\"code\":200"));
        } catch (Exception e) {
            // Any I/O or encoding exception becomes a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Signs Alice in on a device she has used before, opens the main screen and taps the chat tab, whose first fetch brings what the device has not had. */
    private MainActivity openChats(int rows) {
        // Loaded before TestApp.login so the device record is in place when 10001 signs in.
        StubServer.call("POST", "_admin/load", "{\"devices\":[{\"uid\":\"10001\",\"device_id\":\"\",\"history\":[]}]}");
        TestApp.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_01).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waits until the adapter holds exactly rows items and as many children are laid out,
        // because row() reads children by index; any other row count keeps this wait from
        // succeeding.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return main;
    }

    private static String row(RecyclerView list, int i, int id) {
        // Child i is the i-th laid-out row, which matches adapter position i here only because
        // openChats waited for every row to be a child.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheLastMessageAndUnreadCountAndOpenTheirChat() {
        // Group 300 holds 10001 and 10003; the three friend messages were sent 900, 600 and 300
        // seconds ago.
        StubServer.call("POST", "_admin/load", "{\"groups\":[{\"gid\":\"300\",\"groupname\":\"Team\",\"avatar\":\"\"}],"
                + "\"members\":[{\"gid\":\"300\",\"uid\":\"10001\",\"role\":0},{\"gid\":\"300\",\"uid\":\"10003\",\"role\":1}],"
                + "\"messages\":[" + msg("9001", "10001", "10002", "hello bob", 900, -1) + ","
                + msg("9002", "10002", "10001", "hi alice", 600, -1) + ","
                + msg("9003", "10002", "10001", "see you at eight", 300, -1) + "]}");
        // Sent now through the server by 10003 as a group message (type 2), so it is newer than
        // every seeded message and the group takes row 0.
        as("10003", "send", "to", "300", "type", "2", "content_type", "txt", "content", "match tonight");
        // Two rows: the group and the chat with 10002. 9001 is 10001's own message to 10002, so it
        // joins that chat instead of making a row of its own.
        MainActivity main = openChats(2);
        RecyclerView list = main.findViewById(R.id.recyclerView);

        // newest first: the group, named, with the sender before the text; then Bob's chat with its last message and two unread
        assertEquals("Team", row(list, 0, R.id.tvName));
        assertEquals("Coco：match tonight", row(list, 0, R.id.tvSummary));
        // The group's count is 1, its one message from 10003. The 10002 chat counts 9002 and 9003
        // as 2, since 9001 was sent by 10001 itself.
        assertEquals("1", row(list, 0, R.id.tvUnread));
        assertEquals("Bob", row(list, 1, R.id.tvName));
        assertEquals("see you at eight", row(list, 1, R.id.tvSummary));
        assertEquals("2", row(list, 1, R.id.tvUnread));
        TextView badge = main.findViewById(R.id.tab_01_flag);
        // The tab badge sums the rows' unread counts: 1 + 2 = 3.
        Screens.waitFor(() -> badge.isShown() && "3".equals(badge.getText().toString()));
        Screens.record("chats", main.getWindow().getDecorView());

        // getNextStartedActivity takes the oldest recorded start and removes it, so the group
        // row's intent is read only after this one.
        list.getChildAt(1).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(P2PActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("uid"));
        assertEquals("Bob", chat.getStringExtra("name"));
        list.getChildAt(0).performClick();
        chat = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("300", chat.getStringExtra("gid"));
    }

    @Test
    public void aGroupMessageFromAFriendComesInOnTheGroupsOwnRow() {
        // Only one message is seeded, so the first fetch yields a single row for 10002; the group
        // exists but has no message yet.
        StubServer.call("POST", "_admin/load", "{\"groups\":[{\"gid\":\"300\",\"groupname\":\"Team\",\"avatar\":\"\"}],"
                + "\"members\":[{\"gid\":\"300\",\"uid\":\"10001\",\"role\":0},{\"gid\":\"300\",\"uid\":\"10002\",\"role\":1}],"
                + "\"messages\":[" + msg("9201", "10002", "10001", "see you at eight", 300, -1) + "]}");
        MainActivity main = openChats(1);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The send must wait until 10001's socket is online, so the group message reaches this
        // screen over the socket and not through a later fetch.
        P2PChatTest.waitAliceOnline();
        // through Alice's chat socket
        as("10002", "send", "to", "300", "type", "2", "content_type", "txt", "content", "match tonight");
        // The group row appears without reopening the tab, and as the newest it is placed above
        // the 10002 row.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Team", row(list, 0, R.id.tvName));
        assertEquals("Bob：match tonight", row(list, 0, R.id.tvSummary));
        assertEquals("Bob", row(list, 1, R.id.tvName));
        assertEquals("see you at eight", row(list, 1, R.id.tvSummary));
    }

    @Test
    public void theOfflineFetchAppliesRecallsFriendRequestsAndReadReceipts() {
        // Seeded message from 10003, sent 600 seconds ago and recalled 60 seconds ago, both before
        // the fetch.
        StubServer.call("POST", "_admin/load", "{\"messages\":[" + msg("9101", "10003", "10001", "oops", 600, 60) + "]}");
        // 10001 sends a friend message (type 1) to 10002 through the server and not the app, so
        // only the fetch brings this own message into the local database.
        as("10001", "send", "to", "10002", "type", "1", "content_type", "txt", "content", "hello bob");
        // 10003 asks 10001 for friendship; the path carries the target uid.
        as("10003", "apply_friend/10001", "msg", "hi");
        // Two rows: the chat with 10002, newest because it was sent just now, and the chat with
        // 10003.
        MainActivity main = openChats(2);
        RecyclerView list = main.findViewById(R.id.recyclerView);

        // a chat whose last message is Alice's own is named after the other side; Coco's message was recalled while Alice was away
        assertEquals("Bob", row(list, 0, R.id.tvName));
        assertEquals("hello bob", row(list, 0, R.id.tvSummary));
        assertEquals("此消息已撤回", row(list, 1, R.id.tvSummary));
        // the badge counts Coco's one friend request (her message was recalled, so none is unread)
        TextView badge = main.findViewById(R.id.tab_01_flag);
        Screens.waitFor(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        DbDao db = DbDao.Companion.getOrCreate(main);
        // Index 1 is the message sent by the as() call above, because the seeded 9101 sits at
        // index 0.
        String mid = StubServer.table("messages").getJSONObject(1).getString("mid");
        assertEquals("hello bob", db.getMessageByMid(mid).getContent());
        assertTrue(db.getMessageByMid(mid).getIsRead());

        // Bob reads it; the next fetch (on the socket's init) marks it read here
        as("10002", "read_msg", "uid", "10001", "mid", mid);
        // Posting an init SocketEvent starts the next fetch, as the socket's own init does.
        EventBus.getDefault().post(new SocketEvent("init", null));
        // Once the fetch applies the receipt, the stored flag for this mid changes from the true
        // seen above.
        Screens.waitFor(() -> !db.getMessageByMid(mid).getIsRead());
    }
}
