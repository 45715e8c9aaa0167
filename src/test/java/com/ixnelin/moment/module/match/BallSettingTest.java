/*
 * Checks that turning off the card switch on the match tab's settings page hides the red-card mark
 * on football rows and stores the choice in shared preferences. Setup gives the first match, 8101,
 * a home red card. The test then shows the football list, opens the settings page through the
 * intent the settings icon fires, unchecks the switch and goes back. Finally it hands the settings
 * result to the main activity through LeagueFilterTest.back before checking the list again.
 */
package com.ixnelin.moment.module.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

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

/** The match tab's settings page (BallSettingAct): the card switch turned off hides the red cards of the football list, and is kept. */
@RunWith(RobolectricTestRunner.class)
public class BallSettingTest {
    @Before
    public void startApp() {
        TestApp.start();
        // replaceFirst edits only the first "on_time" key, which belongs to 8101, the first match
        // built by todayMatches; the other matches keep no red card.
        StubServer.call("POST", "_admin/load", MatchTabTest.todayMatches().replaceFirst("\"on_time\"", "\"home_red\":1,\"on_time\""));
    }

    @Test
    public void cardSwitchHidesRedCards() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_05).performClick();
        // Index 0 picks the MatchFootView page, whatever its position among the pager's children.
        View foot = MatchTabTest.pagerChild(main.findViewById(R.id.matchPager), 0);
        // 8101 (live, a red card) is the first row
        Screens.waitFor(() -> MatchTabTest.rows(foot) == 2 && FollowMatchTest.row(foot, 0) != null);
        assertTrue(FollowMatchTest.row(foot, 0).findViewById(R.id.tvHomeRedCard).isShown());

        main.findViewById(R.id.settingIcon).performClick();
        // The settings page is started for a result, so the test builds it from that intent
        // itself.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        BallSettingAct settings = Robolectric.buildActivity(BallSettingAct.class, intent).setup().get();
        CheckBox cards = settings.findViewById(R.id.cbCard);
        assertTrue(cards.isChecked());
        cards.performClick();
        settings.findViewById(R.id.rlBack).performClick();
        // The list is re-checked only after the result reaches the main activity.
        LeagueFilterTest.back(main, settings);
        assertFalse(FollowMatchTest.row(foot, 0).findViewById(R.id.tvHomeRedCard).isShown());
        // The default of true means the assertion passes only if false was actually stored under
        // this key.
        assertFalse(main.getSharedPreferences("gqj", Context.MODE_PRIVATE).getBoolean("match_card_enable", true));
        // Hiding the cards changes no rows: both football matches stay listed.
        assertEquals(2, MatchTabTest.rows(foot));
    }
}
