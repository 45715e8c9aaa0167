/*
 * Shows and stores a desktop floating-window switch and opens the system screen where overlay
 * permission is granted. The switch state lives in the "floatingEnable" preference, which
 * initViews reads with a default of true and each click rewrites. The settings button picks a way
 * to reach the overlay-permission screen based on API level and on
 * OverlaySettingsOpener.isCustomRom().
 */
package com.ixnelin.moment.module.user.userInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.extension.OreoKt;
import com.ixnelin.moment.widget.ToggleLayoutView;

import app.util2.PrefsUtils;
import app.util2.overlay.OverlaySettingsOpener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 功能：桌面悬浮窗设置
 */
public final class FloatingActivity extends BaseAct {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override public void bindListeners() {
        // Flips the toggle and then stores its new state. v is the toggle itself, so
        // v.isSelected() already reads the flipped value.
        findCachedViewById(R.id.toggleFloating).setOnClickListener(v -> {
            ((ToggleLayoutView) findCachedViewById(R.id.toggleFloating)).setSelected(!((ToggleLayoutView) findCachedViewById(R.id.toggleFloating)).isSelected());
            PrefsUtils.putBoolean(this, "floatingEnable", v.isSelected());
        });
        findCachedViewById(R.id.ivBack).setOnClickListener(v -> finish());
        findCachedViewById(R.id.tvSettings).setOnClickListener(v -> {
            // Swallows failures such as no activity being able to handle the intent, so a tap may
            // do nothing.
            try {
                // From API 25 (N_MR1) the standard overlay-permission screen is opened for this
                // package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                } else {
                    // Below API 25 on a custom ROM, API 23 and 24 still use the standard screen,
                    // and older releases defer to OverlaySettingsOpener.openSettings.
                    if (OverlaySettingsOpener.isCustomRom()) {
                        if (OreoKt.isAtLeastM()) {
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                        } else {
                            OverlaySettingsOpener.openSettings(this);
                        }
                    } else {
                        // On a stock ROM below API 23 no branch runs, so the tap has no effect.
                        if (OreoKt.isAtLeastM()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception ignored) {}
        });
    }

    /**
     * Nothing to load; the stored state is applied in initViews.
     */
    @Override public void initData() {}

    @Override public int getLayoutId() {
        return R.layout.activity_floating;
    }

    @Override public void initViews() {
        ((ToggleLayoutView) findCachedViewById(R.id.toggleFloating)).setSelected(PrefsUtils.getBoolean2(this, "floatingEnable", true));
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
