/*
 * Forwarding from P2PActivity: Bob and Coco send to Alice through the HTTP API so that recent
 * chats exist, then the test long-presses a bubble, picks the forward menu item and follows the
 * started intents into ForwardActivity, ForwardNewChatActivity and ForwardGroupActivity. Success
 * is read from StubServer's messages table, where each forward adds a copy sent from 10001 to the
 * target, alongside the original. The first test also checks the forward_chat_count limit through
 * a toast, changing the preference while ForwardActivity is open.
 */
package com.ixnelin.moment.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.module.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.ForwardDialog;

/** Forwarding a message from the chat with Bob (long-press, "转发") to two recent chats picked in ForwardActivity, and to a group and a friend picked past it. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    @Before
    public void startApp() {
        TestApp.start();
        // Coco is Alice's friend too, so both can write to her
        StubServer.call("POST", "_admin/load", "{\"friends\":[{\"uid\":\"10001\",\"fid\":\"10003\",\"remark\":\"\",\"is_disturb\":0},"
                + "{\"uid\":\"10003\",\"fid\":\"10001\",\"remark\":\"\",\"is_disturb\":0}]}");
        // The login happens after the friend rows are loaded, so Alice signs in with Coco already
        // among her friends.
        TestApp.login("13800000001");
    }

    /**
     * Signs in as the given phone number over HTTP with password 123456 and returns the session
     * token, so the test can send messages as that user.
     */
    private static String tokenOf(String phone) {
        return P2PChatTest.post("login", null, "username=" + phone + "&password=123456").getJSONObject("data").getString("token");
    }

    /**
     * Collects every server message with exactly this content, both the original and any forwarded
     * copies.
     */
    private static List<JSONObject> serverMessages(String content) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : StubServer.table("messages")) if (content.equals(((JSONObject) o).getString("content"))) out.add((JSONObject) o);
        return out;
    }

    /**
     * Climbs from the TextView with this name to its item view, the list's direct child, which is
     * the view the click goes to.
     */
    private static android.view.View row(RecyclerView list, String name) {
        android.view.View row = P2PChatTest.find(list, name);
        while (row.getParent() != list) row = (android.view.View) row.getParent();
        return row;
    }

    @Test
    public void forwardsOneMessageToTwoChats() {
        // MainActivity is set up but not kept; only its setup having run matters before the chat
        // opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        P2PActivity chat = P2PChatTest.openChatWithBob();
        DbDao db = DbDao.Companion.getOrCreate(chat);
        // Coco (13800000003) and Bob each send to 10001 so that the recent chats friend10003 and
        // friend10002 exist before forwarding; each send uses its own verify value.
        P2PChatTest.post("send", tokenOf("13800000003"), "to=10001&type=1&content_type=txt&content=from+coco&remark=&verify=c1");
        P2PChatTest.post("send", tokenOf("13800000002"), "to=10001&type=1&content_type=txt&content=the+match+starts+at+8&remark=&verify=b1");
        Screens.waitFor(() -> db.getRecentChatByListId("friend10002") != null && db.getRecentChatByListId("friend10003") != null
                && P2PChatTest.bubble(chat, "the match starts at 8") != null);

        P2PChatTest.pickFromMenu(chat, "the match starts at 8", "转发");
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), next.getComponent().getClassName());
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, next).setup().get();
        // Drains the main looper so ForwardActivity's recent-chat list is filled before its text
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = Screens.text(forward.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Bob") && shown.contains("Coco"));

        // "多选", then both chats, then send
        forward.findViewById(R.id.text_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = forward.findViewById(R.id.recyclerView);
        // the most chats one may pick is the forward_chat_count setting
        app.util2.PrefsUtils.putInt(forward, "forward_chat_count", 1);
        // With the limit at 1, Bob is picked and Coco is refused with a toast.
        row(list, "Bob").performClick();
        row(list, "Coco").performClick();
        assertEquals("最多选择1条", Screens.toastText());
        // Raising the limit to 9 while the screen is still open takes effect on the next click, so
        // the preference is read again at each pick.
        app.util2.PrefsUtils.putInt(forward, "forward_chat_count", 9);
        row(list, "Coco").performClick();
        // After two picks the right-hand button shows the send string followed by "(2)".
        assertEquals(forward.getString(R.string.string_send) + "(2)", ((TextView) forward.findViewById(R.id.text_right)).getText().toString());
        forward.findViewById(R.id.text_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForwardDialog && dialog.isShowing());
        // tvSure in ForwardDialog confirms; the test then waits for ForwardActivity to finish
        // rather than asserting at once.
        dialog.findViewById(R.id.tvSure).performClick();
        Screens.waitFor(forward::isFinishing);

        List<JSONObject> copies = serverMessages("the match starts at 8");
        // Three copies are expected: Bob's original plus one forward to each picked chat; the two
        // sent from 10001 must go to 10002 and 10003.
        assertEquals(3, copies.size());
        List<String> to = new ArrayList<>();
        for (JSONObject m : copies) if ("10001".equals(m.getString("from"))) to.add(m.getString("to"));
        assertTrue(to.toString(), to.contains("10002") && to.contains("10003") && to.size() == 2);
    }

    /** "转发" on the message, then "show_contacts" in ForwardActivity: the friend picker it opens. */
    private static ForwardNewChatActivity pickFriends(P2PActivity chat, String content) {
        P2PChatTest.pickFromMenu(chat, content, "转发");
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        forward.findViewById(R.id.show_contacts).performClick();
        Intent next = shadowOf(forward).getNextStartedActivity();
        assertEquals(ForwardNewChatActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForwardNewChatActivity.class, next).setup().get();
    }

    /**
     * Waits for the row with this name to appear, clicks it, then confirms through the latest
     * dialog, which the test takes to be the one that tap opened.
     */
    private static void tapAndConfirm(RecyclerView list, String name) {
        Screens.waitFor(() -> P2PChatTest.find(list, name) != null);
        row(list, name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
    }

    @Test
    public void forwardsToAGroupAndToAFriend() {
        // Group 701 has Alice as its only member, so the group list shows "Cyclists (1)".
        StubServer.call("POST", "_admin/load", "{\"groups\":[{\"gid\":\"701\",\"groupname\":\"Cyclists\",\"avatar\":\"\",\"notice\":\"\",\"add_friend\":\"on\",\"forbid_talk\":0,\"agree_join\":0}],"
                + "\"members\":[{\"gid\":\"701\",\"uid\":\"10001\",\"role\":1,\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1}]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        P2PActivity chat = P2PChatTest.openChatWithBob();
        P2PChatTest.post("send", tokenOf("13800000002"), "to=10001&type=1&content_type=txt&content=ride+at+7&remark=&verify=b2");
        Screens.waitFor(() -> P2PChatTest.bubble(chat, "ride at 7") != null);

        // to the group: ForwardActivity, the friend picker, its "forwardGroupChat", a tap on the group
        ForwardNewChatActivity friends = pickFriends(chat, "ride at 7");
        friends.findViewById(R.id.forwardGroupChat).performClick();
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(ForwardGroupActivity.class.getName(), next.getComponent().getClassName());
        ForwardGroupActivity groups = Robolectric.buildActivity(ForwardGroupActivity.class, next).setup().get();
        tapAndConfirm(groups.findViewById(R.id.recyclerView), "Cyclists (1)");
        // After the group forward, both the group list and the friend picker finish.
        Screens.waitFor(() -> groups.isFinishing() && friends.isFinishing());

        // to the friend Coco, tapped in the friend picker
        ForwardNewChatActivity again = pickFriends(chat, "ride at 7");
        tapAndConfirm(again.findViewById(R.id.recyclerView), "Coco");
        Screens.waitFor(again::isFinishing);

        List<String> to = new ArrayList<>();
        // Records each forward as to/type so group and friend targets are told apart: exactly
        // "701/group" and "10003/friend".
        for (JSONObject m : serverMessages("ride at 7")) if ("10001".equals(m.getString("from"))) to.add(m.getString("to") + "/" + m.getString("type"));
        assertTrue(to.toString(), to.size() == 2 && to.contains("701/group") && to.contains("10003/friend"));
    }
}
