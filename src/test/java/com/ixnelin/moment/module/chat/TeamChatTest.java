/*
 * Tests the group chat screen against the stub server. Setup seeds two groups: 701 is open and 702
 * has forbid_talk 1, and each has 10002 as role 1 and 10001 as role 0. It then starts MainActivity
 * and signs in 10001. send() opens TeamChatActivity with gid and name, waits for the title to show
 * the member count, types, taps send and checks the one bubble; the tests then read the server's
 * messages table and the local database. bubble() binds position 0 by hand because the list lays
 * out no children, and texts() flattens that view into lines.
 */
package com.ixnelin.moment.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.module.MainActivity;

import static com.ixnelin.moment.module.chat.group.CreateGroupChatTest.settle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The group chat: a text sent goes to the server for the group and settles as sent; a group muted for members refuses it; "@" mentions a member. */
@RunWith(RobolectricTestRunner.class)
public class TeamChatTest {
    @Before
    public void startApp() {
        TestApp.start();
        // 701: Alice a member; 702: Alice a member, the group muted for members by its owner Bob.
        StubServer.call("POST", "_admin/load", "{\"groups\":[" + group("701", "Cyclists", 0) + "," + group("702", "Quiet", 1) + "],\"members\":["
                + member("701", "10002", 1) + "," + member("701", "10001", 0) + "," + member("702", "10002", 1) + "," + member("702", "10001", 0) + "]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.login("13800000001");
    }

    private static String group(String gid, String name, int forbidTalk) {
        // forbidTalk 1 mutes the group for members; agree_join 0 and add_friend on are the same
        // for both groups.
        return "{\"gid\":\"" + gid + "\",\"groupname\":\"" + name + "\",\"avatar\":\"\",\"notice\":\"\",\"add_friend\":\"on\",\"forbid_talk\":" + forbidTalk + ",\"agree_join\":0}";
    }

    private static String member(String gid, String uid, int role) {
        // Only role varies; every member has forbid_until 0 and is neither set to do-not-disturb
        // nor pinned.
        return "{\"gid\":\"" + gid + "\",\"uid\":\"" + uid + "\",\"role\":" + role
                + ",\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1}";
    }

    /** Opens the chat with the extras RecentContactFrag sends, types the text and taps send. */
    private static RecyclerView send(String gid, String name, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamChatActivity.class).putExtra("gid", gid).putExtra("name", name);
        TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, intent).setup().get();
        // The title reads the name plus the member count in parentheses, e.g. Cyclists(2) for
        // 701's two members, which shows the group data has loaded before typing.
        Screens.waitFor(() -> ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString().equals(name + "(2)"));
        ((EditText) chat.findViewById(R.id.etContent)).setText(text);
        chat.findViewById(R.id.tvSend).performClick();
        // Sending clears the input at once, before any server reply.
        assertEquals("", ((EditText) chat.findViewById(R.id.etContent)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The message is in the list straight away as its only item, whatever the server later
        // answers.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(bubble(list)).contains(text));
        return list;
    }

    /** The newest message's bubble as the list binds it (the plain layout leaves the list no height on a test screen). */
    @SuppressWarnings("unchecked")
    private static View bubble(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creates and binds a holder for position 0 with that item's view type, because the list
        // has no children to read. Each call reflects the adapter's current state, so callers call
        // it again after a change.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String texts(View v) {
        // A TextView gives its text plus a newline, a ViewGroup recurses into its children in
        // order, and any other view adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static JSONObject lastMessage() {
        // Throws an index error on an empty table, so callers first wait for a row.
        return StubServer.table("messages").getJSONObject(StubServer.table("messages").size() - 1);
    }

    @Test
    public void aTextSentReachesTheGroup() {
        RecyclerView list = send("701", "Cyclists", "ride at six");
        // The table starts empty, so size 1 means this send arrived.
        Screens.waitFor(() -> StubServer.table("messages").size() == 1);
        JSONObject m = lastMessage();
        assertEquals("group", m.getString("type"));
        assertEquals("701", m.getString("to"));
        assertEquals("10001", m.getString("from"));
        assertEquals("ride at six", m.getString("content"));
        // the stored message takes the server's mid and the sent state once the reply comes
        DbDao db = DbDao.Companion.getOrCreate(list.getContext());
        // settle keeps frames running while it waits, because the reply updates the stored row
        // asynchronously.
        settle(() -> db.getMessageByMid(m.getString("mid")) != null);
        // Status 0 is the sent state, and the key is group plus the gid.
        assertEquals(0, db.getMessageByMid(m.getString("mid")).getMsgStatus());
        assertEquals("group701", db.getMessageByMid(m.getString("mid")).getKey());
        assertEquals(View.GONE, bubble(list).findViewById(R.id.message_item_alert).getVisibility());
    }

    @Test
    public void aMutedGroupRefusesAMembersText() {
        RecyclerView list = send("702", "Quiet", "anyone?");
        // The refusal shows as a toast, and nothing reaches the server's table.
        Screens.waitFor(() -> "你已被禁言".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, StubServer.table("messages").size());
        // The bubble is rebuilt on each check, so this waits until the failed state shows the
        // alert icon.
        Screens.waitFor(() -> bubble(list).findViewById(R.id.message_item_alert).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "h2000dp") // the picker's plain layout stacks every view: a tall screen shows its list
    public void aTypedAtMentionsThePickedMember() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamChatActivity.class).putExtra("gid", "701").putExtra("name", "Cyclists");
        TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, intent).setup().get();
        EditText input = chat.findViewById(R.id.etContent);
        // The text is appended in two steps so the @ arrives as its own typed character, which
        // makes the chat start the member picker for a result.
        input.getText().append("hi ");
        input.getText().append("@");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        GroupAtActivity at = Robolectric.buildActivity(GroupAtActivity.class, pick).setup().get();
        RecyclerView members = at.findViewById(R.id.recyclerView);
        // find gives the view holding the name, which may be nested inside the row.
        settle(() -> P2PChatTest.find(members, "Bob") != null);
        View bob = P2PChatTest.find(members, "Bob");
        while (bob.getParent() != members) bob = (View) bob.getParent();
        bob.performClick();
        // Hands the picker's result code and intent back to the chat as the result of the original
        // pick request.
        shadowOf(chat).receiveResult(pick, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        // The picked name is inserted after the @ with a trailing space.
        assertEquals("hi @Bob ", input.getText().toString());
        chat.findViewById(R.id.tvSend).performClick();
        Screens.waitFor(() -> StubServer.table("messages").size() == 1);
        // The server stores the mentioned uids in remark as a bracketed list.
        assertEquals("[10002]", lastMessage().getString("remark"));
    }
}
