/*
 * Controls an assisted-location switch per user, stored as an int under "locationToggle" plus
 * App.uid. Value 0 means no explicit choice, and the switch then mirrors whether coarse location
 * is granted. Value 1 means on and 2 means off. Turning the switch on from API 23 needs
 * ACCESS_COARSE_LOCATION; without it, a runtime request with code 0 is made and
 * onRequestPermissionsResult finishes the change.
 */
package com.ixnelin.moment.module.user.userInfo;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.extension.OreoKt;
import com.ixnelin.moment.widget.ToggleLayoutView;

import app.util2.PrefsUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 功能：辅助位置设置
 */
public final class LocationActivity extends BaseAct {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override public void bindListeners() {
        findCachedViewById(R.id.toggleFakeLocation).setOnClickListener(v -> {
            // Turning off only updates the view and stores 2. The permission itself is left as it
            // is.
            if (((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).isSelected()) {
                ((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).setSelected(!((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).isSelected());
                PrefsUtils.putInt(this, "locationToggle" + App.uid, 2);
            } else {
                if (OreoKt.isAtLeastM()) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // The toggle stays off until the result for request code 0 arrives.
                        ActivityCompat.requestPermissions(LocationActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    } else {
                        ((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).setSelected(true);
                        PrefsUtils.putInt(this, "locationToggle" + App.uid, 1);
                    }
                } else {
                    ((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).setSelected(true);
                    PrefsUtils.putInt(this, "locationToggle" + App.uid, 1);
                }
            }
        });
        findCachedViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }

    @Override public void initData() {
        // For 0 the switch shows on when permission is granted, or on before API 23. Any value
        // other than 0, 1 or 2 leaves the layout's default state.
        switch (PrefsUtils.getInt2(this, "locationToggle" + App.uid, 0)) {
            case 0: {
                ((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).setSelected(OreoKt.isAtLeastM() ? ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED : true);
            }
            break;

            case 1: {
                ((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).setSelected(true);
            }
            break;

            case 2: {
                ((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).setSelected(false);
            }
            break;
        }
    }

    @Override public void initViews() {}

    @Override public int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // An empty grantResults, as with a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PrefsUtils.putInt(this, "locationToggle" + App.uid, 1);
                ((ToggleLayoutView) findCachedViewById(R.id.toggleFakeLocation)).setSelected(true);
            } else {
                // A denial stores 0 rather than 2, so on the next visit the switch again follows
                // the permission state; the view is left unchanged here.
                PrefsUtils.putInt(this, "locationToggle" + App.uid, 0);
            }
        }
    }

    /** Looks up a view by id, caching it after the first successful lookup. */
    public View findCachedViewById(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        // Misses are not cached, so a null result is looked up again on the next call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
