/*
 * Tests the news list and the article it opens for a user logged in as 10001. Setup seeds three
 * comments on article 8001: two top-level comments (pid 0) and one reply (8103) to comment 8101.
 * openFirstArticle hosts the list, clicks the 阿森纳主场力克切尔西 row and builds the details activity from
 * the started intent. The two tests then add a comment, a reply and likes, and check both the
 * screen and the stub server's tables.
 */
package com.ixnelin.moment.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import com.ixnelin.moment.widget.news.NewsContainerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The news list (NewsContainerView, which no screen of the app places: hosted here as a page would host it) and the
 * article it opens (NewsDetailsActivity): related news, threaded comments, commenting, replying and likes.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Before
    public void startApp() {
        TestApp.start();
        StubServer.call("POST", "_admin/load", "{\"comments\":["
                + "{\"id\":\"8101\",\"list_id\":\"8001\",\"pid\":\"0\",\"member_id\":\"10002\",\"content\":\"漂亮的比赛\",\"created_at\":\"1797290000\"},"
                + "{\"id\":\"8102\",\"list_id\":\"8001\",\"pid\":\"0\",\"member_id\":\"10003\",\"content\":\"中场控制得好\",\"created_at\":\"1797290100\"},"
                + "{\"id\":\"8103\",\"list_id\":\"8001\",\"pid\":\"8101\",\"member_id\":\"10003\",\"content\":\"同意\",\"created_at\":\"1797290200\"}]}");
    }

    /**
     * Lays the list out at 1080 by 20000 so that every position gets a holder. It joins the text
     * of each bound row with '|' and skips positions that have no holder.
     */
    private static String rows(RecyclerView list) {
        Screens.layout(list, 1080, 20000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) sb.append(Screens.text(h.itemView)).append('|');
        }
        return sb.toString();
    }

    /** The row of the article's list whose text holds the given words. */
    private static View rowWith(RecyclerView list, String words) {
        Screens.layout(list, 1080, 20000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Position 0 is skipped, so the header never counts as a match. In the news list, that
            // header comes before the two articles.
            if (h != null && i > 0 && Screens.text(h.itemView).contains(words)) return h.itemView;
        }
        // The error lists every shown row, to explain what the list held instead.
        throw new AssertionError("no row with " + words + " in " + rows(list));
    }

    private static NewsDetailsActivity openFirstArticle() {
        // A plain FragmentActivity hosts the view, and setting the view as the content attaches it
        // so that it loads.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsContainerView news = new NewsContainerView(host, null, "1", 0);
        host.setContentView(news);
        RecyclerView list = news.findViewById(R.id.rvNewsList);
        Screens.waitFor(() -> list.getAdapter().getItemCount() >= 3); // header + the two football articles
        String shown = rows(list);
        // The list holds both football articles and no 湖人 article.
        assertTrue(shown, shown.contains("阿森纳主场力克切尔西") && shown.contains("利物浦与曼城战平") && !shown.contains("湖人"));
        rowWith(list, "阿森纳主场力克切尔西").performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The clicked row passes article id 8001 in the "id" extra; this is the id the seeded
        // comments use.
        assertEquals("8001", open.getStringExtra("id"));
        return Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
    }

    @Test
    public void articleShowsRelatedAndCommentsAndTakesACommentAndAReply() {
        TestApp.login("13800000001");
        NewsDetailsActivity article = openFirstArticle();
        RecyclerView list = article.findViewById(R.id.rv_details);
        // The wait ends once the second top-level comment, 8102, is shown.
        Screens.waitFor(() -> rows(list).contains("中场控制得好"));
        String shown = rows(list);
        assertTrue(shown, shown.contains("阿森纳主场力克切尔西") && shown.contains("利物浦与曼城战平") && shown.contains("漂亮的比赛"));
        // The count of 3 includes the reply 8103.
        assertEquals("3", ((TextView) article.findViewById(R.id.tvCommentCount)).getText().toString());

        article.findViewById(R.id.btnSubmit).performClick(); // nothing typed
        assertEquals("请输入评论", Screens.toastText());

        ((EditText) article.findViewById(R.id.etContent)).setText("进球太精彩");
        article.findViewById(R.id.btnSubmit).performClick();
        Screens.waitFor(() -> rows(list).contains("进球太精彩"));
        JSONArray comments = StubServer.table("comments");
        // The newest stored comment is the one just sent: it belongs to user 10001 on article 8001
        // and has pid 0, so it is top-level.
        JSONObject mine = comments.getJSONObject(comments.size() - 1);
        assertEquals("10001", mine.getString("member_id"));
        assertEquals("8001", mine.getString("list_id"));
        assertEquals("0", mine.getString("pid"));
        // The comment count rises from 3 to 4.
        assertEquals("4", ((TextView) article.findViewById(R.id.tvCommentCount)).getText().toString());

        // a reply to Bob's comment, then its replies
        rowWith(list, "漂亮的比赛").findViewById(R.id.tvReplay).performClick();
        ((EditText) article.findViewById(R.id.etContent)).setText("我也觉得");
        // Because tvReplay was tapped first, this submit stores a reply to 8101 rather than a
        // top-level comment.
        article.findViewById(R.id.btnSubmit).performClick();
        // Five comments now: three seeded, the top-level one and this reply.
        Screens.waitFor(() -> StubServer.table("comments").size() == 5);
        JSONObject reply = StubServer.table("comments").getJSONObject(4);
        assertEquals("8101", reply.getString("pid"));
        assertEquals("我也觉得", reply.getString("content"));
        // The comment 8101 now has two replies: 8103 and the new one.
        Screens.waitFor(() -> rows(list).contains("展开2条评论"));
        // Tapping the comment's content expands its replies.
        rowWith(list, "漂亮的比赛").findViewById(R.id.constraintContent).performClick();
        Screens.waitFor(() -> rows(list).contains("同意") && rows(list).contains("我也觉得"));
    }

    @Test
    public void likesOfTheArticleAndOfACommentCountAndToggle() {
        TestApp.login("13800000001");
        NewsDetailsActivity article = openFirstArticle();
        RecyclerView list = article.findViewById(R.id.rv_details);
        Screens.waitFor(() -> rows(list).contains("中场控制得好"));
        TextView newsLikes = article.findViewById(R.id.tvNewsZan);
        assertEquals("0", newsLikes.getText().toString());

        // The first tap likes the article: the icon turns selected, the count goes from 0 to 1 and
        // one row is added to the likes table.
        article.findViewById(R.id.linearNewsZan).performClick();
        Screens.waitFor(() -> article.findViewById(R.id.linearNewsZan).isSelected());
        assertEquals("1", newsLikes.getText().toString());
        assertEquals(1, StubServer.table("likes").size());
        article.findViewById(R.id.linearNewsZan).performClick(); // liking again takes it back
        Screens.waitFor(() -> !article.findViewById(R.id.linearNewsZan).isSelected());
        assertEquals("0", newsLikes.getText().toString());
        // Unliking removes the row, so the table is empty again.
        assertEquals(0, StubServer.table("likes").size());

        rowWith(list, "中场控制得好").findViewById(R.id.linearCommentZan).performClick();
        Screens.waitFor(() -> rowWith(list, "中场控制得好").findViewById(R.id.linearCommentZan).isSelected());
        assertEquals("1", ((TextView) rowWith(list, "中场控制得好").findViewById(R.id.tvCommentZanCount)).getText().toString());
        // The article like was removed, so the only stored like is the one on comment 8102.
        JSONObject like = StubServer.table("likes").getJSONObject(0);
        assertEquals("comment", like.getString("kind"));
        assertEquals("8102", like.getString("target"));
        assertEquals("10001", like.getString("member_id"));
    }
}
