/*
 * Tests the video news view in a plain FragmentActivity for a user logged in as 10001. Setup seeds
 * two category-5 videos; 8011 is newer than 8012 and holds two comments. The test checks the
 * counts shown for 8011, likes it, and opens CommentListActivity through the started intent. There
 * it rejects an empty comment and posts one, which is stored on 8011.
 */
package com.ixnelin.moment.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.widget.news.NewsContainerVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Video news (NewsContainerVideo, placed by no screen: hosted here as a page would) : its videos, a like, and the comment list it opens (CommentListActivity). */
@RunWith(RobolectricTestRunner.class)
public class NewsVideoTest {
    @Before
    public void startApp() {
        TestApp.start();
        // 8011 has the larger created_at, so it comes first. Both seeded comments are top-level
        // comments on 8011.
        StubServer.call("POST", "_admin/load", "{\"news\":["
                + "{\"id\":\"8011\",\"category\":\"5\",\"title\":\"本周十佳球\",\"img\":\"\",\"content\":\"\",\"video_url\":\"http://127.0.0.1/v/8011.mp4\",\"created_at\":1797300000,\"hot\":0,\"paly\":\"0\"},"
                + "{\"id\":\"8012\",\"category\":\"5\",\"title\":\"赛后发布会\",\"img\":\"\",\"content\":\"\",\"video_url\":\"http://127.0.0.1/v/8012.mp4\",\"created_at\":1797200000,\"hot\":0,\"paly\":\"0\"}],"
                + "\"comments\":[{\"id\":\"8111\",\"list_id\":\"8011\",\"pid\":\"0\",\"member_id\":\"10002\",\"content\":\"第三个最好\",\"created_at\":\"1797300100\"},"
                + "{\"id\":\"8112\",\"list_id\":\"8011\",\"pid\":\"0\",\"member_id\":\"10003\",\"content\":\"倒钩太帅\",\"created_at\":\"1797300200\"}]}");
    }

    @Test
    public void videosShowCountsTakeALikeAndOpenTheirComments() {
        TestApp.login("13800000001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Category "5" matches the category of the seeded videos.
        NewsContainerVideo videos = new NewsContainerVideo(host, null, "5", 0);
        host.setContentView(videos);
        // The view is selected as its hosting page would select it, before the test waits for its
        // videos.
        videos.onSelect(0);
        androidx.viewpager2.widget.ViewPager2 pager = videos.findViewById(R.id.viewPager);
        // Both seeded videos appear as pages of the ViewPager2.
        Screens.waitFor(() -> pager.getAdapter().getItemCount() == 2);
        TextView comments = videos.findViewById(R.id.commentCount), likes = videos.findViewById(R.id.likeCount);
        assertEquals("2", comments.getText().toString()); // of the newest video, 8011
        assertEquals("0", likes.getText().toString());

        videos.findViewById(R.id.likeLayout).performClick();
        // The like is stored once the icon turns selected, and the count goes from 0 to 1.
        Screens.waitFor(() -> videos.findViewById(R.id.likeLayout).isSelected());
        assertEquals("1", likes.getText().toString());
        JSONObject like = StubServer.table("likes").getJSONObject(0);
        // The like targets 8011, the video currently shown.
        assertEquals("8011", like.getString("target"));
        assertEquals("10001", like.getString("member_id"));

        videos.findViewById(R.id.commentLayout).performClick();
        // The comment button starts CommentListActivity as a plain activity, and the test builds
        // it from that intent.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The comment list holds only the two comments on 8011.
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("全部评论（2）", ((TextView) list.findViewById(R.id.tvTotal)).getText().toString());
        // The layout gives positions 0 and 1 holders, so findViewHolderForAdapterPosition does not
        // return null.
        Screens.layout(rows, 1080, 5000);
        String shown = Screens.text(rows.findViewHolderForAdapterPosition(0).itemView) + Screens.text(rows.findViewHolderForAdapterPosition(1).itemView);
        // The check does not depend on row order; Bob is the name shown for one of the two
        // commenters.
        assertTrue(shown, shown.contains("倒钩太帅") && shown.contains("第三个最好") && shown.contains("Bob"));

        list.findViewById(R.id.tvSend).performClick(); // nothing typed
        assertEquals("请输入您的观点", Screens.toastText());
        ((EditText) list.findViewById(R.id.etCommentInput)).setText("收藏了");
        // A typed comment is sent, and the list grows from two rows to three.
        list.findViewById(R.id.tvSend).performClick();
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        JSONArray stored = StubServer.table("comments");
        JSONObject mine = stored.getJSONObject(stored.size() - 1);
        assertEquals("8011", mine.getString("list_id"));
        assertEquals("收藏了", mine.getString("content"));
        // The total in the header follows the new count and shows 3.
        assertEquals("全部评论（3）", ((TextView) list.findViewById(R.id.tvTotal)).getText().toString());
    }
}
