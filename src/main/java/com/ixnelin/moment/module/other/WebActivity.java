/*
 * Loads the "url" extra into an X5WebView and shows the "title" extra in the header; the back icon
 * finishes the screen. Unlike PrivacyWebAct, it applies no web settings here and sets the title in
 * initWebView. Views come through findCachedView, which keeps found views in viewCache.
 */
package com.ixnelin.moment.module.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.widget.X5WebView;


import java.util.LinkedHashMap;
import java.util.Map;

public final class WebActivity extends BaseAct {
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initToolbar() {
        initStatusBar(true);
    }

    @Override
    public void initListener() {
        ((ImageView) findCachedView(R.id.ivBack)).setOnClickListener(view -> onBackClick(this, view));
    }

    @Override
    public void initWebView() {
        ((TextView) findCachedView(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        ((X5WebView) findCachedView(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((X5WebView) findCachedView(R.id.webView)).destroy();
    }

    public static final void onBackClick(WebActivity activity, View view) {
        activity.finish();
    }

    /**
     * Returns the cached view, or looks it up and caches it. Null results are not stored, so a
     * missing id is searched again.
     */
    public View findCachedView(int id) {
        final Map<Integer, View> views = this.viewCache;
        View viewCached = views.get(id);

        if (viewCached == null) {
            viewCached = findViewById(id);

            if (viewCached != null) {
                views.put(id, viewCached);
            }
        }

        return viewCached;
    }
}
