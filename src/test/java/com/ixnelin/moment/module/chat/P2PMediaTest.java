/*
 * Drives P2PActivity under Robolectric as Alice to send pictures, a voice clip and a file to Bob.
 * It then checks the StubServer's messages table, the bytes behind each uploaded URL, Bob's
 * retrieved messages and Alice's bubbles. sent and count read the messages table by content type,
 * and fetch downloads an upload. pickFromAlbum answers the album request the input panel starts,
 * and inList with find locates bubble views. Every test starts the app and logs in first, and most
 * steps poll with Screens.waitFor because sends and uploads finish asynchronously.
 */
package com.ixnelin.moment.module.chat;

import static com.ixnelin.moment.module.chat.P2PChatTest.openChatWithBob;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.entity.PhotoData;
import com.ixnelin.moment.msgType.MsgPhoto;
import com.ixnelin.moment.widget.MsgThumbImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** Media in one-to-one chat: Alice sends from P2PActivity, the stand-in server uploads and relays it to Bob. */
@RunWith(RobolectricTestRunner.class)
public class P2PMediaTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    /** The server's message of this content type, once the upload's URL has been sent. */
    static JSONObject sent(String contentType) {
        // Scans in table order and returns the first match, so with two pictures sent it yields
        // the first one. It returns null while none has arrived, which lets waitFor poll it.
        JSONArray msgs = StubServer.table("messages");
        for (int i = 0; i < msgs.size(); i++)
            if (contentType.equals(msgs.getJSONObject(i).getString("content_type"))) return msgs.getJSONObject(i);
        return null;
    }

    /**
     * Downloads the whole body at this URL through java.net.URL, so an uploaded file can be
     * compared byte for byte with the file that was picked.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks and stops when read returns no bytes; try-with-resources
            // closes the stream on return or on an exception.
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return bytes.toByteArray();
        }
    }

    /** Picks this picture or video from the album the input panel opens, as AlbumActivity returns it. */
    static void pickFromAlbum(P2PActivity chat, File pic, String type) {
        // Tapping the album item starts AlbumActivity for a result; Robolectric records the
        // request instead of launching it, so the next line reads it back.
        chat.findViewById(R.id.itemAlbum).performClick();
        ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        // Builds the single PhotoData handed back as the pick; the type is passed through as
        // given, image/png or video/mp4 in these tests.
        PhotoData photo = new PhotoData();
        photo.setPath(pic.getPath());
        photo.setType(type);
        ArrayList<PhotoData> picked = new ArrayList<>();
        picked.add(photo);
        // Feeds the list back with RESULT_OK under the "data" extra, which reaches the chat's
        // onActivityResult.
        shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
    }

    static int count(String contentType) {
        // Counts every message of this content type, unlike sent, which stops at the first; used
        // to wait for each picture in turn.
        return StubServer.table("messages").toJavaList(JSONObject.class).stream().filter(m -> contentType.equals(m.getString("content_type"))).toArray().length;
    }

    @Test
    public void aPickedPictureReachesBobAndOpensInTheViewer() throws Exception {
        P2PActivity chat = openChatWithBob();
        // READ_EXTERNAL_STORAGE is granted on the application's shadow before the album item is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The two files hold different contents, so the bytes fetched later show which upload the
        // found message carries.
        File pic = new File(chat.getCacheDir(), "goal.png"), pic2 = new File(chat.getCacheDir(), "save.png");
        Files.write(pic.toPath(), "first picture".getBytes());
        Files.write(pic2.toPath(), "second picture".getBytes());

        pickFromAlbum(chat, pic, "image/png");
        // Waiting for the first picture to reach the server before the second is picked fixes
        // their order: sent("img") then returns the first picture, and it is the older one in the
        // viewer.
        Screens.waitFor(() -> count("img") == 1);
        pickFromAlbum(chat, pic2, "image/png");
        Screens.waitFor(() -> count("img") == 2);
        JSONObject msg = sent("img");
        // The message is addressed to Bob, uid 10002.
        assertEquals("10002", msg.getString("to"));
        assertArrayEquals("first picture".getBytes(), fetch(msg.getString("content")));
        // Bob's session gets the picture; Alice's bubble is marked sent
        String bobs = P2PChatTest.post("retrieve/chat/message", P2PChatTest.bobToken(), "day=1").getJSONArray("data").toJSONString();
        assertTrue(bobs, bobs.contains(msg.getString("content")));
        DbDao db = DbDao.Companion.getOrCreate(chat);
        // Status 0 marks the local copy as sent; each poll reads the database afresh.
        Screens.waitFor(() -> db.getMessageByMid(msg.getString("mid")) != null && db.getMessageByMid(msg.getString("mid")).getMsgStatus() == 0);

        // tapping the first picture opens the viewer of the chat's pictures at it
        while (shadowOf(chat).getNextStartedActivity() != null) ; // the album, already answered
        MsgPhoto[] first = new MsgPhoto[1]; // the bubble takes the server's mid after the database does
        // A one-element array lets the lambda store the bubble it finds, since captured locals
        // must be effectively final; the bubble is matched on its message's mid.
        Screens.waitFor(() -> (first[0] = (MsgPhoto) inList(chat, v -> v instanceof MsgPhoto && msg.getString("mid").equals(((MsgPhoto) v).getMsgBean().getMid()))) != null);
        // The tap has to land on the thumbnail view inside the bubble, found depth-first.
        find(first[0], v -> v instanceof MsgThumbImageView).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), viewer.getComponent().getClassName());
        // Builds the viewer from the captured intent and idles the main looper so the pager has
        // its adapter and current item set.
        ShowPicActivity pics = Robolectric.buildActivity(ShowPicActivity.class, viewer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = pics.findViewById(R.id.viewPager);
        // Two pages, one for each picture Alice sent in this chat.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem()); // the tapped picture is the older of the two

        // Bob sends the picture back; Alice's open chat shows it
        String mid = P2PChatTest.post("send", P2PChatTest.bobToken(), "to=10001&type=1&content_type=img&remark=&verify=b2&content=" + msg.getString("content")).getJSONObject("data").getString("mid");
        Screens.waitFor(() -> db.getMessageByMid(mid) != null);
        // Incoming and outgoing messages of this chat share one key, friend plus Bob's uid.
        assertEquals("friend10002", db.getMessageByMid(mid).getKey());
        // The open chat must also show Bob's message as a picture bubble.
        Screens.waitFor(() -> inList(chat, v -> v instanceof MsgPhoto && mid.equals(((MsgPhoto) v).getMsgBean().getMid())) != null);
    }

    @Test
    public void aVoiceMessageAndAPickedFileReachBob() throws Exception {
        // the main screen's start loads the user (get_user), setting the mode and leaving the largest file to send as it is
        app.common.ui.AppConfig.setMode(-1);
        // Because the mode is set to -1 first, the wait below only passes once the main screen's
        // start has stored a real mode.
        Robolectric.buildActivity(com.ixnelin.moment.module.MainActivity.class).setup();
        Screens.waitFor(() -> app.common.ui.AppConfig.getMode() != -1);
        P2PActivity chat = openChatWithBob();
        File voice = new File(chat.getCacheDir(), "v1.amr"), doc = new File(chat.getCacheDir(), "plan.txt");
        Files.write(voice.toPath(), "voice bytes".getBytes());
        Files.write(doc.toPath(), "kick-off at eight".getBytes());

        // Hands a recorded clip in directly with duration 3; that 3 comes back as the server's
        // remark and in the bubble text 3 ".
        chat.onVoiceRecorded(voice.getPath(), 3);
        chat.findViewById(R.id.itemFile).performClick();
        // The file item starts an ACTION_GET_CONTENT picker for a result; the file's URI is
        // returned as the result intent's data.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

        // Both sends are asynchronous, so the test waits until each type has a server row.
        Screens.waitFor(() -> sent("voice") != null && sent("file") != null);
        assertEquals("3", sent("voice").getString("remark"));
        assertArrayEquals("voice bytes".getBytes(), fetch(sent("voice").getString("content")));
        // The file's remark must contain at least the file's name.
        assertTrue(sent("file").getString("remark"), sent("file").getString("remark").contains("plan.txt"));
        assertArrayEquals("kick-off at eight".getBytes(), fetch(sent("file").getString("content")));
        String bobs = P2PChatTest.post("retrieve/chat/message", P2PChatTest.bobToken(), "day=1").getJSONArray("data").toJSONString();
        // Bob's retrieval for day=1 must list both mids.
        assertTrue(bobs, bobs.contains(sent("voice").getString("mid")) && bobs.contains(sent("file").getString("mid")));
        // Bubbles are matched by text: 3 " for the voice length and the name for the file.
        assertTrue(P2PChatTest.bubble(chat, "3 \"") != null && P2PChatTest.bubble(chat, "plan.txt") != null);
    }

    /** The view of the message list that matches, scrolling the list to it as a user would. */
    static android.view.View inList(P2PActivity chat, java.util.function.Predicate<android.view.View> match) {
        androidx.recyclerview.widget.RecyclerView list = chat.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling one position at a time and idling the main looper makes the RecyclerView
            // bind that row, so rows off screen can be searched too; null is returned after the
            // last position.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View v = find(list, match);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Depth-first pre-order search: the view itself is tested before its children, children in
     * index order, and the first match wins; null if nothing in the tree matches.
     */
    static android.view.View find(android.view.View v, java.util.function.Predicate<android.view.View> match) {
        if (match.test(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), match);
                if (f != null) return f;
            }
        }
        return null;
    }
}
