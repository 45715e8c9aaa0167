/*
 * Drives the profile of user 10002 as seen by the logged-in owner 10001, checking results both on
 * screen and in the stub server's tables. openBob runs before each test: it starts the app, loads
 * one extra tag, logs in, opens the profile and waits for the name to appear. The first test sets
 * a remark through a dialog, expects it in the friends row, the remark item and the title, then
 * checks the send button's chat intent. The second deletes through the more menu and a second
 * confirm dialog, then expects the screen to close and the friends table to be empty.
 */
package com.ixnelin.moment.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.chat.P2PActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A friend's profile (UserDetailsActivity, from a contacts row): remark, send message, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FriendProfileTest {
    private UserDetailsActivity profile;

    @Before
    public void openBob() {
        TestApp.start();
        // The tag is loaded before login and before the profile opens, so the profile's own
        // loading already sees tag 601 with 10002 as its only member; the first test checks its
        // title in the tags row.
        StubServer.call("POST", "_admin/load", "{\"tags\":[{\"id\":\"601\",\"uid\":\"10001\",\"title\":\"球友\",\"users\":\"10002\"}]}");
        TestApp.login("13800000001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("uid", "10002");
        profile = Robolectric.buildActivity(UserDetailsActivity.class, open).setup().get();
        // setup() alone does not wait for the asynchronous load, so the wait on the shown name
        // makes every test start from a filled profile; the remark test later relies on this same
        // tvName changing to the remark.
        Screens.waitFor(() -> "Bob".contentEquals(((TextView) profile.findViewById(R.id.tvName)).getText()));
    }

    @Test
    public void remarkRenamesTheFriendAndMessageOpensTheChat() {
        // The add-friend button is hidden because 10002 is already a friend of the logged-in user.
        assertEquals(View.GONE, profile.findViewById(R.id.tvAddFriend).getVisibility());
        assertTrue(Screens.text(profile.findViewById(R.id.itemTags)).contains("球友"));
        profile.findViewById(R.id.itemRemark).performClick();
        // getLatestDialog returns the dialog opened by the click just above, so the click has to
        // come first.
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.etContent)).setText("Bobby");
        remark.findViewById(R.id.tvConfirm).performClick();
        // The server row is checked first and the screen second, so a failure shows whether the
        // request or only the refresh is missing.
        Screens.waitFor(() -> "Bobby".equals(friendRow().getString("remark")));
        Screens.waitFor(() -> Screens.text(profile.findViewById(R.id.itemRemark)).contains("Bobby"));
        assertEquals("Bobby", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());

        profile.findViewById(R.id.tvSendMsg).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // started activity can be read only once.
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(P2PActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("uid"));
    }

    @Test
    public void deleteAfterTwoConfirmationsEndsTheFriendship() {
        profile.findViewById(R.id.ivMore).performClick();
        // In the more menu the tvInvite entry is the delete action; it opens the confirm dialog
        // that the next line picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvInvite).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tvSure).performClick();
        Screens.waitFor(profile::isFinishing);

        assertEquals("删除成功", Screens.toastText());
        assertTrue(StubServer.table("friends").isEmpty());
    }

    /**
     * Looks up the owner's row for friend 10002. It returns an empty object instead of null when
     * there is no such row, so the polling lambda in the remark test reads a null remark rather
     * than throwing.
     */
    private static JSONObject friendRow() {
        for (Object o : StubServer.table("friends")) {
            JSONObject f = (JSONObject) o;
            if ("10001".equals(f.getString("uid")) && "10002".equals(f.getString("fid"))) return f;
        }
        return new JSONObject();
    }
}
