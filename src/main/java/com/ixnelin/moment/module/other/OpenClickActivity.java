/*
 * Handles taps on push notifications. onCreate first reads a JSON payload from the intent URI, or
 * from the "JMessageExtra" extra when there is no URI. It unwraps that payload's "n_extras" field
 * and then routes on login state and on whether MainActivity is alive. When the main screen
 * already runs, dispatchPushData uses the payload's fields to open one of these: a tournament
 * screen, an incoming voice call, the friend-request list, a one-to-one chat or a group chat. A
 * timestamp stored under "intent_enter_time" keeps a repeated chat push from reopening a chat.
 * Every parse or routing exception is swallowed, and the activity finishes itself at the end of
 * onCreate.
 */
package com.ixnelin.moment.module.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnelin.moment.core.App;
import com.ixnelin.moment.entity.NotifyVoiceData;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.chat.P2PActivity;
import com.ixnelin.moment.module.chat.TeamChatActivity;
import com.ixnelin.moment.module.chat.VoiceCallActivity;
import com.ixnelin.moment.module.contact.NewNotifyActivity;
import com.ixnelin.moment.module.match.MatchActivity;
import com.ixnelin.moment.module.user.login.LoginActivity;

import com.alibaba.fastjson.JSON;
import app.event.SocketEvent;
import app.util2.ActivityTracker;
import app.util2.DebugLogger;
import app.util2.PrefsUtils;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;
import org.json.JSONObject;

public final class OpenClickActivity extends Activity {
    /**
     * The checks run in a fixed order: tournament keys, then "uid_token", then the payload is
     * parsed as a chat message. The first branch that matches returns, so a payload with both
     * tournament keys never reaches the call or chat handling.
     */
    public final synchronized void dispatchPushData(String jsonData) {
        try {
            final JSONObject object = new JSONObject(jsonData);
            if (object.has("tournament_id") && object.has("tournament_type")) {
                final String tournamentId = object.getString("tournament_id");
                final String tournamentType = object.getString("tournament_type");

                // 跳转赛事界面
                ActivityTracker.getInstance().finishActivity(MatchActivity.class.getSimpleName());
                startActivity(new Intent(this, MatchActivity.class)
                        .putExtra("type", tournamentType)
                        .putExtra("id", tournamentId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }

            if (object.has("uid_token")) {
                final NotifyVoiceData data = JSON.parseObject(jsonData, NotifyVoiceData.class);
                // A call offer is honoured for 30 seconds after getTime(), which is compared in
                // seconds. For example, time 1000 at now 1020 opens the call with a "time" extra
                // of 10, while at now 1031 nothing opens and the method still returns.
                if ((data.getTime() + 30) > (System.currentTimeMillis() / 1000)) {
                    // A channel containing "group" is a group call whose id is the channel with
                    // "group-" removed. Any other channel is a friend call with "presence-"
                    // removed, so "presence-42" gives id "42".
                    final String chatType = data.getChannel().contains("group") ? "group" : "friend";
                    startActivity(new Intent(this, VoiceCallActivity.class)
                            .putExtra("id", data.getChannel().contains("group") ?
                                    data.getChannel().replace("group-", "") :
                                    data.getChannel().replace("presence-", ""))
                            .putExtra("type", chatType)
                            .putExtra("callStatus", 1)
                            .putExtra("idList", "[" + TextUtils.join(",", data.getUsersList()) + "]")
                            .putExtra("token", data.getUid_token())
                            .putExtra("background", 1)
                            .putExtra("time", ((data.getTime() + 30) - (System.currentTimeMillis() / 1000))));
                }
                return;
            }

            // An empty "{}" object has neither key, so it stops here instead of being parsed as a
            // chat message. An empty string has already thrown in the JSONObject constructor and
            // been swallowed.
            if (TextUtils.isEmpty(jsonData) || Intrinsics.areEqual(jsonData, "{}")) {
                return;
            }

            // 聊天消息推送
            final MsgBean bean = JSON.parseObject(jsonData, MsgBean.class);
            // For a friend request, the stored apply count for the current uid is zeroed, the
            // notice list opens, and a "clearApplyCount" event goes out on EventBus.
            if (!TextUtils.isEmpty(bean.getType()) && Intrinsics.areEqual(bean.getType(), "apply_friend")) {
                PrefsUtils.putInt(this, "applyFriendCount" + App.uid, 0);
                startActivity(new Intent(this, NewNotifyActivity.class));
                EventBus.getDefault().post(new SocketEvent("clearApplyCount", null, false, null, 12, null));
                return;
            }

            // Chat messages with no recipient are dropped.
            if (bean.getTo() == null) {
                return;
            }

            if (Intrinsics.areEqual(bean.getType(), "friend")) {
                // If a one-to-one chat with this sender is already showing, it is simply started
                // again with the same uid and name, without the timestamp check.
                if (P2PActivity.Companion.getInstance() != null &&
                        Intrinsics.areEqual(P2PActivity.Companion.getCurrentUid(), bean.getFrom())) {
                    startActivity(new Intent(this, P2PActivity.class)
                            .putExtra("uid", bean.getFrom())
                            .putExtra("name", bean.getFrom_name()));
                    return;
                }

                // A push whose timestamp equals the stored one is ignored, so each message opens a
                // chat at most once. Both chat screens are finished first. currentUid is set
                // before starting, so a later push from the same sender matches the check above.
                if (PrefsUtils.getInt2(this, "intent_enter_time", 0) != bean.getTimestamp()) {
                    PrefsUtils.putInt(this, "intent_enter_time", bean.getTimestamp());
                    if (P2PActivity.Companion.getInstance() != null) {
                        P2PActivity.Companion.getInstance().finish();
                    }
                    if (TeamChatActivity.Companion.getInstance() != null) {
                        TeamChatActivity.Companion.getInstance().finish();
                    }
                    P2PActivity.Companion.setCurrentUid(bean.getFrom());
                    startActivity(new Intent(this, P2PActivity.class)
                            .putExtra("uid", bean.getFrom())
                            .putExtra("name", bean.getFrom_name()));
                }
                return;
            }

            // Group messages use getTo() as the group id and follow the same rule as friends: an
            // open chat with the same gid is reused directly.
            if (TeamChatActivity.Companion.getInstance() != null &&
                    Intrinsics.areEqual(TeamChatActivity.Companion.getCurrentGid(), bean.getTo())) {
                startActivity(new Intent(this, TeamChatActivity.class)
                        .putExtra("gid", bean.getTo())
                        .putExtra("name", bean.getTo_name()));
                return;
            }

            // This is the same timestamp dedupe as the friend branch. Setting currentGid before
            // the start lets later pushes for this group take the reuse path.
            if (PrefsUtils.getInt2(this, "intent_enter_time", 0) != bean.getTimestamp()) {
                PrefsUtils.putInt(this, "intent_enter_time", bean.getTimestamp());
                if (P2PActivity.Companion.getInstance() != null) {
                    P2PActivity.Companion.getInstance().finish();
                }
                if (TeamChatActivity.Companion.getInstance() != null) {
                    TeamChatActivity.Companion.getInstance().finish();
                }
                TeamChatActivity.Companion.setCurrentGid(bean.getTo());
                startActivity(new Intent(this, TeamChatActivity.class)
                        .putExtra("gid", bean.getTo())
                        .putExtra("name", bean.getTo_name()));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The payload is taken from the URI first and falls back to the "JMessageExtra" string
            // extra only when the URI gives nothing.
            DebugLogger.Companion.log("Kaltrin", "OpenClickActivity  ");
            final Uri uri = getIntent().getData();
            String data = uri == null ? null : uri.toString();
            DebugLogger.Companion.log("Kaltrin", "OpenClickActivity :data1 " + data + " ");

            if (TextUtils.isEmpty(data)) {
                if (getIntent().getExtras() != null) {
                    final Bundle extras = getIntent().getExtras();
                    data = extras == null ? null : extras.getString("JMessageExtra");
                }
            }

            DebugLogger.Companion.log("Kaltrin", "OpenClickActivity :data2 " + data + " ");

            // The outer payload is a wrapper, and only its "n_extras" value is routed. If that
            // field is missing, getString throws, routing is skipped and finish still runs.
            if (!TextUtils.isEmpty(data)) {
                data = new JSONObject(data).getString("n_extras");
            }

            // With no saved token the user goes to login and the payload is discarded.
            if (TextUtils.isEmpty(PrefsUtils.getString2(this, "token", null))) {
                AnkoInternals.internalStartActivity(this, LoginActivity.class, new Pair[0]);
            } else if (MainActivity.Companion.getInstance() == null) {
                AnkoInternals.internalStartActivity(this, MainActivity.class, new Pair[]{TuplesKt.to("pushData", data)});
            } else if (!TextUtils.isEmpty(data) && data != null) {
                dispatchPushData(data);
            }
        } catch (Exception ignored) {
        }

        // finish sits outside the try, so this trampoline activity closes even when parsing or
        // routing failed.
        finish();
    }

}
