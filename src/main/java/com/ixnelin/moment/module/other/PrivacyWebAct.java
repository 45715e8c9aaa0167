/*
 * Shows a web page in a plain WebView, with its address and header text taken from the "url" and
 * "title" intent extras; the back icon finishes the screen. JavaScript is on, while zoom, DOM
 * storage and caching are off. Views are reached through findCachedView, which stores each
 * findViewById result in viewCache so later lookups skip the view tree.
 */
package com.ixnelin.moment.module.other;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;


import java.util.LinkedHashMap;
import java.util.Map;

public final class PrivacyWebAct extends BaseAct {
    /**
     * Maps layout ids to their views; it is filled lazily by findCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_web;
    }

    @Override
    public void initToolbar() {
        initStatusBar(true);
        ((TextView) findCachedView(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initListener() {
        ((ImageView) findCachedView(R.id.ivBack)).setOnClickListener(view -> onBackClick(PrivacyWebAct.this, view));
    }

    public static final void onBackClick(PrivacyWebAct activity, View view) {
        activity.finish();
    }

    @Override
    public void initWebView() {
        // A missing "url" extra loads an empty string rather than null.
        final String url = getIntent().getStringExtra("url");
        WebSettings settings = ((WebView) findCachedView(R.id.webView)).getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //关闭缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);

        settings.setDomStorageEnabled(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE together with the app cache being off makes each load skip cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ((WebView) findCachedView(R.id.webView)).loadUrl((url == null ? "" : url));
    }

    @Override
    public void onDestroy() {
        ((WebView) findCachedView(R.id.webView)).destroy();
        super.onDestroy();
    }

    /**
     * Returns the cached view, or looks it up and caches it. A null result is not stored, so a
     * missing id is searched again on the next call.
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
