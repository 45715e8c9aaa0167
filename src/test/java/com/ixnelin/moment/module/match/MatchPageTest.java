/*
 * Opens the match page for 8101 through the football list, using MatchPagesTest.open. It checks
 * the header team and league names and the page count. It then pushes a score change through the
 * stub server and waits for the live score to show. Finally it follows the match from the header.
 */
package com.ixnelin.moment.module.match;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The match page opened from a row of the football list: header, its pages, the live score over the match socket, following. */
@RunWith(RobolectricTestRunner.class)
public class MatchPageTest {
    @Before
    public void startApp() {
        TestApp.start();
        // Adds one room, 7101, on match 8101, owned by uid 10003, to the seeded data.
        StubServer.call("POST", "_admin/load", MatchTabTest.todayMatches()
                .replace("]}", "],"
                        + "\"rooms\":[{\"room_id\":\"7101\",\"uid\":\"10003\",\"tournament_id\":\"8101\",\"title\":\"曼联直播\",\"cover\":\"\",\"url\":\"\",\"viewer\":\"10\"}]}"));
        TestApp.login("13800000001");
    }

    /**
     * Lays the view out at 480 by 3000 before reading its text, so that list rows are bound.
     * LeagueFilterTest and MatchPagesTest use it too.
     */
    static String shown(View root) {
        Screens.layout(root, 480, 3000);
        return Screens.text(root);
    }

    @Test
    public void headerLiveScoreAndFollow() {
        MatchActivity page = MatchPagesTest.open();
        assertEquals(MatchActivity.class.getName(), page.getIntent().getComponent().getClassName());
        // The football row passes the match id to the page in the "id" extra.
        assertEquals("8101", page.getIntent().getStringExtra("id"));
        ViewPager pages = page.findViewById(R.id.viewPager);
        assertEquals("热刺", ((TextView) page.findViewById(R.id.tvAwayName)).getText().toString());
        assertEquals("英超", ((TextView) page.findViewById(R.id.tvLeagueName)).getText().toString());
        // The page's pager holds six pages.
        assertEquals(6, pages.getAdapter().getCount());

        // Only the home score of 8101 changes, so the status should read 1:0.
        StubServer.call("POST", "_admin/match", "{\"tournament_id\":\"8101\",\"home_score\":1}");
        TextView score = page.findViewById(R.id.tvLivingStatue);
        Screens.waitFor(() -> "1:0".contentEquals(score.getText()));

        page.findViewById(R.id.followImage).performClick();
        Screens.waitFor(() -> StubServer.table("follows").size() == 1);
        assertEquals("8101", StubServer.table("follows").getJSONObject(0).getString("tournament_id"));
        // The follow icon turns selected only after the follow is stored.
        Screens.waitFor(() -> page.findViewById(R.id.followImage).isSelected());
    }
}
