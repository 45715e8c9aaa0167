/*
 * Checks the member's side of the group notice: for a user who is not the owner, tapping the
 * notice row shows the text in a dialog instead of opening an editor. Group 801 is seeded with
 * 10002 as owner (role 1) and a notice, and the signed-in 10001 as a plain member.
 */
package com.ixnelin.moment.module.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A member reads the notice the group's owner posted (the owner's editing is in GroupDetailsTest). */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {
    @Before
    public void startApp() {
        TestApp.start();
        // 801 is Bob's group with his notice; Alice a member.
        StubServer.call("POST", "_admin/load", "{\"groups\":[{\"gid\":\"801\",\"groupname\":\"Swimmers\",\"avatar\":\"\",\"notice\":\"Pool shut on Monday\",\"add_friend\":\"on\",\"forbid_talk\":0,\"agree_join\":0}],\"members\":["
                + "{\"gid\":\"801\",\"uid\":\"10002\",\"role\":1,\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1},"
                + "{\"gid\":\"801\",\"uid\":\"10001\",\"role\":0,\"user_remark\":\"\",\"is_disturb\":0,\"is_top\":0,\"forbid_until\":0,\"allow_add\":1}]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.login("13800000001");
    }

    @Test
    public void aMemberSeesTheNoticeButCannotEditIt() {
        // Two members, so the details title is awaited with a count of 2.
        GroupDetailsActivity details = GroupDetailsTest.open("801", 2);
        details.findViewById(R.id.vvv_group_notice).performClick();
        // No screen is started, which rules out the announcement editor that the owner gets.
        assertNull(shadowOf(details).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the stored notice text unchanged.
        assertEquals("Pool shut on Monday", ((TextView) dialog.findViewById(R.id.tvNoticeContent)).getText().toString());
    }
}
