/*
 * Covers sending a friend request and the two friend searches. The global search on
 * NewFriendsActivity finds any user and opens a profile by uid; the profile leads to
 * RequestNewFriendActivity, whose send stores a row in the stub server's friend_requests table and
 * closes the screen. The contacts search on SearchFriendActivity lists friends only. An extra user
 * 10004, Cora, is seeded before signing in as 10001 so a non-friend can be found.
 */
package com.ixnelin.moment.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.chat.newFriends.NewFriendsActivity;
import com.ixnelin.moment.widget.MultipleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** "+" → add friend: search on NewFriendsActivity, open the hit's profile, write the request on RequestNewFriendActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddFriendTest {
    @Before
    public void signIn() {
        TestApp.start();
        StubServer.call("POST", "_admin/load", "{\"users\":[{\"uid\":\"10004\",\"username\":\"cora\",\"phone\":\"13800000004\",\"password\":\"123456\",\"nickname\":\"Cora\",\"avatar\":\"\",\"sign\":\"\",\"role\":0}]}");
        TestApp.login("13800000001");
    }

    @Test
    public void searchOpenProfileAndSendRequest() {
        NewFriendsActivity search = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etContent)).setText("Co");
        RecyclerView rv = search.findViewById(R.id.rvSearchResult);
        // "Co" matches both Coco and Cora, so both rows must show before one is tapped.
        Screens.waitFor(() -> Screens.text(rv).contains("Coco") && Screens.text(rv).contains("Cora"));

        // Position 1 is Cora's row, as the uid 10004 in the Intent confirms.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("10004", open.getStringExtra("uid"));
        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class, open).setup().get();
        Screens.waitFor(() -> "Cora".contentEquals(((TextView) profile.findViewById(R.id.tvName)).getText()));
        // The add-friend button shows because 10004 is not yet a friend of the signed-in user.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvAddFriend).getVisibility());

        profile.findViewById(R.id.tvAddFriend).performClick();
        Intent write = shadowOf(profile).getNextStartedActivity();
        assertEquals(RequestNewFriendActivity.class.getName(), write.getComponent().getClassName());
        Activity request = Robolectric.buildActivity(RequestNewFriendActivity.class, write).setup().get();
        ((EditText) request.findViewById(R.id.etContent)).setText("I'm Alice");
        request.findViewById(R.id.tvAddContacts).performClick();
        // Sending closes the request screen once the server accepts it.
        Screens.waitFor(request::isFinishing);

        assertEquals("好友请求发送成功", Screens.toastText());
        // Only one request exists, so index 0 is the one just sent, with the typed text stored as
        // msg.
        JSONObject sent = StubServer.table("friend_requests").getJSONObject(0);
        assertEquals("10001", sent.getString("from"));
        assertEquals("10004", sent.getString("to"));
        assertEquals("I'm Alice", sent.getString("msg"));
    }

    @Test
    public void requestToAFriendShowsTheServerMessageAndStays() {
        // 10002 is already a friend, so the server refuses the request; its reply text is shown,
        // the screen stays open and nothing is stored.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), RequestNewFriendActivity.class).putExtra("uid", "10002");
        Activity request = Robolectric.buildActivity(RequestNewFriendActivity.class, write).setup().get();
        request.findViewById(R.id.tvAddContacts).performClick();
        Screens.waitFor(() -> Screens.toastText() != null);
        assertEquals("你们已经是好友了", Screens.toastText());
        assertFalse(request.isFinishing());
        assertTrue(StubServer.table("friend_requests").isEmpty());
    }

    @Test
    public void searchWithNoHitShowsTheEmptyState() {
        NewFriendsActivity search = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etContent)).setText("nobody");
        MultipleLayout results = search.findViewById(R.id.mTransLayout);
        // An unmatched query switches the result layout to its empty state, whose tips repeat the
        // query.
        Screens.waitFor(() -> results.getState() == MultipleLayout.ViewState.Empty);
        assertTrue(Screens.text(search.findViewById(R.id.tvSearchTips)).contains("nobody"));
    }

    @Test
    public void contactsSearchFindsOnlyFriends() {
        // Makes 10003 a friend in both directions; 10002 is one already, as the test above relies
        // on.
        StubServer.call("POST", "_admin/load", "{\"friends\":[{\"uid\":\"10001\",\"fid\":\"10003\",\"remark\":\"\"},{\"uid\":\"10003\",\"fid\":\"10001\",\"remark\":\"\"}]}");
        Activity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("o");
        RecyclerView rv = search.findViewById(R.id.rvList);
        // "o" matches Bob, Coco and Cora, but only the friends are listed.
        Screens.waitFor(() -> Screens.text(rv).contains("Bob") && Screens.text(rv).contains("Coco"));
        assertFalse(Screens.text(rv).contains("Cora"));

        ((EditText) search.findViewById(R.id.etSearch)).setText("Cora");
        MultipleLayout results = search.findViewById(R.id.transLayout);
        // Searching a non-friend by full name gives the empty state, which shows the query.
        Screens.waitFor(() -> results.getState() == MultipleLayout.ViewState.Empty);
        assertTrue(Screens.text(results).contains("Cora"));
    }
}
