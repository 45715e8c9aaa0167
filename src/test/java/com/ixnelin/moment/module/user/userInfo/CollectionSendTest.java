/*
 * Tests sending a saved favourite into a one-to-one chat. A single favourite is seeded on
 * StubServer and the user signs in; the test then waits for the favourite to reach the local
 * database and opens P2PActivity with another uid. The chat's favourite button starts
 * CollectionActivity for a result, whose row opens SendCollectionDialog as a preview. Confirming
 * finishes the list with RESULT_OK, and that result is handed back to the chat by hand. The
 * server's messages table must then hold the favourite's text, sent from the signed-in uid to the
 * chat partner.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.chat.P2PActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ui.dialog.SendCollectionDialog;

/** The chat's favourite button: CollectionActivity in send mode, SendCollectionDialog's preview, and the favourite sent to the chat. */
@RunWith(RobolectricTestRunner.class)
public class CollectionSendTest {
    @Before
    public void startApp() {
        TestApp.start();
        // One favourite owned by 10001, the uid this account signs in as, so it is the only row
        // the list can show; 10003 is the uid of the person it was saved from.
        StubServer.call("POST", "_admin/load", "{\"favorites\":["
                + "{\"id\":\"f1\",\"owner\":\"10001\",\"uid\":\"10003\",\"mid\":\"m1\",\"key\":\"m1\",\"msgType\":\"txt\",\"content_type\":\"txt\",\"content\":\"kick-off at eight\",\"type\":\"friend\",\"sender\":\"Coco\",\"name\":\"Coco\",\"sent_time\":1700000000}]}");
        TestApp.login("13800000001");
    }

    /**
     * First message in StubServer's messages table whose content matches; null until the app has
     * sent it.
     */
    private static JSONObject serverMessage(String content) {
        for (Object o : StubServer.table("messages")) if (content.equals(((JSONObject) o).getString("content"))) return (JSONObject) o;
        return null;
    }

    @Test
    public void aFavouritePickedInTheChatIsPreviewedAndSentToTheFriend() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the local database returns the one synced favourite, so the list page has
        // data when it opens.
        Screens.waitFor(() -> DbDao.Companion.getInstance(main).searchCollections("", "", 0, "").size() == 1);
        // Opens the chat directly by intent with uid and name extras for the partner.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), P2PActivity.class).putExtra("uid", "10002").putExtra("name", "Bob");
        P2PActivity chat = Robolectric.buildActivity(P2PActivity.class, open).setup().get();

        chat.findViewById(R.id.itemCollection).performClick();
        // The button starts CollectionActivity for a result, so the pick is meant to return to the
        // chat.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CollectionActivity.class.getName(), pick.intent.getComponent().getClassName());
        CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class, pick.intent).setup().get();
        // The list's title shows it was opened in send mode.
        assertEquals("发送收藏内容", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> {
            // Advances the main looper by 100 ms on each poll, so posted layout and adapter work
            // runs before the text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Screens.text(rv).contains("kick-off at eight");
        });
        rv.getChildAt(0).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof SendCollectionDialog && preview.isShowing());
        // The preview's title is the chat partner's name from the chat intent, not the favourite's
        // sender.
        assertEquals("Bob", ((TextView) preview.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("kick-off at eight", ((TextView) preview.findViewById(R.id.tvContent)).getText().toString());
        // tvReadState acts as the preview's send control; it must finish the list with RESULT_OK.
        preview.findViewById(R.id.tvReadState).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // Robolectric does not pass results between separately built activities, so receiveResult
        // hands the list's result intent to the chat as the answer to the original request.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Screens.waitFor(() -> serverMessage("kick-off at eight") != null);
        JSONObject sent = serverMessage("kick-off at eight");
        // The message must go from the signed-in uid to the chat partner as a friend message.
        assertEquals("10001", sent.getString("from"));
        assertEquals("10002", sent.getString("to"));
        assertEquals("friend", sent.getString("type"));
    }
}
