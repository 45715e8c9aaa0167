/*
 * Checks the owner's long-press menu in a group's member list, driving each action and waiting for
 * the stub server's members table to change before looking at the list. The seed gives group 601
 * one owner, 10001, who signs in, and two plain members. The menu helper compares the latest
 * dialog before and after each long press, so successive menus on the same screen are told apart,
 * and rows are found by a line of their text ending in the member's name.
 */
package com.ixnelin.moment.module.chat.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Group details → all members: the owner's long-press menu on a member sets an admin, mutes and removes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupMembersTest {
    @Before
    public void startApp() {
        TestApp.start();
        // 601 is Alice's group; Bob and Coco plain members.
        StubServer.call("POST", "_admin/load", "{\"groups\":[{\"gid\":\"601\",\"groupname\":\"Runners\",\"avatar\":\"\",\"notice\":\"\",\"add_friend\":\"on\",\"forbid_talk\":0,\"agree_join\":0}],\"members\":["
                + member("10001", 1) + "," + member("10002", 0) + "," + member("10003", 0) + "]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.login("13800000001");
    }

    /**
     * Every row belongs to group 601; role 1 marks the owner and 0 a plain member.
     */
    private static String member(String uid, int role) {
        return "{\"gid\":\"601\",\"uid\":\"" + uid + "\",\"role\":" + role
                + ",\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1}";
    }

    /**
     * Looks up by uid only, which is enough because the seed holds a single group; returns null
     * after a member is removed.
     */
    private static JSONObject stored(String uid) {
        for (Object m : StubServer.table("members")) if (uid.equals(((JSONObject) m).getString("uid"))) return (JSONObject) m;
        return null;
    }

    /**
     * Matches the name followed by a line break in the row's text, so the name must end a line;
     * throws with the whole list's text when no row matches, showing what was on screen.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (Screens.text(list.getChildAt(i)).contains(name + "\n")) return list.getChildAt(i);
        throw new AssertionError(Screens.text(list));
    }

    /** Long-presses the member's row and waits for the menu, whose shown items are returned. */
    private static Dialog menu(RecyclerView list, String name) {
        // The dialog shown before the long press is kept so the wait below passes only for a newly
        // shown one, not a menu left from an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, name).performLongClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ownerSetsAnAdminMutesAndRemoves() {
        GroupDetailsActivity details = GroupDetailsTest.open("601", 3);
        details.findViewById(R.id.tv_all_users).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        GroupAllUserActivity all = Robolectric.buildActivity(GroupAllUserActivity.class, next).setup().get();
        RecyclerView list = all.findViewById(R.id.rvMembers);
        CreateGroupChatTest.settle(() -> list.getChildCount() == 3);

        Dialog d = menu(list, "Bob");
        // For a plain, unmuted member the menu offers set admin, mute and remove, and hides the
        // items that undo them.
        assertTrue(shown(d, R.id.tvSetAdmin) && shown(d, R.id.tvForbidden) && shown(d, R.id.tvPutUser));
        assertTrue(!shown(d, R.id.tvDeleteAdmin) && !shown(d, R.id.tvCancelForbidden));
        d.findViewById(R.id.tvSetAdmin).performClick();
        // Role 2 marks an admin; the list then labels Bob's row 管理员.
        Screens.waitFor(() -> stored("10002").getIntValue("role") == 2);
        CreateGroupChatTest.settle(() -> Screens.text(row(list, "Bob")).contains("管理员"));

        menu(list, "Coco").findViewById(R.id.tvForbidden).performClick();
        Screens.waitFor(() -> "该用户已被禁言成功".equals(Screens.toastText()));
        // forbid_until is compared with the current time in seconds, so the mute must run into the
        // future.
        assertTrue(stored("10003").getLongValue("forbid_until") > System.currentTimeMillis() / 1000);

        menu(list, "Coco").findViewById(R.id.tvPutUser).performClick();
        // Removing asks again, and tvSure confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        Screens.waitFor(() -> stored("10003") == null);
        CreateGroupChatTest.settle(() -> list.getChildCount() == 2);
        assertTrue(!Screens.text(list).contains("Coco"));

        // Clearing a search brings back the members left, not the removed one.
        EditText search = all.findViewById(R.id.etContent);
        // Typing and then clearing the query refills the list, which must hold only the two
        // members left.
        search.setText("B");
        search.setText("");
        CreateGroupChatTest.settle(() -> list.getChildCount() == 2);
        assertTrue(!Screens.text(list).contains("Coco"));
    }
}
