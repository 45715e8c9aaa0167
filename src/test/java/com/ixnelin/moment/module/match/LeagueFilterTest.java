/*
 * Tests the league filter reached from the match tab's filter icon, using an extra football match,
 * 8105, in league 40 (英冠), which the football list does not show at first. The test rejects an
 * empty selection, then chooses all leagues and returns the result to the main activity. The list
 * then grows from two rows to three. The open and back helpers drive activities that are started
 * for a result; BallSettingTest also uses back.
 */
package com.ixnelin.moment.module.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowActivity;

/** The match tab's league filter (LeagueFilterAct), returning to the football list. */
@RunWith(RobolectricTestRunner.class)
public class LeagueFilterTest {
    /**
     * Both fields are set in startApp, so each test begins on the match tab with the football list
     * loaded.
     */
    MainActivity main;
    View foot;

    @Before
    public void startApp() {
        TestApp.start();
        long now = MatchTabTest.today();
        // Replacing "]}", the end of the matches array, appends 8105 to it, closes the array and
        // adds a leagues table. The new match is live and started 900 s before noon.
        StubServer.call("POST", "_admin/load", MatchTabTest.todayMatches().replace("]}", ","
                + MatchTabTest.match("8105", 1, "40", now - 900, 1, "利兹", "伯恩利")
                + "],\"leagues\":[{\"league_id\":\"40\",\"name\":\"英冠\",\"type\":1,\"is_hot\":0,\"level\":2}]}"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_05).performClick();
        foot = MatchTabTest.pagerChild(main.findViewById(R.id.matchPager), 0);
        // The list starts with two rows, so 8105 is not yet listed.
        Screens.waitFor(() -> MatchTabTest.rows(foot) == 2);
    }

    /** Starts what the click opened, lets the test act on it, and hands its result back to the match tab. */
    <T extends Activity> T open(int button, Class<T> type) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The test fails at this point if the click started some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Requires that the finished activity has called finish. It then delivers the activity's
     * starting intent, result code and result intent to the main activity, as onActivityResult
     * would receive them.
     */
    static void back(MainActivity main, Activity done) {
        ShadowActivity s = shadowOf(done);
        assertTrue(done.isFinishing());
        shadowOf(main).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void allLeaguesFilterShowsTheOtherLeague() {
        assertFalse(Screens.text(foot).contains("利兹"));
        LeagueFilterAct filter = open(R.id.filterIcon, LeagueFilterAct.class);
        // MatchPageTest.shown lays the decor view out first, so the league rows are bound before
        // their text is read.
        Screens.waitFor(() -> MatchPageTest.shown(filter.getWindow().getDecorView()).contains("英冠"));
        String leagues = Screens.text(filter.getWindow().getDecorView());
        assertTrue(leagues, leagues.contains("英超") && leagues.contains("热门赛事"));

        // After cancel, complete has no league type chosen: it shows a toast and the filter stays
        // open.
        filter.findViewById(R.id.tvCancel).performClick();
        filter.findViewById(R.id.tvComplete).performClick();
        assertEquals("请选择赛事类型", Screens.toastText());
        assertFalse(filter.isFinishing());

        // With all leagues chosen, the filter finishes and its result reloads the list with 8105
        // included.
        filter.findViewById(R.id.tvAll).performClick();
        filter.findViewById(R.id.tvComplete).performClick();
        back(main, filter);
        assertEquals(3, MatchTabTest.rows(foot));
        assertTrue(Screens.text(foot).contains("利兹"));
    }
}
