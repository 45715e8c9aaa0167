/*
 * Exercises tags on three screens against a stub server loaded with tags 601 (members 10002 and
 * 10003) and 602 (member 10002), plus a two-way friendship between 10001 and 10003. The first test
 * creates a tag, deletes one in manage mode, opens a tag's members, checks which friends can be
 * added and removes a member in edit mode. The second checks deleting with nothing selected. The
 * third picks an extra tag for friend 10003 on FriendTagAct. row waits for the RecyclerView to
 * settle before searching its children, and tag reads a tag row back from the stub table by title.
 */
package com.ixnelin.moment.module.contact.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.contact.UserDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Tags: the list on TagActivity (create, delete), a tag's members on TagDetailAct, a friend's tags on FriendTagAct. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TagsTest {
    @Before
    public void signIn() {
        TestApp.start();
        StubServer.call("POST", "_admin/load", "{\"friends\":[{\"uid\":\"10001\",\"fid\":\"10003\",\"remark\":\"\"},{\"uid\":\"10003\",\"fid\":\"10001\",\"remark\":\"\"}],"
                + "\"tags\":[{\"id\":\"601\",\"uid\":\"10001\",\"title\":\"球友\",\"users\":\"10002,10003\"},{\"id\":\"602\",\"uid\":\"10001\",\"title\":\"家人\",\"users\":\"10002\"}]}");
        TestApp.login("13800000001");
    }

    /**
     * Returns the first stub tag row with the given title, or null; the delete test uses the null
     * to prove 家人 is gone.
     */
    private static JSONObject tag(String title) {
        for (Object o : StubServer.table("tags")) if (title.equals(((JSONObject) o).getString("title"))) return (JSONObject) o;
        return null;
    }

    @Test
    public void listCreateDeleteAndOpenATag() {
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        RecyclerView rv = tags.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> Screens.text(rv).contains("球友") && Screens.text(rv).contains("家人"));
        Screens.record("tags", rv.getRootView());

        tags.findViewById(R.id.tvCreateTag).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etContent)).setText("同事");
        name.findViewById(R.id.tvConfirm).performClick();
        Screens.waitFor(() -> Screens.text(rv).contains("同事"));
        // A freshly created tag is stored with an empty users string, not a missing field.
        assertEquals("", tag("同事").getString("users"));

        // In manage mode a row click selects the row for deletion instead of opening it.
        tags.findViewById(R.id.tvManage).performClick();
        clickRow(rv, "家人");
        tags.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Screens.waitFor(() -> !Screens.text(rv).contains("家人"));
        assertEquals(null, tag("家人"));
        // There were three tags after the create; one deletion leaves 2.
        assertEquals(2, StubServer.table("tags").size());

        // Leaving manage mode makes the next row click start TagDetailAct again.
        tags.findViewById(R.id.tvCancel).performClick();
        clickRow(rv, "球友");
        Intent open = shadowOf(tags).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(TagDetailAct.class, open).setup().get();
        RecyclerView members = detail.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> Screens.text(members).contains("Bob") && Screens.text(members).contains("Coco"));
        assertTrue(Screens.text(detail.findViewById(R.id.tvTitle)).contains("球友(2)"));

        // adding members: those already in the tag are listed but cannot be picked again
        detail.findViewById(R.id.tvAddMember).performClick();
        // Adding members reuses CreateTagActivity, built from the intent the detail screen
        // started.
        Activity add = Robolectric.buildActivity(CreateTagActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView friends = add.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> Screens.text(friends).contains("Bob"));
        assertFalse(row(friends, "Bob").isEnabled());

        // In edit mode clicking a member marks it; confirm then writes the tag without it, leaving
        // users as just 10002.
        detail.findViewById(R.id.tvEdit).performClick();
        clickRow(members, "Coco");
        detail.findViewById(R.id.tvConfirm).performClick();
        Screens.waitFor(() -> "10002".equals(tag("球友").getString("users")));
        Screens.waitFor(() -> !Screens.text(members).contains("Coco"));
    }

    @Test
    public void deleteWithNothingSelectedAsksForAChoice() {
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        RecyclerView rv = tags.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> Screens.text(rv).contains("球友"));
        tags.findViewById(R.id.tvManage).performClick();
        tags.findViewById(R.id.tvDelete).performClick();
        assertEquals("请选择要删除的标签", Screens.toastText());
        assertEquals(2, StubServer.table("tags").size());
    }

    @Test
    public void friendTagsPickedOnTheProfileAreBound() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("uid", "10003");
        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class, open).setup().get();
        Screens.waitFor(() -> Screens.text(profile.findViewById(R.id.itemTags)).contains("球友"));
        profile.findViewById(R.id.itemTags).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // The profile passes the ids of the friend's current tags comma-joined; 10003 is only in
        // 601 here.
        assertEquals("601", pick.getStringExtra("tags"));
        FriendTagAct friendTags = Robolectric.buildActivity(FriendTagAct.class, pick).setup().get();
        ViewGroup chips = friendTags.findViewById(R.id.clFlowTables);
        Screens.waitFor(() -> chips.getChildCount() == 3);
        // measured at a new width (one chip's), the chips wrap by that width: one to a line
        chips.measure(View.MeasureSpec.makeMeasureSpec(chips.getChildAt(0).getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Three chips stacked one per line give three times a chip's height, as long as the chips
        // are the same height and have no vertical gaps.
        assertEquals(3 * chips.getChildAt(0).getMeasuredHeight(), chips.getMeasuredHeight());
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            // Only the 家人 chip is clicked, adding it to the friend's existing selection of 601.
            if ("家人".contentEquals(((TextView) chip.findViewById(R.id.text_inf)).getText())) chip.performClick();
        }
        friendTags.findViewById(R.id.tv_save).performClick();
        Screens.waitFor(friendTags::isFinishing);

        // Saving appends 10003 to 602's users, "10002" becoming "10002,10003", and leaves 601 as
        // it was.
        assertEquals("10002,10003", tag("球友").getString("users"));
        assertEquals("10002,10003", tag("家人").getString("users"));
        Intent result = shadowOf(friendTags).getResultIntent();
        // The result reports the friend's tags after saving, in the order 601,602.
        assertEquals("601,602", result.getStringExtra("tags"));
    }

    private static void clickRow(RecyclerView rv, String text) {
        row(rv, text).performClick();
    }

    /**
     * It waits until no layout or adapter update is pending, so the children match the data. It
     * returns the first child whose text contains the given text, or fails with the list's whole
     * text so the message shows what was there.
     */
    private static View row(RecyclerView rv, String text) {
        Screens.waitFor(() -> !rv.isLayoutRequested() && !rv.hasPendingAdapterUpdates());
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Screens.text(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + Screens.text(rv));
    }
}
