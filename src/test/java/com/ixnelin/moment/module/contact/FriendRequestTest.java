/*
 * Covers the friend-request list and the profile opened from one of its rows. openRequests loads a
 * user 10004 and two pending requests to 10001, logs in, opens the list and waits until both
 * messages are shown. openRow clicks a row, turns the started intent into a profile and waits for
 * its name. The tests then agree to one request and refuse the other, checking the toast, the
 * request's operation field, the friends table and the refreshed screens.
 */
package com.ixnelin.moment.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.chat.P2PActivity;
import com.ixnelin.moment.module.chat.P2PChatTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "new friends" row → NewNotifyActivity: requests listed; a row's profile agrees or refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FriendRequestTest {
    private NewNotifyActivity notices;
    private RecyclerView rv;

    @Before
    public void openRequests() {
        TestApp.start();
        // Request 502 from 10004 is 100 seconds later than 501 from 10003; the agree test expects
        // Dan, who sent the later one, above Coco.
        StubServer.call("POST", "_admin/load", "{\"users\":[{\"uid\":\"10004\",\"username\":\"dan\",\"phone\":\"13800000004\",\"password\":\"123456\",\"nickname\":\"Dan\",\"avatar\":\"\",\"sign\":\"\",\"role\":0}],"
                + "\"friend_requests\":[{\"nid\":\"501\",\"from\":\"10003\",\"to\":\"10001\",\"msg\":\"hi from Coco\",\"timestamp\":1797000000},"
                + "{\"nid\":\"502\",\"from\":\"10004\",\"to\":\"10001\",\"msg\":\"hi from Dan\",\"timestamp\":1797000100}]}");
        TestApp.login("13800000001");
        notices = Robolectric.buildActivity(NewNotifyActivity.class).setup().get();
        rv = notices.findViewById(R.id.recycler);
        Screens.waitFor(() -> Screens.text(rv).contains("hi from Coco") && Screens.text(rv).contains("hi from Dan"));
        Screens.record("new_friends", rv.getRootView());
    }

    /**
     * Clicks every child row whose text contains the name, then takes the next started intent. If
     * no row matched, the assertNotNull fails. The profile is then built from that exact intent,
     * so it gets whatever extras the list put in it.
     */
    private UserDetailsActivity openRow(String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Screens.text(rv.getChildAt(i)).contains(name)) rv.getChildAt(i).performClick();
        }
        Intent open = shadowOf(notices).getNextStartedActivity();
        assertNotNull(open);
        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class, open).setup().get();
        Screens.waitFor(() -> name.contentEquals(((TextView) profile.findViewById(R.id.tvName)).getText()));
        return profile;
    }

    /**
     * Scans the stub table for the given nid and returns null when no row matches.
     */
    private static JSONObject request(String nid) {
        for (Object o : StubServer.table("friend_requests")) if (nid.equals(((JSONObject) o).getString("nid"))) return (JSONObject) o;
        return null;
    }

    @Test
    public void agreeMakesFriendsAndOpensTheChat() {
        String shown = Screens.text(rv);
        // The whole shown text is the failure message, so a wrong order prints the list as it was.
        assertTrue(shown, shown.indexOf("Dan") < shown.indexOf("Coco"));
        // The contacts page of a MainActivity is opened before agreeing so that the test can watch
        // this already-visible list reload at the end.
        RecyclerView contacts = ContactListTest.contactsPage(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.mRV);
        Screens.waitFor(() -> Screens.text(contacts).contains("Bob"));
        P2PChatTest.waitAliceOnline();
        UserDetailsActivity profile = openRow("Coco");
        // On a pending request's profile the send button reads 同意 and the voice-call button 拒绝
        // (see the refuse test), so these ids carry the agree and refuse actions.
        assertEquals("同意", ((TextView) profile.findViewById(R.id.tvSendMsg)).getText().toString());
        profile.findViewById(R.id.tvSendMsg).performClick();
        Screens.waitFor(profile::isFinishing);

        assertEquals("已同意", Screens.toastText());
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(P2PActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10003", chat.getStringExtra("uid"));
        // Agreeing stores "agree" in the request row's operation field and leaves the row in
        // place.
        assertEquals("agree", request("501").getString("operation"));
        boolean friends = false;
        for (Object f : StubServer.table("friends")) {
            JSONObject row = (JSONObject) f;
            // The OR builds a flag over every row: it becomes true if any row links owner 10001 to
            // 10003.
            friends |= "10001".equals(row.getString("uid")) && "10003".equals(row.getString("fid"));
        }
        assertTrue(friends);
        // the open contacts list reloads on the server's addFriend
        Screens.waitFor(() -> Screens.text(contacts).contains("Coco"));
    }

    @Test
    public void refuseMarksTheRequestAndTheRow() {
        UserDetailsActivity profile = openRow("Dan");
        assertEquals("拒绝", ((TextView) profile.findViewById(R.id.tvVoiceCall)).getText().toString());
        profile.findViewById(R.id.tvVoiceCall).performClick();
        // The refusal leaves the profile open, so the test waits for the toast instead of for
        // finishing.
        Screens.waitFor(() -> "已拒绝".equals(Screens.toastText()));

        assertEquals("refuse", request("502").getString("operation"));
        Screens.waitFor(() -> Screens.text(rv).contains("已拒绝"));
        // Expects exactly two friend rows after refusing, so no friendship with 10004 was written.
        assertEquals(2, StubServer.table("friends").size());
    }
}
