/*
 * Seeds the stub server with one video category and one video of it, hosts VideoFragment in the
 * content view of a bare FragmentActivity, and waits for the first row to show the video's author
 * and view count.
 */
package com.ixnelin.moment.module.video;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The short-video list (VideoFragment, placed by no screen: hosted here as a page would): its rows, each with a player. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    @Test
    public void rowsShowTheVideosOfTheFirstCategory() {
        TestApp.start();
        // One category with type "1" and one video of that type with 7 views, which the fragment
        // should list under its first category.
        StubServer.call("POST", "_admin/load", "{\"video_types\":[{\"type\":\"1\",\"type_name\":\"集锦\"}],\"videos\":["
                + "{\"id\":\"9301\",\"type\":\"1\",\"title\":\"绝杀\",\"author\":\"Coco\",\"views\":7,\"img_url\":\"\",\"video_url\":\"http://127.0.0.1/v/9301.mp4\"}]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its recyclerView can be found right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recyclerView);
        // Lays out the list again on each poll, because the videos arrive asynchronously and rows
        // only bind during a layout pass.
        Screens.waitFor(() -> {
            Screens.layout(list, 1080, 4000); // binds the rows
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && Screens.text(row.itemView).contains("Coco");
        });
        assertTrue(Screens.text(list).contains("7次播放"));
    }
}
