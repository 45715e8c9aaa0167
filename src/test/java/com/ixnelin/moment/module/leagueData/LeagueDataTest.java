/*
 * Opens the league data page through the match tab of MainActivity and checks it against the stub
 * server's seed plus one loaded player. The test reads the standings order and the rules text,
 * switches to the player panel, then back to the table. It then picks round 2 in a
 * NumberPickerDialog and opens a match from that round. shown lays out the whole window before
 * reading its text, so rows below the first screen are included.
 */
package com.ixnelin.moment.module.leagueData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.match.MatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.league.adapter.TournamentAdapter;
import app.ui.dialog.NumberPickerDialog;

/** League data from the match tab's link: the table of the seed's finished matches, the rules, the players and a round's matches. */
@RunWith(RobolectricTestRunner.class)
public class LeagueDataTest {
    @Before
    public void startApp() {
        TestApp.start();
        // Adds 帕尔默 of 切尔西 to league 36, season 2024-2025, which gives the table something to wait
        // for.
        StubServer.call("POST", "_admin/load", "{\"players\":[{\"league_id\":\"36\",\"season\":\"2024-2025\",\"player_id\":2,"
                + "\"player_name\":\"帕尔默\",\"team_name\":\"切尔西\",\"team_id\":2,\"goals\":3,\"assist\":0,\"rank\":\"2\"}]}");
    }

    static String shown(View root) {
        // A 480x4000 layout pass runs before the text is read, so rows outside the normal screen
        // height have views.
        Screens.layout(root, 480, 4000);
        return Screens.text(root);
    }

    @Test
    public void standingsRulesPlayersAndRounds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_05).performClick();
        main.findViewById(R.id.leagueDataText).performClick();
        // The link shows the league data fragment inside MainActivity instead of starting an
        // activity.
        assertTrue(main.getCurrentFragment() instanceof LeagueDataFrag);
        View root = main.getWindow().getDecorView();
        Screens.waitFor(() -> shown(root).contains("切尔西"));
        String table = shown(root);
        // the seed's round 1: Arsenal 2:1 Chelsea, Liverpool 1:1 City
        assertTrue(table, table.contains("英超") && table.contains("NBA") && table.contains("阿森纳") && table.contains("曼城"));
        // Arsenal won and Liverpool drew their round-1 matches while Chelsea lost, so the expected
        // order puts the win above the draw above the loss.
        assertTrue(table, table.indexOf("阿森纳") < table.indexOf("利物浦") && table.indexOf("利物浦") < table.indexOf("切尔西"));
        assertTrue(table, table.contains("双循环"));

        main.findViewById(R.id.playerTab).performClick();
        Screens.waitFor(() -> shown(root).contains("帕尔默"));
        // 萨卡 is not in the loaded data, so the player list also holds the seed's players.
        assertTrue(shown(root).contains("萨卡"));
        // the players' panel replaced the table's; the rounds are picked back on the table
        main.findViewById(R.id.integralTab).performClick();

        // rounds: the picker lists the table, then each round; round 2 holds the seed's 5003 and 5004
        main.findViewById(R.id.groupPicker).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof NumberPickerDialog);
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(2);
        picker.findViewById(R.id.tvConfirm).performClick();
        RecyclerView rounds = main.findViewById(R.id.integralView).findViewById(R.id.recyclerView);
        Screens.waitFor(() -> rounds.getAdapter() instanceof TournamentAdapter && rounds.getAdapter().getItemCount() >= 2);
        assertEquals("第2轮", ((TextView) main.findViewById(R.id.groupText)).getText().toString());
        // Called only for its layout pass, so the rounds list has child views before
        // getChildAt(0).
        shown(root);
        rounds.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), open.getComponent().getClassName());
        // The pattern accepts either 5003 or 5004 because the test does not fix which round-2
        // match comes first.
        assertTrue(open.getStringExtra("id"), open.getStringExtra("id").matches("500[34]"));
    }
}
