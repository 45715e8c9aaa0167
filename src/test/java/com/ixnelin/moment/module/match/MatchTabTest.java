/*
 * Tests the match tab's football and basketball score lists, built from four matches around noon
 * today. The test checks that a score pushed for 8101 appears. The static helpers build the match
 * data and find pages and row counts, and other match tests share them. Those tests depend on each
 * match's "on_time" key and on the data ending in "]}".
 */
package com.ixnelin.moment.module.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

/** The match tab: today's football and basketball scores from the server, and a goal pushed over the score socket. */
@RunWith(RobolectricTestRunner.class)
public class MatchTabTest {
    /** Noon today, so that the matches around it stay on today whatever the hour of the run. */
    static long today() {
        // Converts local noon to epoch seconds. The match times range from noon minus 1800 s to
        // noon plus 7200 s (11:30 to 14:00), so they all stay on the same local day.
        return java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * Builds one live match (state 1) and one upcoming match (state 0) for each sport: football is
     * type 1 in league 36, and basketball is type 2 in league 1.
     */
    static String todayMatches() {
        long now = today();
        return "{\"matches\":["
                + match("8101", 1, "36", now - 1800, 1, "曼联", "热刺")
                + "," + match("8102", 1, "36", now + 3600, 0, "纽卡", "维拉")
                + "," + match("8103", 2, "1", now - 600, 1, "湖人", "勇士")
                + "," + match("8104", 2, "1", now + 7200, 0, "凯尔特人", "热火") + "]}";
    }

    /**
     * Team ids are made by appending 1 and 2 to the match id, so 8101 gives home team 81011 and
     * away team 81012. Every match starts at 0:0 with on_time "20".
     */
    static String match(String id, int type, String league, long time, int state, String home, String away) {
        return "{\"tournament_id\":\"" + id + "\",\"type\":" + type + ",\"league_id\":\"" + league + "\",\"season\":\"2024-2025\",\"round_id\":\"3\""
                + ",\"home_team_id\":" + id + "1,\"away_team_id\":" + id + "2,\"home_name_zh\":\"" + home + "\",\"away_name_zh\":\"" + away
                + "\",\"match_time_int\":" + time + ",\"state\":" + state + ",\"home_score\":0,\"away_score\":0,\"on_time\":\"20\"}";
    }

    /**
     * Lays the whole window out at 480 by 800 so the pager has created its children. It then finds
     * the page by its view class, not by child order: 0 is the football page, 1 the basketball
     * page and 2 the followed page. It throws an AssertionError if that page is not among the
     * pager's children.
     */
    static View pagerChild(ViewPager pager, int index) {
        View root = pager.getRootView();
        Screens.layout(root, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if ((index == 0 && v instanceof com.ixnelin.moment.widget.match.MatchFootView)
                    || (index == 1 && v instanceof com.ixnelin.moment.widget.match.MatchBasketView)
                    || (index == 2 && v instanceof com.ixnelin.moment.widget.match.MatchCollectionView)) return v;
        }
        throw new AssertionError("page " + index + " not in the pager");
    }

    /**
     * Lays the list out at 480 by 4000 and returns the adapter's item count, which counts all
     * rows, not only the attached ones.
     */
    static int rows(View page) {
        RecyclerView rv = page.findViewById(page instanceof com.ixnelin.moment.widget.match.MatchFootView ? R.id.viewRv : R.id.recyclerView);
        Screens.layout(rv, 480, 4000);
        return rv.getAdapter().getItemCount();
    }

    @Before
    public void startApp() {
        TestApp.start();
        StubServer.call("POST", "_admin/load", todayMatches());
    }

    @Test
    public void scoreListsByDayUpdateLive() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_05).performClick();
        // The tab_05 button switches the main activity to the MatchFragment.
        assertTrue(main.getCurrentFragment() instanceof MatchFragment);
        ViewPager pager = main.findViewById(R.id.matchPager);
        View foot = pagerChild(pager, 0);
        // 纽卡 belongs to the upcoming match 8102, so the wait ends only when both football matches
        // are listed.
        Screens.waitFor(() -> rows(foot) >= 2 && Screens.text(foot).contains("纽卡"));
        String text = Screens.text(foot);
        assertTrue(text, text.contains("曼联") && text.contains("热刺") && text.contains("维拉"));
        // The basketball match 湖人 must not appear in the football list.
        assertTrue(!text.contains("湖人"));

        StubServer.call("POST", "_admin/match", "{\"tournament_id\":\"8101\",\"home_score\":1}");
        // Each poll lays the list out again, so that the rebound row can show the pushed 1:0.
        Screens.waitFor(() -> { rows(foot); return Screens.text(foot).contains("1:0"); });

        // The basketball tab moves the pager to item 1.
        main.findViewById(R.id.basketTab).performClick();
        assertEquals(1, pager.getCurrentItem());
        View basket = pagerChild(pager, 1);
        Screens.waitFor(() -> { rows(basket); return Screens.text(basket).contains("热火"); });
        assertTrue(Screens.text(basket).contains("湖人"));
        assertTrue(Screens.text(basket), Screens.text(basket).contains("20'")); // the clock of the playing match
    }
}
