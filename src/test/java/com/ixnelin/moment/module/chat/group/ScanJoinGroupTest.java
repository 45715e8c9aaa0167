/*
 * Exercises joining a group from a scanned code: the scanner is fed a decoded result, must start
 * the group card for the gid, and the card's join button then talks to the stub server. Two groups
 * are seeded, 601 with agree_join 0 and 602 with agree_join 1, both owned by 10002, and the
 * signed-in 10001 belongs to neither. The outcome is read from the members and group_applies
 * tables, the toast, whether the card closes, and the local message database.
 */
package com.ixnelin.moment.module.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.Result;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.module.other.ScanGroupDetailsActivity;
import com.ixnelin.zxing.activity.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scanning a group's QR code opens its card; "join" adds Alice, or files a request where the group asks for approval. */
@RunWith(RobolectricTestRunner.class)
public class ScanJoinGroupTest {
    @Before
    public void startApp() {
        TestApp.start();
        // Bob's groups: 601 open to all, 602 joined on approval.
        StubServer.call("POST", "_admin/load", "{\"groups\":[" + group("601", "Runners", 0) + "," + group("602", "Chess", 1) + "],\"members\":["
                + member("601", "10002", 1) + "," + member("601", "10003", 0) + "," + member("602", "10002", 1) + "]}");
        // No main screen is built here; each test starts from the scanner.
        TestApp.login("13800000001");
    }

    /**
     * agreeJoin becomes the agree_join flag: with 0 a join takes effect at once, with 1 it is
     * filed as a request, as the two tests show.
     */
    private static String group(String gid, String name, int agreeJoin) {
        return "{\"gid\":\"" + gid + "\",\"groupname\":\"" + name + "\",\"avatar\":\"\",\"notice\":\"\",\"add_friend\":\"on\",\"forbid_talk\":0,\"agree_join\":" + agreeJoin + "}";
    }

    private static String member(String gid, String uid, int role) {
        return "{\"gid\":\"" + gid + "\",\"uid\":\"" + uid + "\",\"role\":" + role
                + ",\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1}";
    }

    /** The scanner hands the decoded text on; the group card opens with the group's name and member count. */
    private ScanGroupDetailsActivity scan(String text, String card) {
        // The scanner is only created, which is enough for dispatchResultText to start the next
        // screen.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class).create().get();
        scanner.dispatchResultText(new Result(text, null, null, null));
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScanGroupDetailsActivity.class.getName(), next.getComponent().getClassName());
        ScanGroupDetailsActivity details = Robolectric.buildActivity(ScanGroupDetailsActivity.class, next).setup().get();
        TextView name = details.findViewById(R.id.group_name);
        // The card's name view shows the group name with its member count, so the wait also proves
        // the group reply arrived.
        Screens.waitFor(() -> card.equals(name.getText().toString()));
        return details;
    }

    private static boolean isMember(String gid, String uid) {
        for (Object m : StubServer.table("members"))
            if (gid.equals(((JSONObject) m).getString("gid")) && uid.equals(((JSONObject) m).getString("uid"))) return true;
        return false;
    }

    @Test
    public void joiningAnOpenGroupAddsMeAndNotesItLocally() {
        // 601 has two members, 10002 and 10003, before the join.
        ScanGroupDetailsActivity details = scan("group:601", "Runners(2)");
        details.findViewById(R.id.group_submit_btn).performClick();
        Screens.waitFor(details::isFinishing);
        assertEquals("加群成功", Screens.toastText());
        assertTrue(isMember("601", "10001"));
        // The local database gets a join message under the key group601 naming the new member;
        // get(0) is taken as that message.
        assertEquals("Alice加入群聊", DbDao.Companion.getOrCreate(details).queryMessages("group601", null, null, 20).get(0).getContent());
    }

    @Test
    public void aGroupThatAsksForApprovalGetsARequestAndAnAlreadyMemberIsTold() {
        ScanGroupDetailsActivity details = scan("group:602", "Chess(1)");
        details.findViewById(R.id.group_submit_btn).performClick();
        // For 602 the join is filed as a request: the card stays open and no membership row is
        // added.
        Screens.waitFor(() -> "已提交申请，等待审核".equals(Screens.toastText()));
        assertFalse(details.isFinishing());
        assertFalse(isMember("602", "10001"));
        JSONArray applies = StubServer.table("group_applies");
        // Exactly one request exists, from 10001.
        assertEquals(1, applies.size());
        assertEquals("10001", applies.getJSONObject(0).getString("uid"));

        // Adds 10001 to 601 directly, which raises the count on the card to 3.
        StubServer.call("POST", "_admin/load", "{\"members\":[" + member("601", "10001", 0) + "]}");
        // A text with another prefix before group:601 still opens the card of group 601.
        ScanGroupDetailsActivity again = scan("x:group:601", "Runners(3)");
        again.findViewById(R.id.group_submit_btn).performClick();
        // Already a member, the user is told so by toast and the card stays open.
        Screens.waitFor(() -> "你已在该群中".equals(Screens.toastText()));
        assertFalse(again.isFinishing());
    }
}
