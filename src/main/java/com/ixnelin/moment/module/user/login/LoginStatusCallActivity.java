/*
 * Shows a single result message after an account flow. initViews picks the status text from the
 * int extra "type", which defaults to 1. Both the back icon and the close area only finish the
 * activity. Views are fetched through findCachedViewById, which memoizes lookups in viewCache.
 */
package com.ixnelin.moment.module.user.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseEmptyActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LoginStatusCallActivity extends BaseEmptyActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public LoginStatusCallActivity() {
        super();
    }

    @Override
    public void initViews() {
        // type 1 shows the registration result, any other type the password reset result
        ((TextView) findCachedViewById(R.id.tvStatus))
                .setText(getIntent().getIntExtra("type", 1) == 1 ? "\u606d\u559c\u4f60,\u6ce8\u518c\u6210\u529f"
                : "\u91cd\u7f6e\u5bc6\u7801\u6210\u529f");
    }

    @Override
    public void bindListeners() {
        ((ImageView) findCachedViewById(R.id.ivBack)).setOnClickListener(v -> onBackClick(v));
        ((RelativeLayout) findCachedViewById(R.id.rlClose)).setOnClickListener(v -> onCloseClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_status_info;
    }

    @Override
    public void setupStatusBar() {}

    // looks a view up by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        // Only non-null results are stored. An id missing from the layout is looked up again on
        // every call and returns null each time, and the callers above dereference the result
        // directly.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
