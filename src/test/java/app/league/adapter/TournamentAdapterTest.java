/*
 * Shows a two-match league in LeagueIntegralView under Robolectric and checks each row's header,
 * team, status and score texts, then clicks the second row and checks the Intent it starts.
 */
package app.league.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.entity.league.LeagueData;
import com.ixnelin.moment.module.match.MatchActivity;
import com.ixnelin.moment.widget.leagueData.LeagueIntegralView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A league's match list as LeagueIntegralView shows it: BaseQuickAdapter binds the rows and hands their clicks on. */
@RunWith(RobolectricTestRunner.class)
public class TournamentAdapterTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    /**
     * Every match gets a 1:0 half-time score, so a finished row shows it in brackets: 2:1 becomes
     * "2:1(1:0)".
     */
    private static LeagueData.TournamentEntity match(long id, int state, int home, int away) {
        LeagueData.TournamentEntity m = new LeagueData.TournamentEntity();
        m.setTournament_id(id);
        m.setState(state);
        m.setHome_name_zh("Home" + id);
        m.setAway_name_zh("Away" + id);
        m.setHome_score(home);
        m.setAway_score(away);
        m.setHome_score_up(1);
        m.setAway_score_up(0);
        return m;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachMatchAndOpenItOnClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LeagueIntegralView view = new LeagueIntegralView(activity);
        activity.setContentView(view);
        view.setRuleInfo(1, 7, "Cup");
        LeagueData data = new LeagueData();
        data.setIs_rank(0);
        // State -1 is a finished match and 0 one not yet started, going by the status texts
        // asserted below.
        data.setMatch(Arrays.asList(match(501, -1, 2, 1), match(502, 0, 0, 0)));
        view.setData(data);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // Rows exist only after the list lays out, so the test waits for both children before
        // reading them.
        Screens.waitFor(() -> list.getChildCount() == 2);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        // Only the first row shows the llTop header.
        assertEquals(View.VISIBLE, first.findViewById(R.id.llTop).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.llTop).getVisibility());
        assertEquals("Home501", text(first, R.id.tvHomeTeam));
        assertEquals("完场", text(first, R.id.tvStatus));
        assertEquals("2:1(1:0)", text(first, R.id.tvScore));
        assertEquals("未开", text(second, R.id.tvStatus));
        // A match not started shows VS instead of its scores, even with both scores at 0.
        assertEquals("VS", text(second, R.id.tvScore));

        second.performClick();
        // The Robolectric shadow records the started Intent instead of launching MatchActivity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), opened.getComponent().getClassName());
        // The id travels as a string while the state is an int; -9 as the default tells a missing
        // extra from state 0.
        assertEquals("502", opened.getStringExtra("id"));
        assertEquals("1", opened.getStringExtra("type"));
        assertEquals(0, opened.getIntExtra("state", -9));
    }
}
