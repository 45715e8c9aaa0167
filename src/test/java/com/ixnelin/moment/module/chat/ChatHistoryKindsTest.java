/*
 * Seeds messages straight into DbDao for the chat with Bob, a chat with user 10003 and a group,
 * then walks from P2PActivity through P2PDetailsActivity and SearchChatHistoryActivity to the
 * file, picture and by-member searches. Each step takes the intent the previous activity started
 * and builds the next activity from it through next(), so a wrong target class fails at once. The
 * assertions read the RecyclerViews' text after laying them out tall, checking that only the
 * opened chat's messages of the chosen kind appear.
 */
package com.ixnelin.moment.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.chatHistory.SearchChatByMemberActivity;
import com.ixnelin.moment.module.chat.chatHistory.SearchFilesActivity;
import com.ixnelin.moment.module.chat.chatHistory.SearchGroupChatActivity;
import com.ixnelin.moment.module.chat.chatHistory.SearchImageActivity;
import com.ixnelin.moment.module.chat.group.SearchChatHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One chat's history by kind: its files, its pictures and videos, and one member's messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryKindsTest {
    /**
     * Stays null until the test has opened the chat and can supply a Context; local() uses it, so
     * it must be set before any seeding.
     */
    private DbDao db;

    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    /**
     * Inserts one message under key, the conversation key such as "friend10002" or "group701". The
     * recipient comes from the key: for a group, the text after "group" (5 characters); in a
     * friend chat, Alice's message goes to the text after "friend" (6 characters) and any other
     * sender's goes to 10001. For example, key "friend10002" with sender 10001 gives to "10002".
     * Orientation is 1 for Alice's own messages and 0 otherwise.
     */
    private void local(String key, String mid, String from, String type, String content, String remark) {
        MsgBean m = new MsgBean();
        m.setMid(mid);
        m.setType(key.startsWith("group") ? "group" : "friend");
        m.setFrom(from);
        m.setTo(key.startsWith("group") ? key.substring(5) : from.equals("10001") ? key.substring(6) : "10001");
        m.setFrom_name(from.equals("10001") ? "Alice" : "Bob");
        m.setContent_type(type);
        m.setContent(content);
        m.setRemark(remark);
        m.setNickname(from.equals("10001") ? "Alice" : "Bob");
        m.setOrientation(from.equals("10001") ? 1 : 0);
        // The timestamp is 1000 s ago plus the mid's last two digits, so seeded messages keep the
        // order of their mids: mid 8003 lands 2 s after 8001.
        m.setTimestamp((int) (System.currentTimeMillis() / 1000) - 1000 + Integer.parseInt(mid) % 100);
        db.insertMessage(key, m, false);
    }

    /**
     * Takes the next intent the activity started, checks that it targets cls, builds that activity
     * from it and drains the main looper so work posted during setup has run.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The list's text, laid out tall enough to show every row. */
    private static String shown(RecyclerView list) {
        // The height of 3000 lets every seeded row get a view; rows below a shorter height would
        // have no views, and their text would be missing.
        Screens.layout(list, 1080, 3000);
        return Screens.text(list);
    }

    @Test
    public void filesPicturesAndAMembersMessagesOfOneChat() {
        // The chat with Bob is opened first only to provide a Context for DbDao; messages are
        // seeded afterwards but before the history screens that read them are opened.
        P2PActivity chat = P2PChatTest.openChatWithBob();
        db = DbDao.Companion.getOrCreate(chat);
        // Of the seven rows, only 8001 and 8002 are files in friend10002; 8006 is a file in
        // another chat and 8005 is text, so the file search should list exactly 2.
        local("friend10002", "8001", "10002", "file", "http://x/plan.txt", "{\"fileName\":\"plan.txt\",\"fileSize\":\"1KB\",\"fileType\":\"txt\"}");
        local("friend10002", "8002", "10001", "file", "/sdcard/map.pdf", "{\"fileName\":\"map.pdf\",\"fileSize\":\"2KB\",\"fileType\":\"pdf\"}");
        local("friend10002", "8003", "10002", "img", "http://x/a.png", "");
        local("friend10002", "8004", "10001", "video", "http://x/b.mp4", "http://x/b.png");
        local("friend10002", "8005", "10002", "txt", "not a file", "");
        local("friend10003", "8006", "10003", "file", "http://x/other.txt", "{\"fileName\":\"other.txt\",\"fileSize\":\"1KB\",\"fileType\":\"txt\"}");
        local("friend10003", "8007", "10003", "img", "http://x/other.png", "");

        chat.findViewById(R.id.ivDetails).performClick();
        P2PDetailsActivity details = next(chat, P2PDetailsActivity.class);
        details.findViewById(R.id.searchHistoryView).performClick();
        SearchChatHistoryActivity search = next(details, SearchChatHistoryActivity.class);

        search.findViewById(R.id.tv_search_file).performClick();
        SearchFilesActivity files = next(search, SearchFilesActivity.class);
        Screens.waitFor(() -> files.getMData().size() == 2);
        String shown = shown(files.findViewById(R.id.recyclerView));
        assertTrue(shown, shown.contains("plan.txt") && shown.contains("map.pdf") && !shown.contains("other.txt"));
        assertFalse(files.findViewById(R.id.swipeRefreshLayout).isEnabled()); // one query finds them all: no pull

        search.findViewById(R.id.tv_search_photo).performClick();
        SearchImageActivity images = next(search, SearchImageActivity.class);
        RecyclerView grid = images.findViewById(R.id.rv);
        // The grid should hold 2 items, picture 8003 and video 8004, since 8007 belongs to
        // friend10003; the item at child 1 must show its ivVideo marker.
        Screens.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        shown(grid);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.ivVideo).getVisibility());

        // in a group's history search, "search by member" lists that member's messages of the group
        StubServer.call("POST", "_admin/load", "{\"groups\":[{\"gid\":\"701\",\"groupname\":\"Cyclists\",\"avatar\":\"\",\"notice\":\"\",\"add_friend\":\"on\",\"forbid_talk\":0,\"agree_join\":0}],\"members\":["
                + "{\"gid\":\"701\",\"uid\":\"10002\",\"role\":1,\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1},"
                + "{\"gid\":\"701\",\"uid\":\"10001\",\"role\":0,\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1}]}");
        // The group's members are loaded on the server first; the three group messages are Bob's
        // text, Alice's text and Bob's picture.
        local("group701", "8011", "10002", "txt", "ride at six", "");
        local("group701", "8012", "10001", "txt", "I am in", "");
        local("group701", "8013", "10002", "img", "http://x/route.png", "");
        // The group's history search is opened directly with "id" set to "group701" instead of
        // going through the group's own screens.
        Intent groupSearch = new Intent(chat, SearchChatHistoryActivity.class).putExtra("id", "group701");
        SearchChatHistoryActivity inGroup = Robolectric.buildActivity(SearchChatHistoryActivity.class, groupSearch).setup().get();
        inGroup.findViewById(R.id.tv_search_record).performClick();
        SearchGroupChatActivity members = next(inGroup, SearchGroupChatActivity.class);
        RecyclerView memberList = members.findViewById(R.id.rv);
        Screens.waitFor(() -> shown(memberList).contains("Bob"));
        // Climbs from the matching TextView to its item view, the list's direct child, because
        // that is the view the click is sent to.
        View bob = P2PChatTest.find(memberList, "Bob");
        while (bob.getParent() != memberList) bob = (View) bob.getParent();
        bob.performClick();
        SearchChatByMemberActivity bobs = next(members, SearchChatByMemberActivity.class);
        RecyclerView hits = bobs.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> shown(hits).contains("ride at six"));
        String said = shown(hits);
        assertTrue(said, said.contains("[图片]") && !said.contains("I am in") && !said.contains("not a file"));
    }
}
