/*
 * Drives voice calls against the stub server and the test RtcEngine. callBobFromChat opens the
 * chat with 10002, taps call, builds the started VoiceCallActivity and waits for the VOICE_CALL
 * invite to reach the server. The far side acts either through RtcEngine.remoteJoined and
 * remoteLeft on a channel named from the call, or through asBob, a form POST under 10002's
 * session. Each test then reads the call screen's status text, the static
 * VoiceCallActivity.agoraServer and AgoraServer.instance (which ending a call sets to null), and
 * the call records stored in the local chat with key friend10002.
 */
package com.ixnelin.moment.module.chat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.chat.P2PActivity;
import com.ixnelin.moment.module.chat.TeamChatActivity;
import com.ixnelin.moment.widget.FloatCallView;
import com.ixnelin.moment.module.chat.VoiceCallActivity;
import com.ixnelin.moment.server.AgoraServer;
import com.ixnelin.moment.server.TalkingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import app.net.UrlConfig;
import io.agora.rtc.RtcEngine;
import com.yhao.floatwindow.FloatWindow;

/** One-to-one calls from the chat with a friend: ringing, answered, speaker and mute, hang up, the call record in the chat. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    @Before
    public void startApp() {
        // Each test starts signed in as 10001.
        TestApp.start();
        TestApp.login("13800000001");
    }

    private VoiceCallActivity callBobFromChat() {
        // Only the uid extra is passed; the chat takes its peer from it.
        P2PActivity chat = Robolectric.buildActivity(P2PActivity.class, new Intent().putExtra("uid", "10002")).setup().get();
        chat.findViewById(R.id.ivCall).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), started.getComponent().getClassName());
        // Building the recorded intent by hand runs the call screen's setup, since starting an
        // activity under Robolectric only records the intent.
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, started).setup().get();
        // The invite is the message with content_type VOICE_CALL; waiting for it makes sure the
        // call has gone out before the test acts as the far side.
        Screens.waitFor(() -> StubServer.table("messages").stream().anyMatch(m -> "VOICE_CALL".equals(((JSONObject) m).getString("content_type"))));
        return call;
    }

    /** Bob's device: a request to the server under his own session. */
    static void asBob(String path, String form) {
        // The token is loaded on every call, so asBob needs no earlier setup.
        StubServer.call("POST", "_admin/load", "{\"tokens\":[{\"token\":\"bob-token\",\"uid\":\"10002\"}]}");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.apiUrl + path).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("token", "bob-token");
            // The body is sent as a form, so form must already be URL-encoded name=value pairs
            // joined by &.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Only the HTTP status is checked, not the code field in the reply.
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String status(VoiceCallActivity call) {
        return ((TextView) call.findViewById(R.id.tvStatus)).getText().toString();
    }

    private static List<MsgBean> chat(String key) {
        // Reads at most 20 stored messages for a chat key, e.g. friend10002 for the chat with
        // 10002.
        return DbDao.Companion.getOrCreate(RuntimeEnvironment.getApplication()).queryMessages(key, null, null, 20);
    }

    @Test
    public void callAnsweredThenHungUpWritesTheCallTime() {
        Robolectric.buildActivity(MainActivity.class).setup(); // its start loads the friends, whose names the call screen shows
        Screens.waitFor(() -> "Bob".equals(DbDao.Companion.getOrCreate(RuntimeEnvironment.getApplication()).getUserDisplayName("10002")));
        VoiceCallActivity call = callBobFromChat();
        assertEquals("Bob", ((TextView) call.findViewById(R.id.tvName)).getText().toString());
        assertEquals("正在等待对方接听", status(call));
        // The first VOICE_CALL row is the invite, sent from 10001 to 10002.
        JSONObject invite = (JSONObject) StubServer.table("messages").stream()
                .filter(m -> "VOICE_CALL".equals(((JSONObject) m).getString("content_type"))).findFirst().get();
        assertEquals("10001", invite.getString("from"));
        assertEquals("10002", invite.getString("to"));
        assertEquals("正在等待对方接听", status(call));
        // Starting the call also starts TalkingServer as a service.
        assertEquals(TalkingServer.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Bob accepts: his engine joins the caller's channel.
        RtcEngine.remoteJoined("friend-10001", 10002);
        // The callee joined channel friend-10001, named after the caller's uid; the engine's
        // user-joined flag must be set before time is moved on.
        Screens.waitFor(() -> VoiceCallActivity.agoraServer.getUserJoined());
        // Advancing one second lets the call timer tick, so status turns from the waiting text to
        // an mm:ss time such as 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(status(call), status(call).matches("\\d\\d:\\d\\d"));

        // Each toggle is checked both on the button's selected state and in the engine.
        call.findViewById(R.id.tvSpeaker).performClick();
        assertTrue(call.findViewById(R.id.tvSpeaker).isSelected());
        assertTrue(VoiceCallActivity.agoraServer.isSpeakerphoneOn());
        call.findViewById(R.id.tvMute).performClick();
        assertTrue(call.findViewById(R.id.tvMute).isSelected());
        assertTrue(VoiceCallActivity.agoraServer.getMuted());

        // Into the floating window (the user has allowed drawing over apps) and back by tapping it.
        ShadowSettings.setCanDrawOverlays(true);
        // Minimizing finishes the call screen while the call goes on in the floating view.
        call.findViewById(R.id.ivMinimize).performClick();
        assertTrue(call.isFinishing());
        FloatCallView bubble = (FloatCallView) FloatWindow.get().getView();
        // Tapping the floating view starts VoiceCallActivity from the application context, so its
        // intent is read from the application's shadow.
        bubble.performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), back.getComponent().getClassName());
        // The rebuilt screen shows the in-call status and the peer's name from the running call.
        call = Robolectric.buildActivity(VoiceCallActivity.class, back).setup().get();
        assertEquals("通话中", status(call));
        assertEquals("Bob", ((TextView) call.findViewById(R.id.tvName)).getText().toString());

        // Hanging up an answered call clears both static references and stores a record that
        // starts with the call-time text; the chat's recent row then shows the voice-call label.
        call.findViewById(R.id.tvHangup).performClick();
        assertTrue(call.isFinishing());
        assertNull(VoiceCallActivity.agoraServer);
        assertNull(AgoraServer.instance);
        List<MsgBean> msgs = chat("friend10002");
        assertNotNull(msgs);
        assertTrue(msgs.stream().anyMatch(m -> m.getContent() != null && m.getContent().startsWith("通话时间")));
        assertEquals("[语音通话]", DbDao.Companion.getOrCreate(call).getRecentChatByListId("friend10002").getBean().getContent());
    }

    @Test
    public void bobRefusesTheCallAndCancelWritesItsRecord() {
        VoiceCallActivity call = callBobFromChat();
        // Bob's device refuses: the server relays the event to Alice's chat socket.
        asBob("push_voice_event", "id=10001&type=1&event=refuse_voice");
        // The refusal closes the call screen without any tap.
        Screens.waitFor(call::isFinishing);
        assertNull(VoiceCallActivity.agoraServer);
        assertTrue(chat("friend10002").stream().anyMatch(m -> "对方已拒绝".equals(m.getContent())));

        // A second call that Alice cancels before Bob answers.
        Screens.waitFor(() -> AgoraServer.instance == null);
        VoiceCallActivity again = callBobFromChat();
        // Hanging up before anyone joins stores a cancel record instead of a call time.
        again.findViewById(R.id.tvHangup).performClick();
        assertTrue(again.isFinishing());
        assertTrue(chat("friend10002").stream().anyMatch(m -> "已取消".equals(m.getContent())));
    }

    @Test
    public void incomingInviteRingsAndIsRefused() {
        // MainActivity is running while the invite arrives, and it is finished at the end of the
        // test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor(() -> true);
        // 10002 sends a VOICE_CALL message to 10001, with the URL-encoded remark as its payload.
        asBob("send", "to=10001&type=1&content=&content_type=VOICE_CALL&remark=" + "%7B%22token%22%3A%22t1%22%2C%22user_list%22%3A%22%5B10001%5D%22%7D");
        // peek leaves the intent in place; it is taken only once it is known to be the call
        // screen.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && VoiceCallActivity.class.getName().equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName()));
        Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("10002", invite.getStringExtra("id"));
        // callStatus 1 marks an incoming call; a missing extra would read as 0.
        assertEquals(1, invite.getIntExtra("callStatus", 0));
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, invite).setup().get();
        assertEquals("邀请你语音通话", status(call));
        assertTrue(call.findViewById(R.id.tvAccept).isShown());

        // Hanging up an unanswered incoming call refuses it and stores a refused record.
        call.findViewById(R.id.tvHangup).performClick();
        assertTrue(call.isFinishing());
        Screens.waitFor(() -> AgoraServer.instance == null);
        assertTrue(chat("friend10002").stream().anyMatch(m -> "已拒绝".equals(m.getContent())));
        main.finish();
    }

    private static boolean inRoom(String uid) {
        // True when the server's voice_rooms table has a row for group 20001 with this uid.
        return StubServer.table("voice_rooms").stream().anyMatch(v -> "20001".equals(((JSONObject) v).getString("gid")) && uid.equals(((JSONObject) v).getString("uid")));
    }

    @Test
    public void groupCallMembersJoinAndLeave() {
        // Group 20001 is owned by 10001 (role 2), with 10002 and 10003 as role 0 members.
        StubServer.call("POST", "_admin/load", "{\"groups\":[{\"gid\":\"20001\",\"groupname\":\"Team\",\"owner\":\"10001\"}],"
                + "\"members\":[{\"gid\":\"20001\",\"uid\":\"10001\",\"role\":2},{\"gid\":\"20001\",\"uid\":\"10002\",\"role\":0},{\"gid\":\"20001\",\"uid\":\"10003\",\"role\":0}]}");
        TeamChatActivity team = Robolectric.buildActivity(TeamChatActivity.class, new Intent().putExtra("gid", "20001")).setup().get();
        team.findViewById(R.id.ivCall).performClick();
        Intent started = shadowOf(team).getNextStartedActivity();
        // A call started from the group chat carries group in its type extra.
        assertEquals("group", started.getStringExtra("type"));
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, started).setup().get();
        // The group invite is addressed to the gid, not to a user.
        Screens.waitFor(() -> StubServer.table("messages").stream().anyMatch(m -> "VOICE_CALL".equals(((JSONObject) m).getString("content_type"))
                && "20001".equals(((JSONObject) m).getString("to"))));

        // Remote members join the channel named group- plus the gid.
        RtcEngine.remoteJoined("group-20001", 10002);
        RtcEngine.remoteJoined("group-20001", 10003);
        // With both members joined, the server also lists 10001 in the group's voice room.
        Screens.waitFor(() -> VoiceCallActivity.agoraServer.getJoinList().size() == 2 && inRoom("10001"));
        assertEquals("通话中", status(call));

        // One member leaving keeps the call going, and the hang-up button stays shown.
        RtcEngine.remoteLeft("group-20001", 10003);
        Screens.waitFor(() -> VoiceCallActivity.agoraServer.getJoinList().size() == 1);
        assertTrue(call.findViewById(R.id.tvHangup).isShown());
        // When the last remote member leaves, the call ends by itself and 10001's room row is
        // removed.
        RtcEngine.remoteLeft("group-20001", 10002);
        Screens.waitFor(call::isFinishing);
        Screens.waitFor(() -> !inRoom("10001"));
        assertNull(VoiceCallActivity.agoraServer);
    }
}
