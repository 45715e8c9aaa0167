/*
 * Settings screen for two per-account chat switches and a clear-history action. initViews reads
 * both booleans from PrefsUtils into the toggle views, each keyed by a name plus App.uid. Each
 * toggle click flips the view's selected state and writes the new state back under the same key.
 * Clearing history goes through a confirmation dialog, whose listener deletes records through
 * DbDao and then posts on the default EventBus.
 */
package com.ixnelin.moment.module.user.userInfo;

import android.view.View;
import android.widget.ImageView;

import app.ui.dialog.ExitLoginDialog;
import app.event.SocketEvent;
import app.util2.PrefsUtils;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.widget.ToggleLayoutView;
import com.ixnelin.moment.widget.ViewMoreGroupView;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 聊天设置
 */
public final class ChatSettingActivity extends BaseAct {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public ChatSettingActivity() {
        super();
    }

    @Override
    public void initViews() {
        // The keys end with App.uid, so each account keeps its own switches. Both default to
        // off, and they must match the keys written in the toggle handlers.
        boolean modelEar = PrefsUtils.getBoolean2(this, "modelEar" + App.uid, false);
        boolean enterSendMsg = PrefsUtils.getBoolean2(this, "enterSendMsg" + App.uid, false);
        ((ToggleLayoutView) findCachedViewById(R.id.toggleModelEar)).setSelected(modelEar);
        ((ToggleLayoutView) findCachedViewById(R.id.toggleEnterSend)).setSelected(enterSendMsg);
    }

    @Override
    public void bindListeners() {
        ((ToggleLayoutView) findCachedViewById(R.id.toggleModelEar)).setOnClickListener(v -> onModelEarToggle(v));
        ((ToggleLayoutView) findCachedViewById(R.id.toggleEnterSend)).setOnClickListener(v -> onEnterSendToggle(v));
        ((ViewMoreGroupView) findCachedViewById(R.id.itemClearChat)).setOnClickListener(v -> onClearChatClick(v));
        ((ImageView) findCachedViewById(R.id.ivBack)).setOnClickListener(v -> onBackClick(v));
    }

    /**
     * The listener is set on this same toggle view, so v and the looked-up view are one object,
     * and the saved value is the state after the flip. For example, an unselected toggle becomes
     * selected on click, and true is stored. The flip must come before putBoolean, or the old
     * state would be saved.
     */
    private void onModelEarToggle(View v) {
        int toggleId = R.id.toggleModelEar;
        ((ToggleLayoutView) findCachedViewById(toggleId))
                .setSelected(!((ToggleLayoutView) findCachedViewById(toggleId)).isSelected());
        PrefsUtils.putBoolean(this, "modelEar" + App.uid, v.isSelected());
    }

    /**
     * Same flip-then-save order as the ear toggle, stored under the enterSendMsg key that
     * initViews reads back.
     */
    private void onEnterSendToggle(View v) {
        int toggleId = R.id.toggleEnterSend;
        ((ToggleLayoutView) findCachedViewById(toggleId))
                .setSelected(!((ToggleLayoutView) findCachedViewById(toggleId)).isSelected());
        PrefsUtils.putBoolean(this, "enterSendMsg" + App.uid, v.isSelected());
    }

    /**
     * Nothing is deleted here. The delete and the event only run from the click listener handed to
     * the dialog below, after it is shown.
     */
    private void onClearChatClick(View v) {
        ExitLoginDialog dialog = new ExitLoginDialog(this);
        dialog.setTexts("\u662f\u5426\u6e05\u9664\u6240\u6709\u4e2a\u4eba\u548c\u7fa4\u7684\u804a\u5929\u8bb0\u5f55\uff1f",
                getString(R.string.string_confirm));
        dialog.setClickListener(view -> clearChatRecords(view));
        dialog.show();
    }

    private void clearChatRecords(View v) {
        // deletes the stored messages, then posts a "clearMsg" event
        DbDao.Companion.getOrCreate(this).clearChatByDuration(0L, 0L, 2);
        EventBus.getDefault().post(new SocketEvent("clearMsg", null, false, null, 12, null));
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_setting;
    }

    @Override
    public void setupStatusBar() {}

    // looks a view up by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        // A missing id is not cached and returns null. Every caller here casts and uses the
        // result, so each id must exist in activity_chat_setting.
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
