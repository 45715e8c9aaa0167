/*
 * Opens the match page for 8101 from the football list and checks its other pages against seeded
 * rooms, odds, odds history and text-live events. The static helpers drive the page: open returns
 * it with its header loaded, tab selects a page by its tab index, and row finds a shown list row
 * by text. The tests rely on these tab indexes: 1 is the status page, 2 the anchor page and 3 the
 * odds page.
 */
package com.ixnelin.moment.module.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.live.OddDetailsActivity;
import com.ixnelin.moment.widget.PagerSlidingTabStripExtends;
import com.ixnelin.moment.widget.x5webview.LoadWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The match page's other pages, opened from a row of the football list: its anchors, the anchor tab, odds and their history, the status with text live, the lineup. */
@RunWith(RobolectricTestRunner.class)
public class MatchPagesTest {
    @Before
    public void startApp() {
        TestApp.start();
        // Seeds three rooms: two on 8101 (users 10003 and 10002) and one on 8102 (user 10003). It
        // adds current odds for company 1 (asia) and company 2 (asia and eu). The history holds
        // two asia rows and one eu row for company 2, plus one asia row for company 1, and there
        // are two text-live events on 8101.
        StubServer.call("POST", "_admin/load", MatchTabTest.todayMatches().replace("]}", "],"
                + "\"rooms\":[" + room("7101", "10003", "8101") + "," + room("7102", "10002", "8101") + "," + room("7103", "10003", "8102") + "],"
                + "\"odds\":[" + odd("asia", "1", "公司A", "半球") + "," + odd("asia", "2", "公司B", "一球") + "," + odd("eu", "2", "公司B", "2.10") + "],"
                + "\"odds_history\":[" + odd("asia", "2", "", "平手") + "," + odd("asia", "2", "", "半一") + "," + odd("eu", "2", "", "3.30") + "," + odd("asia", "1", "", "两球") + "],"
                + "\"tlive\":[{\"id\":\"1\",\"tournament_id\":\"8101\",\"kind\":1,\"is_home\":1,\"time\":\"23\",\"text\":\"进球\",\"home_score\":1,\"away_score\":0},"
                + "{\"id\":\"2\",\"tournament_id\":\"8101\",\"kind\":3,\"is_home\":0,\"time\":\"30\",\"text\":\"黄牌\"}]}"));
        // Sets the corner counts and lineup page address of 8101 that the status and lineup tests
        // expect.
        StubServer.call("POST", "_admin/match", "{\"tournament_id\":\"8101\",\"home_corner\":5,\"away_corner\":2,\"lineup_url\":\"http://127.0.0.1/lineup/8101\"}");
        TestApp.login("13800000001");
    }

    /**
     * Builds a room JSON object with a fixed title, an empty cover and url, and 10 viewers.
     */
    static String room(String id, String uid, String match) {
        return "{\"room_id\":\"" + id + "\",\"uid\":\"" + uid + "\",\"tournament_id\":\"" + match + "\",\"title\":\"直播\",\"cover\":\"\",\"url\":\"\",\"viewer\":\"10\"}";
    }

    /**
     * Builds an odds row for match 8101. The value a fills both the "a" and "d" fields, and the
     * other prices and change_time are fixed. For example, odd("asia", "2", "", "平手") gives a
     * company-2 asia row whose opening and current line are both 平手.
     */
    static String odd(String kind, String company, String name, String a) {
        return "{\"tournament_id\":\"8101\",\"kind\":\"" + kind + "\",\"company_id\":\"" + company + "\",\"company_name\":\"" + name + "\",\"a\":\"" + a
                + "\",\"b\":\"0.90\",\"c\":\"0.95\",\"d\":\"" + a + "\",\"e\":\"0.92\",\"f\":\"0.93\",\"change_time\":\"12-16#10:00\"}";
    }

    /** The match page as the football list opens it, its header loaded. */
    static MatchActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_05).performClick();
        View foot = MatchTabTest.pagerChild(main.findViewById(R.id.matchPager), 0);
        Screens.waitFor(() -> MatchTabTest.rows(foot) == 2 && FollowMatchTest.row(foot, 0) != null);
        FollowMatchTest.row(foot, 0).performClick();
        // A row click starts the match page as a plain activity, not for a result.
        Intent intent = shadowOf(main).getNextStartedActivity();
        MatchActivity page = Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
        // 曼联 is the home team of 8101, so the wait ends once the header has loaded.
        Screens.waitFor(() -> "曼联".contentEquals(((TextView) page.findViewById(R.id.tvHomeName)).getText()));
        return page;
    }

    /**
     * Clicks the tab view at that index in the strip's tabsContainer, which switches the pager to
     * that page.
     */
    static void tab(MatchActivity page, int index) {
        ((PagerSlidingTabStripExtends) page.findViewById(R.id.tabs)).tabsContainer.getChildAt(index).performClick();
    }

    /** The shown row of the list that shows this text. */
    static View row(View root, int listId, String text) {
        MatchPageTest.shown(root);
        RecyclerView rv = root.findViewById(listId);
        // Returns the first attached row whose text contains the given text, or null, so it can be
        // used inside waitFor.
        for (int i = 0; i < rv.getChildCount(); i++) if (Screens.text(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    @Test
    public void anchorsOfTheMatchAndTheAnchorTab() {
        MatchActivity page = open();
        page.findViewById(R.id.moreAnchorRL).performClick();
        View list = page.findViewById(R.id.matchAnchorListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        Screens.waitFor(() -> row(list, R.id.rvAnchorList, "Coco") != null && row(list, R.id.rvAnchorList, "Bob") != null);
        // Exactly two rooms belong to 8101, so the anchor list holds two rows; the room on 8102 is
        // left out.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rvAnchorList)).getAdapter().getItemCount());

        list.findViewById(R.id.tvClose).performClick();
        tab(page, 2);
        View anchor = page.findViewById(R.id.recyclerViewAnchor);
        // Coco's schedule: her rooms on 8101 and 8102
        Screens.waitFor(() -> row(anchor, R.id.recyclerViewAnchor, "维拉") != null && row(anchor, R.id.recyclerViewAnchor, "热刺") != null);
        String text = Screens.text(anchor);
        assertTrue(text, text.contains("Coco"));
    }

    @Test
    public void oddsRowsOpenTheirHistory() {
        MatchActivity page = open();
        tab(page, 3);
        View odds = page.findViewById(R.id.ballOddView);
        Screens.waitFor(() -> row(odds, R.id.recyclerView, "公司A") != null && row(odds, R.id.recyclerView, "公司B") != null);
        // A company row opens that company's odds history in OddDetailsActivity.
        row(odds, R.id.recyclerView, "公司B").performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(OddDetailsActivity.class.getName(), intent.getComponent().getClassName());

        OddDetailsActivity details = Robolectric.buildActivity(OddDetailsActivity.class, intent).setup().get();
        View root = details.getWindow().getDecorView();
        Screens.waitFor(() -> row(root, R.id.rvOdds, "平手") != null && row(root, R.id.rvOdds, "半一") != null);
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.rvOdds)).getAdapter().getItemCount());
        String text = Screens.text(root);
        // Only company 2's asia history is listed: its eu value 3.30 and company 1's 两球 are
        // absent. Both company names still appear on the screen.
        assertTrue(text, text.contains("公司A") && text.contains("公司B") && !text.contains("3.30") && !text.contains("两球"));
    }

    @Test
    public void statusShowsStatisticsAndTextLive() {
        MatchActivity page = open();
        tab(page, 1);
        View status = page.findViewById(R.id.recyclerView);
        // Events show as text-team: the goal by the home side of 8101 carries its score in
        // brackets, and the yellow card has is_home 0, so it shows the away team 热刺.
        Screens.waitFor(() -> row(status, R.id.recyclerView, "进球-曼联（1-0）") != null && row(status, R.id.recyclerView, "黄牌-热刺") != null);
        // The corner count of 5 comes from the match update made in setup.
        assertEquals("5", ((TextView) status.findViewById(R.id.homeCorner)).getText().toString());

        // A text-live event pushed after the page loaded must appear without reopening the page.
        StubServer.call("POST", "_admin/tlive", "{\"tournament_id\":\"8101\",\"kind\":2,\"is_home\":0,\"time\":\"60\",\"text\":\"红牌\"}");
        Screens.waitFor(() -> row(status, R.id.recyclerView, "红牌-热刺") != null);
    }

    @Test
    public void lineupShowsTheMatchLineupPage() {
        MatchActivity page = open();
        LoadWebView web = page.findViewById(R.id.webView);
        // The lineup web view loads the lineup_url set in setup without its tab being selected.
        Screens.waitFor(() -> "http://127.0.0.1/lineup/8101".equals(web.getUrl()));
    }
}
