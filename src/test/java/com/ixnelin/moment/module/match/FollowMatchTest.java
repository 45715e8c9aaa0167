/*
 * Tests following and unfollowing matches from the football list for a logged-in user. It checks
 * the stub server's follows table, the attention badge, the selected state of the follow icon and
 * the followed-matches page. The static helpers row and follows are also used by other match
 * tests.
 */
package com.ixnelin.moment.module.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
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

/** Following a match from the football list: the server keeps it, the followed page lists it, the badge counts it; unfollowing there drops it. */
@RunWith(RobolectricTestRunner.class)
public class FollowMatchTest {
    @Before
    public void startApp() {
        TestApp.start();
        StubServer.call("POST", "_admin/load", MatchTabTest.todayMatches());
        TestApp.login("13800000001");
    }

    /**
     * Lays the list out through MatchTabTest.rows first, so that rows are bound. It picks viewRv
     * on the football page and recyclerView on the others, and returns the attached child at that
     * index, or null if there are fewer children.
     */
    static View row(View page, int index) {
        MatchTabTest.rows(page);
        RecyclerView rv = page.findViewById(page instanceof com.ixnelin.moment.widget.match.MatchFootView ? R.id.viewRv : R.id.recyclerView);
        return rv.getChildAt(index);
    }

    /**
     * The table is read from the server again on each call, so the conditions passed to waitFor
     * see fresh state.
     */
    static JSONArray follows() {
        return StubServer.table("follows");
    }

    @Test
    public void followShowsInTheFollowedListAndBadge() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_05).performClick();
        ViewPager pager = main.findViewById(R.id.matchPager);
        View foot = MatchTabTest.pagerChild(pager, 0);
        // Only the two football matches are listed: 8101, which is live, and 8102, which is
        // upcoming. Basketball matches stay on their own page.
        Screens.waitFor(() -> MatchTabTest.rows(foot) == 2 && row(foot, 1) != null);
        // live first: 8101, then the upcoming 8102
        TextView badge = main.findViewById(R.id.attentionCount);
        row(foot, 0).findViewById(R.id.ivAttention).performClick();
        // The wait lasts until both the server has stored the follow and the badge has caught up.
        Screens.waitFor(() -> follows().size() == 1 && "1".contentEquals(badge.getText()));
        row(foot, 1).findViewById(R.id.ivAttention).performClick();
        Screens.waitFor(() -> follows().size() == 2 && "2".contentEquals(badge.getText()));
        // The stored follows carry uid 10001, the user logged in during setup.
        assertEquals("10001", follows().getJSONObject(0).getString("uid"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        Screens.waitFor(() -> row(foot, 0).findViewById(R.id.ivAttention).isSelected());

        // The collection tab shows pager page 2, the MatchCollectionView.
        main.findViewById(R.id.collectionTab).performClick();
        View followed = MatchTabTest.pagerChild(pager, 2);
        Screens.waitFor(() -> MatchTabTest.rows(followed) == 2 && row(followed, 1) != null);
        String text = Screens.text(followed);
        assertTrue(text, text.contains("曼联") && text.contains("纽卡"));

        row(followed, 0).findViewById(R.id.ivAttention).performClick();
        Screens.waitFor(() -> follows().size() == 1 && MatchTabTest.rows(followed) == 1);
        assertEquals("8102", follows().getJSONObject(0).getString("tournament_id"));
        // The badge drops back from 2 to 1 once the unfollow reaches the server.
        Screens.waitFor(() -> "1".contentEquals(badge.getText()));
    }
}
