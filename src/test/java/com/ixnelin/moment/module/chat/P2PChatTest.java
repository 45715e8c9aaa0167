/*
 * Drives P2PActivity for the signed-in Alice (10001) against StubServer, while Bob (phone
 * 13800000002, uid 10002) acts through direct HTTP posts made with his own token. A send is
 * checked in three places: the server's messages table, the local DbDao row found by the server's
 * mid, and the bubble in the message list. Further tests cover emoji codes, recall, delete and
 * multi-select delete, with removals checked in the server's hidden table. The static helpers
 * post, openChatWithBob, pickFromMenu, bubble and find are also used by ForwardTest and
 * ChatHistoryKindsTest in the same package.
 */
package com.ixnelin.moment.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.net.UrlConfig;

/** One-to-one chat: Alice (signed in on the app) and Bob (signed in to the same stand-in server) write to each other in P2PActivity. */
@RunWith(RobolectricTestRunner.class)
public class P2PChatTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    /** A form POST to the stand-in server, with a session token when given. */
    static JSONObject post(String path, String token, String form) {
        // Any failure, including an HTTP error status for which getInputStream throws, becomes an
        // AssertionError, so the calling test fails with the cause attached.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.apiUrl + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The session token goes in a "token" header; a null token sends no header, as for
            // login.
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Copies the whole body in 8 KB reads, then parses it as UTF-8 JSON.
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                return JSON.parseObject(bytes.toString("UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs Bob in again on every call and returns the token from data.token.
     */
    static String bobToken() {
        return post("login", null, "username=13800000002&password=123456").getJSONObject("data").getString("token");
    }

    /** Waits until Alice's chat socket is up: stubs/server then shows her online to Bob. */
    public static void waitAliceOnline() {
        String bob = bobToken();
        // Polls get_friend_info_rev/10001 as Bob until data.state is "online".
        Screens.waitFor(() -> "online".equals(post("get_friend_info_rev/10001", bob, "").getJSONObject("data").getString("state")));
    }

    static P2PActivity openChatWithBob() {
        // Opens the chat with the uid extra 10002 and the name extra Bob, without going through
        // any list screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PActivity.class).putExtra("uid", "10002").putExtra("name", "Bob");
        return Robolectric.buildActivity(P2PActivity.class, intent).setup().get();
    }

    /**
     * Returns the first server message whose content matches exactly, or null while none does,
     * which lets callers poll on it.
     */
    static JSONObject serverMessage(String content) {
        JSONArray msgs = StubServer.table("messages");
        for (int i = 0; i < msgs.size(); i++) if (content.equals(msgs.getJSONObject(i).getString("content"))) return msgs.getJSONObject(i);
        return null;
    }

    @Test
    public void aliceSendsTextAndReceivesBobsReply() {
        Robolectric.buildActivity(MainActivity.class).setup();
        P2PActivity chat = openChatWithBob();
        DbDao db = DbDao.Companion.getOrCreate(chat);

        ((EditText) chat.findViewById(R.id.etContent)).setText("  hello bob  ");
        chat.findViewById(R.id.tvSend).performClick();
        Screens.waitFor(() -> serverMessage("hello bob") != null);
        JSONObject sent = serverMessage("hello bob");
        assertEquals("10001", sent.getString("from"));
        assertEquals("10002", sent.getString("to"));
        assertEquals("friend", sent.getString("type"));
        // The local row is looked up by the mid the server assigned; its status must be 0 once
        // stored.
        Screens.waitFor(() -> db.getMessageByMid(sent.getString("mid")) != null);
        assertEquals(0, db.getMessageByMid(sent.getString("mid")).getMsgStatus());
        assertEquals("", ((EditText) chat.findViewById(R.id.etContent)).getText().toString());

        // Bob answers from his own session; Alice's chat socket brings it into her database and open chat.
        JSONObject reply = post("send", bobToken(), "to=10001&type=1&content_type=txt&content=hi+alice&remark=&verify=b1");
        // Code 200 means Bob's send was accepted; data.mid is then used to find Alice's local
        // copy.
        assertEquals(200, reply.getIntValue("code"));
        String mid = reply.getJSONObject("data").getString("mid");
        Screens.waitFor(() -> db.getMessageByMid(mid) != null);
        MsgBean in = db.getMessageByMid(mid);
        // The incoming message is stored under "friend10002", Bob's conversation key.
        assertEquals("friend10002", in.getKey());
        assertEquals("hi alice", in.getContent());
        Screens.waitFor(() -> bubble(chat, "hi alice") != null);
        assertNotNull(bubble(chat, "hello bob"));
        Screens.record("p2p_chat", chat.getWindow().getDecorView());
    }

    @Test
    public void aFaceFromTheEmojiPanelGoesIntoTheBoxAndOutAsItsCode() {
        P2PActivity chat = openChatWithBob();
        chat.findViewById(R.id.ivEmoji).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The face list is found by id inside emojiLayout and laid out so that position 0 has a
        // view holder to click.
        androidx.recyclerview.widget.RecyclerView faces = (androidx.recyclerview.widget.RecyclerView) P2PMediaTest.find(chat.findViewById(R.id.emojiLayout), v -> v.getId() == R.id.rvEmoji);
        Screens.layout(faces, 1080, 600);
        EditText box = chat.findViewById(R.id.etContent);
        box.setText("goal ");
        // Moves the cursor to the end so the face is inserted after "goal ".
        box.setSelection(box.length());
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first face inserts its bracketed code into the text with one ImageSpan over it; the
        // sent content is that code, and the bubble again carries one ImageSpan.
        assertEquals("goal [微笑]", box.getText().toString());
        assertEquals(1, box.getText().getSpans(0, box.length(), android.text.style.ImageSpan.class).length);

        chat.findViewById(R.id.tvSend).performClick();
        Screens.waitFor(() -> serverMessage("goal [微笑]") != null);
        Screens.waitFor(() -> bubble(chat, "goal [微笑]") != null);
        android.text.Spanned shown = (android.text.Spanned) ((android.widget.TextView) bubble(chat, "goal [微笑]")).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);
    }

    /** Long-presses the text bubble showing this content and picks the menu item with this title. */
    static void pickFromMenu(P2PActivity chat, String content, String item) {
        android.view.View bubble = bubble(chat, content);
        assertNotNull(content, bubble);
        bubble.performLongClick();
        // The message menu is a PopupWindow, taken as the latest popup from the application's
        // shadow.
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = pop.getContentView().findViewById(R.id.recyclerView);
        // The popup's list is measured and laid out by hand at 600 by 300 so its items have views
        // to search.
        list.measure(0, 0);
        list.layout(0, 0, 600, 300);
        android.view.View title = find(list, item);
        assertNotNull(item, title);
        while (title.getParent() != list) title = (android.view.View) title.getParent();
        title.performClick();
    }

    /** The message list's view showing this text, scrolling the list to it as a user would; null when no message shows it. */
    static android.view.View bubble(P2PActivity chat, String text) {
        // Delegates to P2PMediaTest.inList with a test that matches a TextView whose whole text
        // equals the string.
        return P2PMediaTest.inList(chat, v -> shows(v, text));
    }

    static android.view.View find(android.view.View v, String text) {
        return P2PMediaTest.find(v, f -> shows(f, text));
    }

    private static boolean shows(android.view.View v, String text) {
        // The match is exact: a view whose text only contains the string does not count, which
        // keeps "one" from matching other messages.
        return v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText()));
    }

    private static void send(P2PActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etContent)).setText(text);
        chat.findViewById(R.id.tvSend).performClick();
        // Waits for both the server row and the local row with that mid, so the next send starts
        // only after this one has been stored.
        Screens.waitFor(() -> serverMessage(text) != null && DbDao.Companion.getOrCreate(chat).getMessageByMid(serverMessage(text).getString("mid")) != null);
    }

    @Test
    public void recallTurnsTheBubbleIntoANoticeAndDeleteRemovesIt() {
        P2PActivity chat = openChatWithBob();
        DbDao db = DbDao.Companion.getOrCreate(chat);
        send(chat, "oops wrong chat");
        send(chat, "delete me");
        Screens.waitFor(() -> bubble(chat, "delete me") != null);

        pickFromMenu(chat, "oops wrong chat", "撤回");
        // Recall sets revoked_at on the server row, and the bubble is then replaced by the notice
        // text.
        Screens.waitFor(() -> serverMessage("oops wrong chat").getLongValue("revoked_at") > 0);
        Screens.waitFor(() -> bubble(chat, "此消息已撤回") != null);
        assertTrue(bubble(chat, "oops wrong chat") == null);

        // The mid is read before deleting, because the deleted message is then found only through
        // it.
        String mid = serverMessage("delete me").getString("mid");
        pickFromMenu(chat, "delete me", "删除");
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The local delete is done once the looper has idled, but the server's hidden row (this
        // mid, uid 10001) arrives asynchronously, hence the wait.
        confirm.findViewById(R.id.tvConfirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(db.getMessageByMid(mid) == null);
        assertTrue(bubble(chat, "delete me") == null);
        Screens.waitFor(() -> StubServer.table("hidden").size() == 1);
        assertEquals(mid, StubServer.table("hidden").getJSONObject(0).getString("mid"));
        assertEquals("10001", StubServer.table("hidden").getJSONObject(0).getString("uid"));
    }

    @Test
    public void multiSelectDeletesTheCheckedMessagesUpToTheLimit() {
        P2PActivity chat = openChatWithBob();
        DbDao db = DbDao.Companion.getOrCreate(chat);
        send(chat, "one");
        send(chat, "two");
        send(chat, "three");
        String one = serverMessage("one").getString("mid"), two = serverMessage("two").getString("mid");
        Screens.waitFor(() -> bubble(chat, "three") != null);

        // Starting multi-select from "one" already checks that message, so the count reads 1.
        pickFromMenu(chat, "one", "多选");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已选择1条消息", ((android.widget.TextView) chat.findViewById(R.id.tvSelectedCount)).getText().toString());
        // In multi-select mode the click goes to the row's viewLayer, which toggles the check.
        row(chat, "two").findViewById(R.id.viewLayer).performClick();
        assertEquals("已选择2条消息", ((android.widget.TextView) chat.findViewById(R.id.tvSelectedCount)).getText().toString());
        // no more than forward_msg_count messages may be checked
        app.util2.PrefsUtils.putInt(chat, "forward_msg_count", 2);
        // With the limit at 2 and two messages checked, a third check opens a limit dialog
        // instead.
        row(chat, "three").findViewById(R.id.viewLayer).performClick();
        android.app.Dialog limit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals("最多可选择2条信息", ((android.widget.TextView) limit.findViewById(R.id.tvTitle)).getText().toString());
        limit.dismiss();

        // Deletes the two checked messages after confirmation; "three" must remain both locally
        // and in the list.
        chat.findViewById(R.id.tvDelete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(db.getMessageByMid(one) == null && db.getMessageByMid(two) == null);
        assertNotNull(db.getMessageByMid(serverMessage("three").getString("mid")));
        assertTrue(bubble(chat, "one") == null && bubble(chat, "two") == null);
        Screens.waitFor(() -> StubServer.table("hidden").size() == 2);
        String hidden = StubServer.table("hidden").toJSONString();
        // Each mid is searched for as a quoted string in the hidden table's JSON text.
        assertTrue(hidden, hidden.contains("\"" + one + "\"") && hidden.contains("\"" + two + "\""));
    }

    /** The message list's row (item view) showing this text. */
    private static android.view.View row(P2PActivity chat, String text) {
        // Climbs from the bubble to the list's direct child, which holds viewLayer in multi-select
        // mode.
        android.view.View v = bubble(chat, text);
        androidx.recyclerview.widget.RecyclerView list = chat.findViewById(R.id.recyclerView);
        while (v.getParent() != list) v = (android.view.View) v.getParent();
        return v;
    }
}
