/*
 * Covers three one-to-one chat flows between Alice and Bob. In the first, a picked video is
 * uploaded, and when Bob sends it back it plays from its URL. In the second, a sticker stored in
 * DbDao goes out from the emoji panel; in the third, a quoted reply travels both ways. Each test
 * drives the chat view, then checks the StubServer row found by sent or serverMessage, Bob's
 * messages read through bobs, and the bubbles found by inList or bubble. Bob's sends go straight
 * to the server's send call with his token.
 */
package com.ixnelin.moment.module.chat;

import static com.ixnelin.moment.module.chat.P2PChatTest.openChatWithBob;
import static com.ixnelin.moment.module.chat.P2PMediaTest.fetch;
import static com.ixnelin.moment.module.chat.P2PMediaTest.find;
import static com.ixnelin.moment.module.chat.P2PMediaTest.inList;
import static com.ixnelin.moment.module.chat.P2PMediaTest.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.db.EmojiCachedBean;
import com.ixnelin.moment.msgType.MsgPhoto;
import com.ixnelin.moment.msgType.MsgVideo;
import com.ixnelin.moment.widget.MsgThumbImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A video and a sticker between Alice and Bob in one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class P2PVideoStickerTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    /**
     * Returns Bob's messages for day=1 as one JSON string, so tests can check by substring that a
     * mid or a text reached him.
     */
    private static String bobs() {
        return P2PChatTest.post("retrieve/chat/message", P2PChatTest.bobToken(), "day=1").getJSONArray("data").toJSONString();
    }

    @Test
    public void aPickedVideoReachesBobAndPlaysWhenTapped() throws Exception {
        P2PActivity chat = openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File clip = new File(chat.getCacheDir(), "goal.mp4");
        Files.write(clip.toPath(), "video bytes".getBytes());
        P2PMediaTest.pickFromAlbum(chat, clip, "video/mp4");

        Screens.waitFor(() -> sent("video") != null);
        JSONObject msg = sent("video");
        // The upload URL is the message content, and its bytes must be the picked file's.
        String url = msg.getString("content");
        assertArrayEquals("video bytes".getBytes(), fetch(url));
        // The remark starts with the same URL followed by a query string.
        assertTrue(msg.getString("remark"), msg.getString("remark").startsWith(url + "?"));
        assertTrue(bobs().contains(msg.getString("mid")));

        // Bob sends it back; tapping it in Alice's chat plays it from its URL
        String mid = P2PChatTest.post("send", P2PChatTest.bobToken(), "to=10001&type=1&content_type=video&verify=b3&content=" + url
                + "&remark=" + java.net.URLEncoder.encode(msg.getString("remark"), "UTF-8")).getJSONObject("data").getString("mid");
        DbDao db = DbDao.Companion.getOrCreate(chat);
        Screens.waitFor(() -> db.getMessageByMid(mid) != null);
        while (shadowOf(chat).getNextStartedActivity() != null) ; // the album, already answered
        // Finds Bob's video bubble by mid and taps its thumbnail, which must start
        // ShowVideoActivity with the URL under the video extra.
        MsgVideo bobs = (MsgVideo) inList(chat, v -> v instanceof MsgVideo && mid.equals(((MsgVideo) v).getMsgBean().getMid()));
        find(bobs, v -> v instanceof MsgThumbImageView).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("video"));
    }

    @Test
    public void aStickerFromTheEmojiPanelGoesOutAsAPicture() {
        // The sticker is stored before the chat opens so the emoji panel lists it; its width and
        // height reappear in the sent remark.
        EmojiCachedBean sticker = new EmojiCachedBean();
        sticker.setId(31);
        sticker.setName("thumbs");
        sticker.setImage_url("http://img.example/thumbs.gif");
        sticker.setWidth(120);
        sticker.setHeight(90);
        DbDao.Companion.getOrCreate(RuntimeEnvironment.getApplication()).insertEmoji(sticker);
        P2PActivity chat = openChatWithBob();

        chat.findViewById(R.id.ivEmoji).performClick();
        // Opens the emoji panel, then its second tab; idling lets the tab's list fill.
        chat.findViewById(R.id.emojiTabSecond).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sticker list is found by id inside the emoji layout and laid out at 1080 by 600 so
        // view holders exist for its adapter positions.
        RecyclerView stickers = (RecyclerView) find(chat.findViewById(R.id.emojiLayout), v -> v.getId() == R.id.emojiRecycler);
        Screens.layout(stickers, 1080, 600);
        assertEquals(2, stickers.getAdapter().getItemCount()); // the "add" tile, then the sticker
        // Position 1 is the stored sticker.
        stickers.findViewHolderForAdapterPosition(1).itemView.performClick();

        Screens.waitFor(() -> sent("img") != null);
        JSONObject msg = sent("img");
        // The sticker goes out as img with its image URL as content rather than an upload, and
        // with its size as imgParams in the remark.
        assertEquals("http://img.example/thumbs.gif", msg.getString("content"));
        assertEquals("10002", msg.getString("to"));
        assertEquals("{\"imgParams\":{\"width\":120,\"height\":90}}", msg.getString("remark"));
        assertTrue(bobs().contains(msg.getString("mid")));
        assertTrue(inList(chat, v -> v instanceof MsgPhoto && "http://img.example/thumbs.gif".equals(((MsgPhoto) v).getMsgBean().getContent())) != null);
    }

    @Test
    public void aQuotedReplyShowsAboveTheInputAndInTheBubbles() throws Exception {
        P2PActivity chat = openChatWithBob();
        String mid = P2PChatTest.post("send", P2PChatTest.bobToken(), "to=10001&type=1&content_type=txt&content=ride+at+six&remark=&verify=b4").getJSONObject("data").getString("mid");
        Screens.waitFor(() -> P2PChatTest.bubble(chat, "ride at six") != null);
        // The quote item of the long-press menu on Bob's bubble fills the reference bar with the
        // sender and text joined by a colon.
        P2PChatTest.pickFromMenu(chat, "ride at six", "引用");
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.layoutReference).getVisibility());
        assertEquals("Bob:ride at six", Screens.text(chat.findViewById(R.id.tvReference)).trim());

        ((android.widget.EditText) chat.findViewById(R.id.etContent)).setText("count me in");
        chat.findViewById(R.id.tvSend).performClick();
        Screens.waitFor(() -> P2PChatTest.serverMessage("count me in") != null);
        // The quote field of Alice's server row is a JSON string carrying the quoted message's
        // type, content, sender name and mid.
        JSONObject quote = com.alibaba.fastjson.JSON.parseObject(P2PChatTest.serverMessage("count me in").getString("quote"));
        assertEquals("txt", quote.getString("type"));
        assertEquals("ride at six", quote.getString("content"));
        assertEquals("Bob", quote.getString("from"));
        assertEquals(mid, quote.getString("mid"));
        // Sending clears the reference bar.
        assertEquals(android.view.View.GONE, chat.findViewById(R.id.layoutReference).getVisibility());
        assertTrue(bobs().contains("count me in"));

        // Bob quotes Alice back; her chat shows the quote in his bubble
        String q = "{\"type\":\"txt\",\"content\":\"count me in\",\"from\":\"Alice\",\"mid\":\"" + P2PChatTest.serverMessage("count me in").getString("mid") + "\"}";
        String back = P2PChatTest.post("send", P2PChatTest.bobToken(), "to=10001&type=1&content_type=txt&content=great&remark=&verify=b5&quote=" + java.net.URLEncoder.encode(q, "UTF-8")).getJSONObject("data").getString("mid");
        Screens.waitFor(() -> P2PChatTest.bubble(chat, "great") != null);
        android.view.View row = P2PChatTest.bubble(chat, "great");
        while (row.getParent() != chat.findViewById(R.id.recyclerView)) row = (android.view.View) row.getParent();
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.linearItemQuote).getVisibility());
        // The stored quote serves as the assertion message if the text differs; the row shows
        // sender:content.
        assertEquals(DbDao.Companion.getOrCreate(chat).getMessageByMid(back).getQuote(), "Alice:count me in", Screens.text(row.findViewById(R.id.tvQuote)).trim());
    }
}
