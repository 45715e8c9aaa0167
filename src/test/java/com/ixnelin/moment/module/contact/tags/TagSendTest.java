/*
 * Sends a message to every member of tag 601 and checks what the stub server stored and what the
 * history screen lists. openSend loads friend rows between 10001 and 10003 and the two-member tag,
 * logs in, opens the tag detail, clicks send and builds TagSendActivity from the intent it
 * started. It then waits for the header to count two recipients. The first test sends text and
 * then reads the history. The second shows that blank text is refused without a request.
 */
package com.ixnelin.moment.module.contact.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A tag's "send" (TagDetailAct → TagSendActivity) messages every member; TagActivity's history lists what was sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TagSendTest {
    private Activity send;

    @Before
    public void openSend() {
        TestApp.start();
        // 10001 and 10003 are made friends in both directions, and tag 601 holds 10002 and 10003,
        // which gives the (2) in the title and the two recipients counted later.
        StubServer.call("POST", "_admin/load", "{\"friends\":[{\"uid\":\"10001\",\"fid\":\"10003\",\"remark\":\"\"},{\"uid\":\"10003\",\"fid\":\"10001\",\"remark\":\"\"}],"
                + "\"tags\":[{\"id\":\"601\",\"uid\":\"10001\",\"title\":\"球友\",\"users\":\"10002,10003\"}]}");
        TestApp.login("13800000001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagDetailAct.class).putExtra("id", "601");
        Activity detail = Robolectric.buildActivity(TagDetailAct.class, open).setup().get();
        // The detail title joins the tag name with its member count, here 球友(2).
        Screens.waitFor(() -> Screens.text(detail.findViewById(R.id.tvTitle)).contains("球友(2)"));
        detail.findViewById(R.id.tvSend).performClick();
        send = Robolectric.buildActivity(TagSendActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> Screens.text(send.findViewById(R.id.tv_title)).contains("你将发消息给2个朋友"));
    }

    @Test
    public void sendReachesEveryMemberAndShowsInHistory() {
        // Members are shown by nickname, joined with a comma in the order of the tag's users
        // field.
        assertTrue(Screens.text(send.findViewById(R.id.tv_content)).contains("Bob,Coco"));
        ((EditText) send.findViewById(R.id.etContent)).setText("周末踢球");
        send.findViewById(R.id.tv_bottom_sub).performClick();
        Screens.waitFor(send::isFinishing);

        // The setup loads no history and the blank test checks that the table is still empty, so
        // row 0 is the one this send created.
        JSONObject sent = StubServer.table("tag_history").getJSONObject(0);
        assertEquals("周末踢球", sent.getString("content"));
        assertEquals("10002,10003", sent.getString("uids"));
        int toMembers = 0;
        // Every stored message with this text is counted; one message per member gives 2.
        for (Object o : StubServer.table("messages")) if ("周末踢球".equals(((JSONObject) o).getString("content"))) toMembers++;
        assertEquals(2, toMembers);

        // An older history row with one recipient is loaded after the send, so the history screen
        // has to place the new send (2 recipients) above it.
        StubServer.call("POST", "_admin/load", "{\"tag_history\":[{\"id\":\"1\",\"tag_id\":\"601\",\"from_id\":\"10001\",\"content\":\"早些的消息\",\"content_type\":\"txt\",\"m_type\":\"friend\",\"uids\":\"10002\",\"usernames\":\"Bob\",\"user_count\":\"1\",\"created_at\":1797000000,\"remark\":\"\"}]}");
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        // The history icon is polled because it is only shown after the activity's loading.
        Screens.waitFor(() -> tags.findViewById(R.id.ivHistory).isShown());
        tags.findViewById(R.id.ivHistory).performClick();
        Activity history = Robolectric.buildActivity(TagSendHistoryActivity.class, shadowOf(tags).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> Screens.text(history.getWindow().getDecorView()).contains("早些的消息"));
        String shown = Screens.text(history.getWindow().getDecorView());
        assertTrue(shown, shown.indexOf("周末踢球") >= 0 && shown.indexOf("周末踢球") < shown.indexOf("早些的消息"));
        // 共2位接收人 can only come from the new send, since the loaded row records user_count 1.
        assertTrue(shown, shown.contains("共2位接收人"));
    }

    @Test
    public void blankTextIsNotSent() {
        ((EditText) send.findViewById(R.id.etContent)).setText("   ");
        // No wait follows the click: the toast, the unfinished activity and the empty table are
        // checked at once, so text made only of spaces is refused before anything reaches the
        // server.
        send.findViewById(R.id.tv_bottom_sub).performClick();
        assertEquals("请输入发送的内容", Screens.toastText());
        assertFalse(send.isFinishing());
        assertTrue(StubServer.table("tag_history").isEmpty());
    }
}
