/*
 * Shows a web page in a lazily loaded fragment, where the URL can arrive before or after the view
 * exists. setUrl stores the URL and pushes it to the web view only while the fragment is resumed.
 * Otherwise initData applies the stored URL when it runs. View lookups go through an id-keyed
 * cache that is emptied when the view is destroyed.
 */
package app.live.ui;

import android.view.View;

import app.common.ui.BaseLazyFragment;

import com.ixnelin.moment.R;
import com.ixnelin.moment.widget.x5webview.LoadWebView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LineUpFragment extends BaseLazyFragment {
    /**
     * Last URL passed to setUrl. It is null until then, and initData does nothing while it is
     * null.
     */
    public String urlAddress;
    /**
     * Caches views by resource id, so repeated lookups skip findViewById.
     */
    public Map<Integer, View> viewCache21 = new LinkedHashMap<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_line_up;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        if (urlAddress != null) {
            LoadWebView webView = (LoadWebView) findCachedView(R.id.webView);
            if (webView != null) {
                webView.setUrlAddress(urlAddress);
            }
        }
    }

    @Override
    public void initListener() {
    }

    public final void setUrl(String url) {
        urlAddress = url;
        if (isResumed()) {
            LoadWebView webView = (LoadWebView) findCachedView(R.id.webView);
            if (webView != null) {
                webView.setUrlAddress(urlAddress);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy. The cache is emptied so they are not
        // handed out again.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        viewCache21.clear();
    }

    public View findCachedView(int resId) {
        Map<Integer, View> viewMap = viewCache21;
        View view = viewMap.get(resId);
        // A miss is looked up in the current root and cached only when found. With no root the
        // result is null and nothing is stored.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(resId);
                if (view != null) {
                    viewMap.put(resId, view);
                }
            } else {
                view = null;
            }
        }
        return view;
    }
}
