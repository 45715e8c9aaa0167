/*
 * Exercises group creation from the main screen. Setup seeds a two-way friendship between 10001
 * and 10003, builds MainActivity and signs in 10001. openCreate opens the menu dialog and follows
 * its add-team entry into CreateGroupChatActivity. The tests then pick contacts, tap confirm and
 * check the server's groups and members tables, the group chat that opens, or the refusal toast.
 * settle is shared with the other chat tests and moves the main looper on while it waits.
 */
package com.ixnelin.moment.module.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;
import com.ixnelin.moment.module.chat.TeamChatActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Contacts tab "+" → create group: pick friends, confirm; the server holds the group and its group chat opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the plain layouts stack every view: a tall screen shows whole lists
public class CreateGroupChatTest {
    /**
     * Kept from setup so openCreate can switch fragments and find views on it.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        TestApp.start();
        // The friendship is stored in both directions, one row per side.
        StubServer.call("POST", "_admin/load", "{\"friends\":[{\"uid\":\"10001\",\"fid\":\"10003\",\"remark\":\"\",\"is_disturb\":0},"
                + "{\"uid\":\"10003\",\"fid\":\"10001\",\"remark\":\"\",\"is_disturb\":0}]}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.login("13800000001");
    }

    /** Waits for the condition, letting frames (layout passes) run as time goes by. */
    public static void settle(BooleanSupplier done) {
        Screens.waitFor(() -> {
            // Each check first moves the main looper on by 50 ms, so posted frames and delayed
            // work run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private CreateGroupChatActivity openCreate() {
        main.showFragment(TypeFragment.Chat);
        // The menu view is looked up across the whole activity, so this wait covers the fragment
        // being attached after the switch.
        Screens.waitFor(() -> main.findViewById(R.id.viewer_menu) != null);
        main.findViewById(R.id.viewer_menu).performClick();
        // The menu opens a dialog, and its add-team entry starts the create screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearAddTeam).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateGroupChatActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CreateGroupChatActivity.class, next).setup().get();
    }

    @Test
    public void pickingTwoFriendsCreatesTheGroupAndOpensItsChat() {
        CreateGroupChatActivity create = openCreate();
        RecyclerView contacts = create.findViewById(R.id.rvContacts);
        // Both contacts must be laid out as children, because the clicks below use child indexes 0
        // and 1.
        settle(() -> contacts.getAdapter().getItemCount() == 2 && contacts.getChildCount() == 2);
        String shown = Screens.text(contacts);
        assertTrue(shown, shown.contains("Bob") && shown.contains("Coco"));
        contacts.getChildAt(0).performClick();
        contacts.getChildAt(1).performClick();
        TextView confirm = create.findViewById(R.id.btnConfirm);
        // Confirm shows the picked count, ending in (2) after two picks.
        assertTrue(confirm.getText().toString(), confirm.getText().toString().endsWith("(2)"));
        confirm.performClick();
        Screens.waitFor(create::isFinishing);

        JSONArray groups = StubServer.table("groups");
        assertEquals(1, groups.size());
        String gid = groups.getJSONObject(0).getString("gid");
        // The server names the group from the members' names joined by 、, in the order Alice, Bob,
        // Coco.
        assertEquals("Alice、Bob、Coco", groups.getJSONObject(0).getString("groupname"));
        JSONArray members = StubServer.table("members");
        assertEquals(3, members.size());
        // Each of the 3 member rows carries the new gid.
        for (Object m : members) assertEquals(gid, ((JSONObject) m).getString("gid"));

        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(TeamChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("gid"));
        TeamChatActivity team = Robolectric.buildActivity(TeamChatActivity.class, chat).setup().get();
        // The chat title shows the generated name and the member count 3.
        Screens.waitFor(() -> ((TextView) team.findViewById(R.id.tvTitle)).getText().toString().equals("Alice、Bob、Coco(3)"));
    }

    @Test
    public void confirmingWithNobodyPickedIsRefused() {
        CreateGroupChatActivity create = openCreate();
        RecyclerView contacts = create.findViewById(R.id.rvContacts);
        // Only the item count is awaited, not layout, because nothing in the list is clicked.
        Screens.waitFor(() -> contacts.getAdapter().getItemCount() == 2);
        create.findViewById(R.id.btnConfirm).performClick();
        // With nobody picked, confirm shows a toast, keeps the screen open and creates no group on
        // the server.
        Screens.waitFor(() -> "请选择群成员".equals(Screens.toastText()));
        assertTrue(!create.isFinishing());
        assertEquals(0, StubServer.table("groups").size());
    }
}
