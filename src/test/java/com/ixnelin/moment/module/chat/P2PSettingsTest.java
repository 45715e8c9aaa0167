/*
 * Opens Alice's chat with Bob directly by intent, seeds three text messages in DbDao under the key
 * friend10002, then follows the details button into P2PDetailsActivity. From there the tests
 * toggle mute and clear history, search the seeded history and open a hit, and start a group with
 * Bob and one more friend. Each result is checked against the StubServer tables friends, clears,
 * groups and members. openSettings must run first in each test because it sets the db field that
 * local writes through.
 */
package com.ixnelin.moment.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.group.SearchChatHistoryActivity;
import com.ixnelin.moment.module.chat.saerchResult.SearchChatListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Chat settings for Bob (P2PDetailsActivity, from the chat's details button) and searching that chat's history. */
@RunWith(RobolectricTestRunner.class)
public class P2PSettingsTest {
    /**
     * Set in openSettings from the chat's context and null until then, so local and the tests use
     * it only after that call.
     */
    private DbDao db;

    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    /**
     * Writes one txt message of the friend chat straight into DbDao. Sender 10001 is Alice,
     * outgoing (orientation 0) to 10002; any other sender is Bob, incoming (orientation 1) to
     * 10001. The timestamp is now in seconds minus ago, so ago 200 stores a time 200 seconds back.
     */
    private void local(String mid, String from, String content, int ago) {
        MsgBean m = new MsgBean();
        m.setMid(mid);
        m.setType("friend");
        m.setFrom(from);
        m.setTo(from.equals("10001") ? "10002" : "10001");
        m.setContent_type("txt");
        m.setContent(content);
        m.setNickname(from.equals("10001") ? "Alice" : "Bob");
        m.setOrientation(from.equals("10001") ? 0 : 1);
        m.setTimestamp((int) (System.currentTimeMillis() / 1000) - ago);
        db.insertMessage("friend10002", m, false);
    }

    /** From the chat with Bob, its details button opens his chat settings. */
    private P2PDetailsActivity openSettings() {
        // The extras uid 10002 and name Bob open the chat without going through the contact list.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), P2PActivity.class).putExtra("uid", "10002").putExtra("name", "Bob");
        P2PActivity chat = Robolectric.buildActivity(P2PActivity.class, intent).setup().get();
        db = DbDao.Companion.getOrCreate(chat);
        // Seeded after the chat is built, oldest first: Bob, Alice, Bob. Only the first two
        // contain "lunch".
        local("7001", "10002", "lunch at noon?", 300);
        local("7002", "10001", "yes, lunch at noon", 200);
        local("7003", "10002", "see you", 100);
        chat.findViewById(R.id.ivDetails).performClick();
        // The details button starts P2PDetailsActivity; the test reads that intent, checks it
        // carries Bob's uid, and builds the activity from it.
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(P2PDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("uid"));
        return Robolectric.buildActivity(P2PDetailsActivity.class, next).setup().get();
    }

    @Test
    public void muteAndClearHistory() {
        P2PDetailsActivity details = openSettings();
        View mute = details.findViewById(R.id.disturbToggle);
        // The toggle's selected state shows whether the chat is muted, and it starts unselected.
        assertTrue(!mute.isSelected());
        mute.performClick();
        // The selection changes only after the server answers, so it is polled.
        Screens.waitFor(mute::isSelected);
        JSONObject friend = null;
        // Finds Alice's friend row for Bob (uid 10001, fid 10002); is_disturb 1 means muted.
        for (Object o : StubServer.table("friends")) {
            JSONObject f = (JSONObject) o;
            if ("10001".equals(f.getString("uid")) && "10002".equals(f.getString("fid"))) friend = f;
        }
        assertEquals(1, friend.getIntValue("is_disturb"));

        details.findViewById(R.id.clearHistoryView).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming clears the local history without a wait. The toast shows, and a query of up
        // to 20 messages for the key comes back empty before the server's clears row is awaited.
        confirm.findViewById(R.id.tvConfirm).performClick();
        assertEquals("清除成功", Screens.toastText());
        assertTrue(db.queryMessages("friend10002", null, null, 20).isEmpty());
        Screens.waitFor(() -> StubServer.table("clears").size() == 1);
        JSONObject clear = StubServer.table("clears").getJSONObject(0);
        assertEquals("10001", clear.getString("uid"));
        assertEquals("friend10002", clear.getString("key"));
    }

    @Test
    public void searchHistoryListsMatchesAndSaysWhenNoneMatch() {
        P2PDetailsActivity details = openSettings();
        details.findViewById(R.id.searchHistoryView).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        // The search screen receives the chat key friend10002 under the extra id.
        assertEquals("friend10002", next.getStringExtra("id"));
        SearchChatHistoryActivity search = Robolectric.buildActivity(SearchChatHistoryActivity.class, next).setup().get();
        EditText box = search.findViewById(R.id.etContent);

        box.setText("lunch");
        // The search runs from the keyboard's search action. "lunch" matches 7001 and 7002, hence
        // two results showing both senders' names.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> search.getMessageList().size() == 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = Screens.text(search.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Bob") && shown.contains("Alice"));

        // a hit opens the chat around it
        androidx.recyclerview.widget.RecyclerView hits = search.findViewById(R.id.rv_search_and_contact);
        // Climbs from Bob's name to the hit row, the list's direct child, and clicks it.
        View hit = P2PChatTest.find(hits, "Bob");
        while (hit.getParent() != hits) hit = (View) hit.getParent();
        hit.performClick();
        Intent around = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchChatListActivity.class.getName(), around.getComponent().getClassName());
        // SearchChatListActivity gets the same chat key and must show the text of the hit.
        assertEquals("friend10002", around.getStringExtra("key"));
        SearchChatListActivity list = Robolectric.buildActivity(SearchChatListActivity.class, around).setup().get();
        Screens.waitFor(() -> Screens.text(list.getWindow().getDecorView()).contains("lunch at noon?"));

        box.setText("dinner");
        // No seeded message contains "dinner", so the result list is empty right after the action
        // and the no-result view shows the query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.getMessageList().isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvNoResult).getVisibility());
        assertTrue(Screens.text(search.findViewById(R.id.tvNoResult)).contains("dinner"));
    }

    @Test
    public void startsAGroupWithBobAndAnotherFriend() {
        // Loads two friend rows through the server's admin load call, one each way between 10001
        // and 10003, so the picker offers another friend besides Bob.
        StubServer.call("POST", "_admin/load", "{\"friends\":[{\"uid\":\"10001\",\"fid\":\"10003\",\"remark\":\"\",\"is_disturb\":0},"
                + "{\"uid\":\"10003\",\"fid\":\"10001\",\"remark\":\"\",\"is_disturb\":0}]}");
        P2PDetailsActivity details = openSettings();
        androidx.recyclerview.widget.RecyclerView grid = details.findViewById(R.id.recyclerView);
        // Bob's tile comes from get_friend_info, before the "add" tile
        Screens.waitFor(() -> Screens.text(grid).contains("Bob"));
        // Clicks the grid's last child; the selection screen it opens gets Bob's uid.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(com.ixnelin.moment.module.chat.newFriends.SelectFriendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("uid"));
        com.ixnelin.moment.module.chat.newFriends.SelectFriendsActivity select =
                Robolectric.buildActivity(com.ixnelin.moment.module.chat.newFriends.SelectFriendsActivity.class, next).setup().get();
        androidx.recyclerview.widget.RecyclerView contacts = select.findViewById(R.id.contactList);
        Screens.waitFor(() -> P2PChatTest.find(contacts, "Coco") != null);
        View coco = P2PChatTest.find(contacts, "Coco");
        while (coco.getParent() != contacts) coco = (View) coco.getParent();
        coco.performClick();
        // Creating makes the server store the group; the gid of its single groups row then selects
        // the members.
        select.findViewById(R.id.tvCreate).performClick();

        Screens.waitFor(() -> StubServer.table("groups").size() == 1);
        String gid = StubServer.table("groups").getJSONObject(0).getString("gid");
        // A TreeSet sorts the uids, so the check does not depend on the order in which members
        // were stored.
        java.util.Set<String> members = new java.util.TreeSet<>();
        for (Object o : StubServer.table("members")) if (gid.equals(((JSONObject) o).getString("gid"))) members.add(((JSONObject) o).getString("uid"));
        assertEquals("[10001, 10002, 10003]", members.toString());
        // The details screen finishes once the group is made.
        Screens.waitFor(details::isFinishing);
    }
}
