/*
 * Drives the group screens end to end under Robolectric against a seeded stub server, then checks
 * both what the views show and what the server's tables hold afterwards. Every test starts from
 * the same seed of groups 501 and 502 and signs in as uid 10001, so that user's role decides which
 * actions succeed: owner of 501, plain member of 502. Screens are reached either through the real
 * navigation in openDetails, where each started Intent is checked and then built, or directly by
 * gid through open. Changes are awaited on the stored row before views are checked, since replies
 * arrive asynchronously.
 */
package com.ixnelin.moment.module.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;
import com.ixnelin.moment.module.chat.TeamChatActivity;
import com.ixnelin.moment.module.contact.GroupManagerActivity;
import com.ixnelin.moment.widget.ViewMoreGroupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Contacts tab → my groups → group chat → details: what the owner and a member may change, leave and dissolve. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the plain layouts stack every view: a tall screen shows whole lists
public class GroupDetailsTest {
    /**
     * Kept so openDetails can start its navigation from the chat tab of the main screen built in
     * startApp.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        TestApp.start();
        // 501 is Alice's group (Bob a member, Coco an admin), 502 is Bob's (Alice a member).
        StubServer.call("POST", "_admin/load", "{\"groups\":[" + group("501", "Hikers") + "," + group("502", "Readers") + "],\"members\":["
                + member("501", "10001", 1) + "," + member("501", "10002", 0) + "," + member("501", "10003", 2) + ","
                + member("502", "10002", 1) + "," + member("502", "10001", 0) + "]}");
        // The main screen is built before signing in; afterwards each test either navigates from
        // it or opens a screen by Intent.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.login("13800000001");
    }

    /**
     * Seed row for one group with an empty avatar and notice and with forbid_talk and agree_join
     * at 0, so a test that mutes everyone or posts a notice sees the stored value move from its
     * default.
     */
    private static String group(String gid, String name) {
        return "{\"gid\":\"" + gid + "\",\"groupname\":\"" + name + "\",\"avatar\":\"\",\"notice\":\"\",\"add_friend\":\"on\",\"forbid_talk\":0,\"agree_join\":0}";
    }

    /**
     * Seed row for one membership; role 1 is the owner, 2 an admin and 0 a plain member, as the
     * seed comment and the transfer test's checks show, and is_top starts at 0 so pinning can be
     * seen to change it.
     */
    private static String member(String gid, String uid, int role) {
        return "{\"gid\":\"" + gid + "\",\"uid\":\"" + uid + "\",\"role\":" + role
                + ",\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1}";
    }

    /**
     * Asserts that the last Intent the given activity started targets the expected class, then
     * builds that activity from the same Intent so its extras, such as the gid, reach it; if
     * nothing was started the Intent is null and the call fails with a NullPointerException.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens a group's details by its gid, once the group's reply, with this many members, has landed (a late one would reset the switches). */
    public static GroupDetailsActivity open(String gid, int members) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class).putExtra("gid", gid);
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        // The title reads 详细资料 followed by the member count, so waiting for the exact count, 3 for
        // group 501, is how the caller knows the group reply has been applied.
        Screens.waitFor(() -> ("详细资料(" + members + ")").equals(((TextView) details.findViewById(R.id.tv_details)).getText().toString()));
        return details;
    }

    /** My groups lists both; a row opens its chat, whose details button opens the details. */
    private GroupDetailsActivity openDetails(int row, String title) {
        main.showFragment(TypeFragment.Chat);
        Screens.waitFor(() -> main.findViewById(R.id.mFrag_contact_ivMineGroup) != null);
        main.findViewById(R.id.mFrag_contact_ivMineGroup).performClick();
        GroupManagerActivity mine = follow(main, GroupManagerActivity.class);
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        // Two rows, one for each seeded group the user belongs to; the title repeats that count as
        // 我的群聊(2).
        CreateGroupChatTest.settle(() -> list.getChildCount() == 2);
        assertEquals("我的群聊(2)", ((TextView) mine.findViewById(R.id.tvTitle)).getText().toString());
        String shown = Screens.text(list);
        assertTrue(shown, shown.contains("Hikers") && shown.contains("Readers"));
        // Row 0 is Hikers and row 1 Readers in the tests below, and the chat title is the group
        // name with its member count, as in Hikers(3).
        list.getChildAt(row).performClick();
        TeamChatActivity chat = follow(mine, TeamChatActivity.class);
        Screens.waitFor(() -> ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString().equals(title));
        chat.findViewById(R.id.ivDetails).performClick();
        GroupDetailsActivity details = follow(chat, GroupDetailsActivity.class);
        // Either count is accepted because this helper serves both groups: 501 has three members
        // and 502 two.
        Screens.waitFor(() -> "详细资料(3)".equals(((TextView) details.findViewById(R.id.tv_details)).getText().toString())
                || "详细资料(2)".equals(((TextView) details.findViewById(R.id.tv_details)).getText().toString()));
        return details;
    }

    /**
     * Scans the stub server's groups table on each call so it reflects the latest write; returns
     * null once the group is gone.
     */
    private static JSONObject storedGroup(String gid) {
        for (Object g : StubServer.table("groups")) if (gid.equals(((JSONObject) g).getString("gid"))) return (JSONObject) g;
        return null;
    }

    @Test
    public void ownerRenamesMutesAllAndDissolves() {
        GroupDetailsActivity details = openDetails(0, "Hikers(3)");
        // As owner of 501 the quit button offers to dissolve the group; a member sees 退出群 instead,
        // as the next test checks.
        assertEquals("解散群", ((TextView) details.findViewById(R.id.tv_quit)).getText().toString());

        details.findViewById(R.id.vvv_group_nickname).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etContent)).setText("Climbers");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // Waiting on the stored name proves the rename went through the server before the view is
        // checked.
        Screens.waitFor(() -> "Climbers".equals(storedGroup("501").getString("groupname")));
        assertEquals("Climbers", ((ViewMoreGroupView) details.findViewById(R.id.vvv_group_nickname)).getText());

        details.findViewById(R.id.ttt_notice_all).performClick();
        // Mute-all flips the group's forbid_talk from the seeded 0 to 1.
        Screens.waitFor(() -> storedGroup("501").getIntValue("forbid_talk") == 1);

        // 聊天置顶 is saved on the server, and the switch follows its reply.
        details.findViewById(R.id.ttt_top_chat).performClick();
        Screens.waitFor(() -> details.findViewById(R.id.ttt_top_chat).isSelected());
        // Only the row for uid 10001 in group 501 is checked; other rows keep their seeded is_top.
        for (Object m : StubServer.table("members"))
            if ("501".equals(((JSONObject) m).getString("gid")) && "10001".equals(((JSONObject) m).getString("uid"))) assertEquals(1, ((JSONObject) m).getIntValue("is_top"));

        details.findViewById(R.id.tv_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Screens.waitFor(details::isFinishing);
        assertNull(storedGroup("501"));
        // The seed holds five memberships; dissolving 501 drops its three, leaving the two of
        // group 502.
        assertEquals(2, StubServer.table("members").size());
    }

    @Test
    public void aMemberMayNotRenameButMayLeave() {
        // Row 1 is Readers, owned by 10002, where the signed-in user is only a member.
        GroupDetailsActivity details = openDetails(1, "Readers(2)");
        assertEquals("退出群", ((TextView) details.findViewById(R.id.tv_quit)).getText().toString());
        details.findViewById(R.id.vvv_group_nickname).performClick();
        // A member's tap on the name row only shows this toast; no edit dialog is expected.
        assertEquals("只有群主能修改群名称", Screens.toastText());

        details.findViewById(R.id.tv_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Screens.waitFor(details::isFinishing);
        // Leaving keeps the group itself and its name; only the user's own membership row in 502
        // must be gone, as the loop checks.
        assertEquals("Readers", storedGroup("502").getString("groupname"));
        for (Object m : StubServer.table("members"))
            assertTrue(!("502".equals(((JSONObject) m).getString("gid")) && "10001".equals(((JSONObject) m).getString("uid"))));
    }

    /** 转让群主: the question names the member tapped, and 确定 makes that member the owner. */
    @Test
    public void ownerHandsTheGroupToAMember() {
        // Opened straight by gid, as owner of 501 with its three members.
        GroupDetailsActivity details = open("501", 3);
        details.findViewById(R.id.vvv_manager_transfer).performClick();
        GroupTransferActivity transfer = follow(details, GroupTransferActivity.class);
        RecyclerView list = transfer.findViewById(R.id.recyclerView);
        // The owner is left out of the candidates, so three members leave two.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2); // the admin Coco, then Bob
        // A laid-out list is needed because findViewHolderForAdapterPosition returns null for a
        // position without a bound view.
        Screens.layout(list, 1080, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("确定将群主转让给Bob？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Screens.waitFor(transfer::isFinishing);
        // After the handover 10002 must hold role 1 and the former owner 10001 role 0; the admin
        // 10003 is skipped, so its role is not checked.
        for (Object o : StubServer.table("members")) {
            JSONObject m = (JSONObject) o;
            if ("501".equals(m.getString("gid")) && !"10003".equals(m.getString("uid"))) assertEquals("10002".equals(m.getString("uid")) ? 1 : 0, m.getIntValue("role"));
        }
    }

    @Test
    public void ownerPostsAnAnnouncementThatMembersSee() {
        GroupDetailsActivity details = openDetails(0, "Hikers(3)");
        details.findViewById(R.id.vvv_group_notice).performClick();
        GroupAnnounceActivity announce = follow(details, GroupAnnounceActivity.class);
        ((EditText) announce.findViewById(R.id.etContent)).setText("Meet at eight");
        announce.findViewById(R.id.ivConfirm).performClick();
        Screens.waitFor(announce::isFinishing);

        assertEquals("Meet at eight", storedGroup("501").getString("notice"));
        // The newest row of the stub server's messages table is the notice broadcast, of type
        // group_notice and sent to gid 501.
        JSONObject m = StubServer.table("messages").getJSONObject(StubServer.table("messages").size() - 1);
        assertEquals("group_notice", m.getString("content_type"));
        assertEquals("501", m.getString("to"));
        // The same message, looked up by its mid in the local database, is filed under the
        // conversation key group501 with the notice as its content.
        com.ixnelin.moment.entity.msg.MsgBean local = com.ixnelin.moment.db.DbDao.Companion.getOrCreate(details).getMessageByMid(m.getString("mid"));
        assertEquals("group501", local.getKey());
        assertEquals("Meet at eight", local.getContent());
    }

    /** A friend's profile → groups in common: those of my groups that hold the friend, each opening its chat. */
    @Test
    public void aFriendsProfileListsTheGroupsInCommon() {
        // Group 503 holds only the signed-in user, so it is one of the user's groups without 10002
        // and must stay out of the common list.
        StubServer.call("POST", "_admin/load", "{\"groups\":[" + group("503", "Solo") + "],\"members\":[" + member("503", "10001", 1) + "]}");
        Intent profile = new Intent(main, com.ixnelin.moment.module.contact.UserDetailsActivity.class).putExtra("uid", "10002");
        Activity user = Robolectric.buildActivity(com.ixnelin.moment.module.contact.UserDetailsActivity.class, profile).setup().get();
        user.findViewById(R.id.itemCommonGroup).performClick();
        com.ixnelin.moment.module.contact.commonGroup.CommonGroupAct common = follow(user, com.ixnelin.moment.module.contact.commonGroup.CommonGroupAct.class);
        RecyclerView list = common.findViewById(R.id.recyclerView);
        CreateGroupChatTest.settle(() -> list.getChildCount() == 2);
        // Two groups in common: 501 and 502 both hold 10002, while 503 does not.
        assertEquals("共同群聊(2)", ((TextView) common.findViewById(R.id.tvTitle)).getText().toString());
        String shown = Screens.text(list);
        assertTrue(shown, shown.contains("Hikers") && shown.contains("Readers") && !shown.contains("Solo"));
        // Only the target class of the started Intent is checked; the chat itself is not built.
        list.getChildAt(0).performClick();
        Intent chat = shadowOf(common).getNextStartedActivity();
        assertEquals(TeamChatActivity.class.getName(), chat.getComponent().getClassName());
    }
}
