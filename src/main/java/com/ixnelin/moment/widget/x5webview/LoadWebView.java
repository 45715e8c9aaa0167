package com.ixnelin.moment.widget.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnelin.moment.widget.X5WebView;

/**
 * Web view of the match pages (analysis, line-ups): loads the page address it is given, once per
 * address.
 */
public class LoadWebView extends X5WebView {

    private String urlAddress;

    public LoadWebView(Context context) {
        super(context);
    }

    public LoadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlAddress(String url) {
        if (url == null || url.equals(urlAddress)) {
            return;
        }
        urlAddress = url;
        loadUrl(url);
    }

    public String getUrlAddress() {
        return urlAddress;
    }
}
