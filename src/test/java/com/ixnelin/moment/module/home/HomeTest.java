/*
 * Checks the home tab of MainActivity against a stub server loaded with an extra anchor 10004, a
 * room for tournament 6001 and two replays. The test waits for five list items, reads their text
 * and clicks through: a hot-strip item and a stream row each start a room activity with a
 * tournament id and an anchor, and a replay row starts ReplayActivity with its URL. The replay
 * screen is then built from that intent to check its list of replays. Finally the match-search
 * entry is clicked. row lays a list out large before asking for a position's view holder.
 */
package com.ixnelin.moment.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.entity.live.TVUser;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.live.LiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab lists the streams and replays of new_indexs; a stream opens LiveActivity, a replay ReplayActivity with the other replays. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void startApp() {
        TestApp.start();
        // 10004 has role 1 and owns room 7002 of tournament 6001; the two replays are 9001 and
        // 9002 with their own titles and URLs.
        StubServer.call("POST", "_admin/load", "{\"users\":[{\"uid\":\"10004\",\"username\":\"dan\",\"phone\":\"13800000004\",\"password\":\"123456\",\"nickname\":\"Dan\",\"avatar\":\"\",\"role\":1}],"
                + "\"rooms\":[{\"room_id\":\"7002\",\"uid\":\"10004\",\"tournament_id\":\"6001\",\"title\":\"湖人vs勇士\",\"cover\":\"\",\"url\":\"http://127.0.0.1/live/7002.m3u8\",\"viewer\":\"30\"}],"
                + "\"replays\":[{\"id\":9001,\"title\":\"上周集锦\",\"video_url\":\"http://127.0.0.1/v/9001.mp4\",\"url\":\"http://127.0.0.1/v/9001.mp4\",\"nickname\":\"Coco\"},"
                + "{\"id\":9002,\"title\":\"赛后访谈\",\"video_url\":\"http://127.0.0.1/v/9002.mp4\",\"url\":\"http://127.0.0.1/v/9002.mp4\",\"nickname\":\"Dan\"}]}");
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for items without a laid-out view, so the
        // list is laid out at 1080x20000 to give every position a view.
        Screens.layout(list, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeListsStreamsAndReplaysAndOpensThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5); // header + 2 streams + 2 replays
        String shown = Screens.text(row(list, 0)) + Screens.text(row(list, 1)) + Screens.text(row(list, 2)) + Screens.text(row(list, 3)) + Screens.text(row(list, 4));
        assertTrue(shown, shown.contains("Coco") && shown.contains("Dan") && shown.contains("上周集锦") && shown.contains("赛后访谈"));
        // The text expected for the stream is 湖人 VS 勇士, not the room's stored title 湖人vs勇士, so
        // this row's text does not come from the room title.
        assertTrue(shown, shown.contains("阿森纳 VS 利物浦") && shown.contains("湖人 VS 勇士"));
        RecyclerView hot = main.findViewById(R.id.snapRecyclerView);
        assertEquals(2, hot.getAdapter().getItemCount()); // the hot and the playing matches: 5003, 6001
        row(hot, 1).performClick();
        Intent hotRoom = shadowOf(main).getNextStartedActivity();
        // Hot item 1 is match 5003; its intent carries the match id and the anchor 10003.
        assertEquals("5003", hotRoom.getStringExtra("id"));
        assertEquals("10003", ((TVUser) hotRoom.getParcelableExtra("data")).getMember_id()); // Coco's room of that match

        row(list, 2).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The stream row sends tournament 6001 as id, not room_id 7002, and room owner 10004 as
        // the anchor.
        assertEquals("6001", live.getStringExtra("id"));
        assertEquals("10004", ((TVUser) live.getParcelableExtra("data")).getMember_id());

        row(list, 4).performClick();
        Intent replay = shadowOf(main).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        // Row 4 is replay 9002, the second replay, and its URL is passed as url.
        assertEquals("http://127.0.0.1/v/9002.mp4", replay.getStringExtra("url"));
        // The player is built from the captured intent, so it opens on 9002, the row marked as
        // playing below.
        ReplayActivity player = Robolectric.buildActivity(ReplayActivity.class, replay).setup().get();
        RecyclerView more = player.findViewById(R.id.rvLiveList);
        String replays = Screens.text(row(more, 0)) + Screens.text(row(more, 1));
        assertTrue(replays, replays.contains("上周集锦") && replays.contains("赛后访谈"));
        assertEquals(View.VISIBLE, row(more, 1).findViewById(R.id.linearLivingState).getVisibility()); // the one playing
        assertEquals(View.GONE, row(more, 0).findViewById(R.id.linearLivingState).getVisibility());

        main.findViewById(R.id.cl_matchresearch).performClick();
        assertEquals(SearchMatchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
