/*
 * Hosts the user screen and closes it when the user is logged out. It registers with the default
 * EventBus in initData and unregisters in onDestroy, and in between receives LoginSuccessEvent on
 * the main thread.
 */
package com.ixnelin.moment.module.user.userInfo;

import android.view.View;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;

import app.event.LoginSuccessEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class UserActivity extends BaseAct {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override public void initData() {
        EventBus.getDefault().register(this);
    }

    @Override public void bindListeners() {

        findCachedViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void loginEvent(LoginSuccessEvent event) {
        // Only a logged-out event closes the screen; a login event is ignored.
        if (!event.isLogin()) {
            finish();
        }
    }

    @Override public void initViews() {

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the bus holds no reference to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_user;
    }

    /** Looks up a view by id, caching it after the first successful lookup. */
    public View findCachedViewById(int id) {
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
