/*
 * Opens match 5003's MatchActivity as the logged-in user and taps its sixth tab, the chat tab with
 * anchor Coco. Because Coco is not yet a friend, an InputNameDialog asks for a greeting instead of
 * opening the chat. A blank greeting keeps the dialog open, while a padded one is trimmed and
 * stored by StubServer as a friend request. The pager stays off the chat tab, and a success toast
 * follows.
 */
package com.ixnelin.moment.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.match.MatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.InputNameDialog;

/** The chat tab of a match page with Coco's stream: Coco is no friend yet, so it asks for a greeting and sends it as a friend request. */
@RunWith(RobolectricTestRunner.class)
public class LiveFriendApplyTest {
    @Before
    public void startApp() {
        TestApp.start();
        // The request's "from" is asserted to be 10001, which ties this login to that uid.
        TestApp.login("13800000001");
    }

    @Test
    public void theChatTabAsksForAGreetingAndSendsTheRequestToTheAnchor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchActivity.class).putExtra("type", "1").putExtra("id", "5003");
        MatchActivity page = Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
        ViewPager pages = page.findViewById(R.id.viewPager);
        // The six pages exist only once the match data has loaded; before that, tab index 5 may
        // not be there.
        Screens.waitFor(() -> ((TextView) page.findViewById(R.id.tvHomeName)).length() > 0 && pages.getAdapter().getCount() == 6);

        // The tab strip's first child is the container of the tab views, so child 5 is the sixth
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(5).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof InputNameDialog && ask.isShowing());
        ((EditText) ask.findViewById(R.id.etContent)).setText("   ");
        // A whitespace-only greeting is rejected, so the dialog must still be showing.
        ask.findViewById(R.id.tvConfirm).performClick();
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.etContent)).setText(" 我是Alice ");
        // The padded greeting is accepted; the stored message is asserted without the surrounding
        // spaces.
        ask.findViewById(R.id.tvConfirm).performClick();
        assertFalse(ask.isShowing());
        // The pager must not switch to the chat tab, since the anchor is not a friend yet.
        assertTrue(pages.getCurrentItem() != 5);

        // The request is sent asynchronously, so the test waits for the server row before reading
        // it.
        Screens.waitFor(() -> StubServer.table("friend_requests").size() == 1);
        JSONObject request = StubServer.table("friend_requests").getJSONObject(0);
        assertEquals("10001", request.getString("from"));
        assertEquals("10003", request.getString("to"));
        assertEquals("我是Alice", request.getString("msg"));
        Screens.waitFor(() -> "好友请求发送成功".equals(Screens.toastText()));
    }
}
