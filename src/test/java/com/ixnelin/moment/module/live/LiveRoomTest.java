/*
 * Tests the chat of room 7001, Coco's stream of match 5003, in LiveActivity against StubServer.
 * Setup loads a token for Bob (uid 10002) and two of his room messages. openRoom builds the
 * activity the same way in every test, and rows forces a layout and joins each row's text in
 * adapter order, so startsWith checks the newest, top row. bobSays posts straight to the stub
 * server's HTTP port, found by reflection in portOf, so Bob's message can reach the app only over
 * the room socket. The tests cover a viewer's history, sending, receiving and being banned; paging
 * older history with a pull; the friend chat following an anchor switch; and an anchor deleting a
 * message and banning its sender.
 */
package com.ixnelin.moment.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.entity.live.TVUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ui.dialog.ChatRoomOperatorDialog;
import app.ui.dialog.DeleteFriendsDialog;

/** The live room of Coco's stream (room 7001 of match 5003): chat history, sending, messages of others over the room socket, bans and deletions by the anchor. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    @Before
    public void startApp() {
        TestApp.start();
        // The ext value is JSON embedded as a string inside the outer JSON, so its quotes are
        // escaped twice: once for Java and once for the enclosing JSON string.
        String ext = "{\\\"uid\\\":\\\"10002\\\",\\\"platform\\\":\\\"android\\\"}";
        // _admin/load fills StubServer tables directly; the tokens row lets bobSays authenticate
        // as uid 10002.
        StubServer.call("POST", "_admin/load", "{\"tokens\":[{\"token\":\"bob-token\",\"uid\":\"10002\"}],\"room_messages\":["
                + "{\"mid\":\"901\",\"room_id\":\"7001\",\"uid\":\"10002\",\"nickname\":\"Bob\",\"content\":\"开球了\",\"content_type\":\"txt\",\"ext\":\"" + ext + "\",\"created_at\":1797336000},"
                + "{\"mid\":\"902\",\"room_id\":\"7001\",\"uid\":\"10002\",\"nickname\":\"Bob\",\"content\":\"好球\",\"content_type\":\"txt\",\"ext\":\"" + ext + "\",\"created_at\":1797336060}]}");
    }

    /** Opens the room as the home tab's stream tile does. */
    private static LiveActivity openRoom() {
        // No stream URL is set; the room is found from match id 5003 and member 10003.
        TVUser user = new TVUser();
        user.setMember_id("10003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("id", "5003").putExtra("data", user).putExtra("state", 2).putExtra("type", "1");
        return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
    }

    private static String rows(RecyclerView list) {
        // Forcing a layout makes view holders exist for the laid-out positions; a position outside
        // the laid-out area would give a null holder here.
        Screens.layout(list, 1080, 5000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) sb.append(Screens.text(list.findViewHolderForAdapterPosition(i).itemView));
        return sb.toString();
    }

    /** Bob sends from his own device: the server relays it over the room socket. */
    private static void bobSays(String text) throws Exception {
        // The request goes straight to the stub server, bypassing the app, so the only way back
        // into the chat list is the server's relay.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + portOf() + "/room/message/send").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", "bob-token");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The content is URL-encoded as UTF-8 so the Chinese text survives the form body.
            out.write(("room_id=7001&content_type=txt&content=" + java.net.URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 answer, such as a rejected token, fails the test here rather than as a timeout
        // in a later wait.
        assertEquals(200, c.getResponseCode());
        // Reading and closing the response completes the exchange on this connection.
        c.getInputStream().close();
    }

    private static int portOf() throws Exception {
        // port is a private static field of StubServer, so it is read by reflection, and
        // getInt(null) works because the field is static.
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("port");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void viewerSeesHistorySendsAndReceivesAndIsStoppedWhenBanned() throws Exception {
        // This account is uid 10001, shown in the chat as Alice.
        TestApp.login("13800000001");
        LiveActivity live = openRoom();
        RecyclerView chat = live.findViewById(R.id.rvChat);
        // The adapter may still be null right after setup, so both it and the two seeded messages
        // are waited for.
        Screens.waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getItemCount() == 2);
        assertEquals("阿森纳 VS 利物浦", ((TextView) live.findViewById(R.id.tvTitle)).getText().toString());
        // The first argument is the failure message, so a mismatch prints every row's text.
        assertTrue(rows(chat), rows(chat).contains("Bob：好球") && rows(chat).contains("Bob：开球了"));

        // the room socket has subscribed, and stubs/server has taken it
        Screens.waitFor(() -> JSONObject.parseObject(StubServer.call("GET", "_admin/listeners?channel=room-7001", null)).getIntValue("data") > 0);
        ((EditText) live.findViewById(R.id.etContent)).setText("阿森纳加油");
        live.findViewById(R.id.sendAction).performClick();
        Screens.waitFor(() -> chat.getAdapter().getItemCount() == 3); // back over the room socket
        JSONArray stored = StubServer.table("room_messages");
        // The last row in the table is the most recently stored one, i.e. the message just sent.
        JSONObject mine = stored.getJSONObject(stored.size() - 1);
        assertEquals("10001", mine.getString("uid"));
        assertEquals("阿森纳加油", mine.getString("content"));
        // The newest message is shown first, so Alice's line must head the list.
        assertTrue(rows(chat).startsWith("Alice：阿森纳加油"));

        // Bob's message reaches the app only through the room socket, raising the count from 3 to
        // 4.
        bobSays("扳平了");
        Screens.waitFor(() -> chat.getAdapter().getItemCount() == 4);
        assertTrue(rows(chat).startsWith("Bob：扳平了"));

        // a viewer has no operator menu
        chat.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The check passes either when no dialog has been shown at all or when the latest one is
        // some other dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof ChatRoomOperatorDialog));

        // The ban is written straight into the server's table, so the app learns of it only from
        // the failed send.
        StubServer.call("POST", "_admin/load", "{\"room_bans\":[{\"room_id\":\"7001\",\"uid\":\"10001\"}]}");
        ((EditText) live.findViewById(R.id.etContent)).setText("还能说话吗");
        live.findViewById(R.id.sendAction).performClick();
        Screens.waitFor(() -> "你已被禁言".equals(Screens.toastText()));
        // The count is still 4, so the banned user's message was not stored.
        assertEquals(4, StubServer.table("room_messages").size());
    }

    @Test
    public void aPullLoadsOlderHistory() throws Exception {
        StringBuilder older = new StringBuilder();
        // Builds 50 messages with mids 850 to 899, putting a comma before every entry except the
        // first. With the two seeded in setup, the room then holds 52 messages.
        for (int mid = 850; mid < 900; mid++) {
            older.append(mid == 850 ? "" : ",").append("{\"mid\":\"").append(mid).append("\",\"room_id\":\"7001\",\"uid\":\"10002\",\"nickname\":\"Bob\",\"content\":\"第")
                    .append(mid).append("条\",\"content_type\":\"txt\",\"ext\":\"{\\\"uid\\\":\\\"10002\\\"}\",\"created_at\":1797330000}");
        }
        // All 50 added messages carry an earlier created_at than the two seeded ones, so they are
        // the older history.
        StubServer.call("POST", "_admin/load", "{\"room_messages\":[" + older + "]}");
        LiveActivity live = openRoom();
        RecyclerView chat = live.findViewById(R.id.rvChat);
        SwipeRefreshLayout pull = live.findViewById(R.id.refreshView);
        Screens.waitFor(pull::isEnabled); // once the first page (the newest 50) is in
        // The first page holds 50 of the 52 messages, leaving two older ones for the pull.
        assertEquals(50, chat.getAdapter().getItemCount());
        // mListener is private to SwipeRefreshLayout, so reflection is the only way the test can
        // reach the listener the gesture would call.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh(); // what the pull calls
        // 52 is the 50 already shown plus the two older messages, 850 and 851.
        Screens.waitFor(() -> chat.getAdapter().getItemCount() == 52);
        assertTrue(rows(chat), rows(chat).contains("Bob：第850条"));
    }

    @Test
    public void switchingStreamShowsTheNewAnchorsChatFromItsNewest() throws Exception {
        TestApp.login("13800000001");
        // Bob streams match 5003 too; Alice is a friend of both anchors, and has a message from each, Bob's the later
        StubServer.call("POST", "_admin/load", "{\"rooms\":[{\"room_id\":\"7002\",\"uid\":\"10002\",\"tournament_id\":\"5003\",\"title\":\"Bob 直播\",\"cover\":\"\",\"url\":\"\",\"viewer\":\"10\"}],"
                + "\"friends\":[{\"uid\":\"10001\",\"fid\":\"10003\",\"remark\":\"\",\"is_disturb\":0},{\"uid\":\"10003\",\"fid\":\"10001\",\"remark\":\"\",\"is_disturb\":0}]}");
        for (String from : new String[]{"10003", "10002"}) {
            MsgBean m = new MsgBean();
            // The mid is unique per sender, so the two stored messages do not collide.
            m.setMid("88" + from);
            m.setType("friend");
            m.setFrom(from);
            m.setTo("10001");
            m.setContent_type("txt");
            m.setContent("来自" + from + "的私信");
            m.setTimestamp((int) (System.currentTimeMillis() / 1000));
            // The messages go into the app's local database under the conversation key "friend"
            // plus the sender's uid, not to the server.
            DbDao.Companion.getOrCreate(RuntimeEnvironment.getApplication()).insertMessage("friend" + from, m, false);
        }
        LiveActivity live = openRoom();
        Screens.waitFor(() -> "阿森纳 VS 利物浦".equals(((TextView) live.findViewById(R.id.tvTitle)).getText().toString()));
        ViewPager pager = live.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1); // the chat tab, last
        // get() throws if no ChatFrag is attached, which fails the test at this point.
        ChatFrag chatFrag = (ChatFrag) live.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ChatFrag).findFirst().get();
        RecyclerView msgs = chatFrag.getView().findViewById(R.id.rvMessages);
        // Before the switch, the chat shows Coco's conversation, the anchor opened with the room.
        Screens.waitFor(() -> rows(msgs).contains("来自10003的私信"));
        chatFrag.getView().findViewById(R.id.ivEmojiToggle).performClick(); // the emoji button opens the emoji panel
        // Running the main looper for 200 ms lets the delayed panel opening take effect before
        // visibility is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS); // the panel opens after the keyboard has gone
        assertEquals(View.VISIBLE, chatFrag.getView().findViewById(R.id.panelMore).getVisibility());
        assertEquals(View.VISIBLE, chatFrag.getView().findViewById(R.id.emojiLayout).getVisibility());
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chatFrag.getView().findViewById(R.id.refreshLayout))).onRefresh(); // a pull: nothing older

        TVUser bob = new TVUser();
        bob.setMember_id("10002");
        // switchTvUser is called directly with a TVUser that carries only a member id.
        live.switchTvUser(bob); // as picking Bob's stream in the streams list does
        // Coco's message must disappear and Bob's appear, so the chat shows only the new anchor's
        // conversation.
        Screens.waitFor(() -> !rows(msgs).contains("来自10003的私信"));
        assertTrue(rows(msgs), rows(msgs).contains("来自10002的私信"));
    }

    @Test
    public void anchorDeletesAMessageAndBansItsSender() {
        // This account is the anchor, uid 10003, so tapping a message opens the operator menu.
        TestApp.login("13800000003");
        LiveActivity live = openRoom();
        RecyclerView chat = live.findViewById(R.id.rvChat);
        Screens.waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getItemCount() == 2);

        // Called only for its layout side effect, so the view holder below is not null.
        rows(chat);
        // Position 0 is the newest message, mid 902.
        chat.findViewHolderForAdapterPosition(0).itemView.performClick(); // "好球"
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue( menu instanceof ChatRoomOperatorDialog && menu.isShowing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.watch_tv).getVisibility());
        // In this menu, watch_tv deletes the tapped message.
        menu.findViewById(R.id.watch_tv).performClick();
        Screens.waitFor(() -> chat.getAdapter().getItemCount() == 1);
        assertEquals(1, StubServer.table("room_messages").size());
        // Only mid 901 remains, confirming that 902 was the one deleted.
        assertEquals("901", StubServer.table("room_messages").getJSONObject(0).getString("mid"));

        rows(chat);
        chat.findViewHolderForAdapterPosition(0).itemView.performClick(); // "开球了"
        menu = ShadowDialog.getLatestDialog();
        // collect_tv asks for confirmation before banning the sender.
        menu.findViewById(R.id.collect_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteFriendsDialog && confirm.isShowing());
        confirm.findViewById(R.id.tvSure).performClick();
        // The list empties because the only remaining message belonged to the banned sender.
        Screens.waitFor(() -> chat.getAdapter().getItemCount() == 0);
        // The ban is the first row of the table, which was empty before this test.
        JSONObject ban = StubServer.table("room_bans").getJSONObject(0);
        assertEquals("10002", ban.getString("uid"));
        assertEquals("7001", ban.getString("room_id"));
    }
}
