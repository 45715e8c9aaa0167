/*
 * Opens the contacts page of the main screen after seeding a mutual friendship between 10001 and
 * 10003 and signing in, then checks the letter-sorted friend list, its header rows and the plus
 * menu. Each tap is checked only through the Intent it starts, by target class and for a profile
 * by uid; none of the target screens is built. contactsPage is static and package-visible and
 * needs only a built main screen.
 */
package com.ixnelin.moment.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.chat.RecentContactFrag;
import com.ixnelin.moment.module.chat.newFriends.NewFriendsActivity;
import com.ixnelin.moment.module.contact.tags.TagActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util2.PrefsUtils;

/** The contacts page of the chat tab: friends by letter from get_friend_list, its header rows and the "+" menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ContactListTest {
    private MainActivity main;
    private View page;

    @Before
    public void openContacts() {
        TestApp.start();
        // Seeding and login both come before the main screen is built, so the page opens for a
        // signed-in user whose friends include 10003.
        StubServer.call("POST", "_admin/load", "{\"friends\":[{\"uid\":\"10001\",\"fid\":\"10003\",\"remark\":\"\"},{\"uid\":\"10003\",\"fid\":\"10001\",\"remark\":\"\"}]}");
        TestApp.login("13800000001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = contactsPage(main);
    }

    /** Taps the chat tab of the main screen, then its contacts page. */
    static View contactsPage(MainActivity main) {
        main.findViewById(R.id.tab_01).performClick();
        // The tab switch is not immediate, so the fragment and its view are awaited before the
        // contacts button inside it is tapped.
        Screens.waitFor(() -> main.getCurrentFragment() instanceof RecentContactFrag && main.getCurrentFragment().getView() != null);
        main.getCurrentFragment().requireView().findViewById(R.id.tvContacts).performClick();
        // The page is taken from the current fragment's view after the tap, so the contacts list
        // lives in that fragment rather than in a new screen.
        return main.getCurrentFragment().requireView();
    }

    @Test
    public void listsFriendsByLetterAndOpensTheirProfile() {
        RecyclerView rv = page.findViewById(R.id.mRV);
        Screens.waitFor(() -> Screens.text(rv).contains("Bob") && Screens.text(rv).contains("Coco"));
        String shown = Screens.text(rv);
        // Sorted by letter, so Bob is listed above Coco.
        assertTrue(shown, shown.indexOf("Bob") < shown.indexOf("Coco"));
        Screens.record("contacts", page);

        // Position 1 opens the profile of 10003, as the uid extra confirms.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10003", next.getStringExtra("uid"));
    }

    @Test
    public void headerRowsAndPlusMenuOpenTheirScreens() {
        // A pending count of 3 is stored under a key built from the user's uid; opening the
        // new-friends row must reset it to 0, and the default of -1 tells a reset apart from a
        // missing key.
        PrefsUtils.putInt(main, "applyFriendCount" + App.uid, 3);
        page.findViewById(R.id.friends_new).performClick();
        assertEquals(NewNotifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, PrefsUtils.getInt2(main, "applyFriendCount" + App.uid, -1));

        page.findViewById(R.id.tags).performClick();
        assertEquals(TagActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.viewer_menu).performClick();
        // The plus menu is a dialog, so it is read as the latest one shown.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.linearAddFriends).performClick();
        assertEquals(NewFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
