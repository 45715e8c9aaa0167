/*
 * Sends a text, a voice clip and a file from Alice's chat with Bob, then opens each bubble's
 * long-press menu and checks what the chosen item leaves on the StubServer and in DbDao. pick
 * opens the popup menu and clicks an item by its title. bubbleOf waits until a message is stored
 * as sent before finding its bubble. sent and inList come from P2PMediaTest, and serverMessage,
 * bubble and pickFromMenu from P2PChatTest.
 */
package com.ixnelin.moment.module.chat;

import static com.ixnelin.moment.module.chat.P2PChatTest.bubble;
import static com.ixnelin.moment.module.chat.P2PChatTest.openChatWithBob;
import static com.ixnelin.moment.module.chat.P2PChatTest.serverMessage;
import static com.ixnelin.moment.module.chat.P2PMediaTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.msgType.MsgAudio;
import com.ixnelin.moment.msgType.MsgFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The long-press menu of the bubbles of P2PActivity: favourite, delete, recall. */
@RunWith(RobolectricTestRunner.class)
public class P2PMessageMenuTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    /** Long-presses this view of a bubble and picks the menu item with this title. */
    static void pick(View pressed, String item) {
        // The long click shows the popup, and the application's shadow hands back the latest
        // PopupWindow.
        pressed.performLongClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Idling lets the popup's menu list receive its items before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = pop.getContentView().findViewById(R.id.recyclerView);
        // The popup's list is measured and laid out by hand at 600 by 300, which makes the
        // RecyclerView create the item views that find searches.
        list.measure(0, 0);
        list.layout(0, 0, 600, 300);
        View title = P2PChatTest.find(list, item);
        assertNotNull(item, title);
        while (title.getParent() != list) title = (View) title.getParent();
        title.performClick();
    }

    /** The bubble of this class showing the server message of this mid, once marked sent. */
    static View bubbleOf(P2PActivity chat, Class<?> type, String mid) {
        // Status 0 marks the stored message as sent. The list search afterwards matches by class
        // alone, so it returns the first bubble of that class it reaches.
        Screens.waitFor(() -> DbDao.Companion.getOrCreate(chat).getMessageByMid(mid) != null && DbDao.Companion.getOrCreate(chat).getMessageByMid(mid).getMsgStatus() == 0);
        return P2PMediaTest.inList(chat, type::isInstance);
    }

    @Test
    public void collectionMakesTheServerHoldTheFavourite() {
        P2PActivity chat = openChatWithBob();
        ((EditText) chat.findViewById(R.id.etContent)).setText("keep this");
        chat.findViewById(R.id.tvSend).performClick();
        // serverMessage finds the row by its text; its mid then keys both the local lookup and the
        // favourite check.
        Screens.waitFor(() -> serverMessage("keep this") != null);
        String mid = serverMessage("keep this").getString("mid");
        // Waits for both the stored message and its bubble before the menu is used.
        Screens.waitFor(() -> DbDao.Companion.getOrCreate(chat).getMessageByMid(mid) != null && bubble(chat, "keep this") != null);

        P2PChatTest.pickFromMenu(chat, "keep this", "收藏");
        // Expects exactly one favourite row, owned by uid 10001 and pointing at the sent mid.
        Screens.waitFor(() -> StubServer.table("favorites").size() == 1);
        JSONObject fav = StubServer.table("favorites").getJSONObject(0);
        assertEquals("10001", fav.getString("owner"));
        assertEquals(mid, fav.getString("mid"));
    }

    @Test
    public void deleteRemovesAVoiceMessageFromTheListAndDatabase() throws Exception {
        P2PActivity chat = openChatWithBob();
        File voice = new File(chat.getCacheDir(), "v2.amr");
        Files.write(voice.toPath(), "voice bytes".getBytes());
        // Hands a clip of duration 5 in directly, as the recorder would.
        chat.onVoiceRecorded(voice.getPath(), 5);
        Screens.waitFor(() -> sent("voice") != null);
        String mid = sent("voice").getString("mid");
        View bubble = bubbleOf(chat, MsgAudio.class, mid);

        // The long press goes to the duration view inside the audio bubble, then the confirmation
        // dialog's confirm button is clicked.
        pick(bubble.findViewById(R.id.llDuration), "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // Idling runs the deletion's main-thread work before the database and the list are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DbDao.Companion.getOrCreate(chat).getMessageByMid(mid) == null);
        assertTrue(P2PMediaTest.inList(chat, MsgAudio.class::isInstance) == null);
    }

    @Test
    public void recallWithinItsTimeTurnsAFileIntoANotice() throws Exception {
        P2PActivity chat = openChatWithBob();
        File doc = new File(chat.getCacheDir(), "lineup.txt");
        Files.write(doc.toPath(), "4-4-2".getBytes());
        chat.findViewById(R.id.itemFile).performClick();
        // Answers the file picker's request with this file's URI, as P2PMediaTest does.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        Screens.waitFor(() -> sent("file") != null);
        String mid = sent("file").getString("mid");
        View bubble = bubbleOf(chat, MsgFile.class, mid);

        // Here the long press goes to the whole bubble view.
        pick(bubble, "撤回");
        // Recall sets revoked_at on the server row, and the chat then shows a notice bubble in
        // place of the file name.
        Screens.waitFor(() -> sent("file").getLongValue("revoked_at") > 0);
        Screens.waitFor(() -> bubble(chat, "此消息已撤回") != null);
        assertTrue(bubble(chat, "lineup.txt") == null);
    }
}
