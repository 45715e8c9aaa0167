/*
 * Shows a match analysis page in one of two modes, picked by tournamentType: for "1" and "2" it
 * loads webUrl into a web view, and for any other type initView removes the web view and builds
 * battle and history child fragments with tabs to switch between them. Loading is lazy.
 * onIndexSelect marks the page ready only for index 3, and initData or onIndexSelect then call
 * refreshContent, which sets isDataLoaded so later selections do not load again. setWebUrl and
 * setTournament call refreshContent again while the fragment is resumed. The type must be set
 * before initView runs, because initView is the only place the child fragments are created.
 */
package app.analyst;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;


import com.ixnelin.moment.R;
import com.ixnelin.moment.widget.x5webview.LoadWebView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class AnalystFragment extends app.common.ui.BaseLazyFragment implements i.f.a.decor.ChangeListener {
    /**
     * Set by refreshContent; onIndexSelect loads only while this is false, so just the first
     * selection triggers a load.
     */
    public boolean isDataLoaded = false;
    /**
     * True only while the last selected index is 3; until then initData returns without loading.
     */
    public boolean isAnalystReady = false;

    /**
     * Views found by getCachedView, keyed by view id; emptied in onDestroyView so views of a
     * destroyed layout are not returned.
     */
    public Map<Integer, View> viewCache18 = new LinkedHashMap<Integer, View>();
    @org.jetbrains.annotations.Nullable
    public androidx.fragment.app.Fragment currentFragment;
    @org.jetbrains.annotations.NotNull
    public java.lang.String tournamentType = "1";
    @org.jetbrains.annotations.Nullable
    public java.lang.String tournamentId;
    @org.jetbrains.annotations.Nullable
    public java.lang.String webUrl;
    /**
     * Both child fragments stay null unless initView ran with a type other than "1" or "2".
     */
    public GameAnalyseBattleFragment battlesFragment;
    public GameAnalyseHistoryFragment historyFragment;

    @java.lang.Override
    public int getLayoutId() {
        return R.layout.frag_analyst;
    }

    public final void setWebUrl(@org.jetbrains.annotations.Nullable
    java.lang.String webUrl) {
        // Equal values, including both null, return early, so the same URL is not reloaded.
        if (Objects.equals(this.webUrl, webUrl)) {
            return;
        }
        this.webUrl = webUrl;
        // When not resumed, the URL is only stored and is used by the next refreshContent.
        if (isResumed()) {
            refreshContent(false);
        }
    }

    public final void setTournament(@org.jetbrains.annotations.NotNull
    java.lang.String tournamentType, @org.jetbrains.annotations.Nullable
    java.lang.String tournamentId, boolean refresh) {
        this.tournamentType = tournamentType;
        this.tournamentId = tournamentId;
        // Only a resumed fragment with refresh true reloads, and refreshContent(true) also passes
        // the new id and type to the child fragments.
        if (isResumed() && refresh) {
            refreshContent(refresh);
        }
    }

    /**
     * 切换子页面，并记录当前页
     */
    public final void switchFragment(androidx.fragment.app.Fragment fragment) {
        // Hides the previous child, adds the target to frameContainer only once and shows it, all
        // in one transaction. commitAllowingStateLoss lets the commit run after state is saved, so
        // this change may be lost on state restore.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment current = this.currentFragment;
        if (current != null && current.isAdded()) {
            transaction.hide(current);
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.frameContainer, fragment);
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        this.currentFragment = fragment;
    }

    @java.lang.Override
    public void onStateChanged(boolean isFresh, int index) {
    }

    /**
     * 实现 ChangeListener 接口的方法，下标为 3 时表示本页被选中，首次选中时加载内容
     */
    @java.lang.Override
    public void onIndexSelect(int index) {
        // Any index other than 3 clears readiness, so initData does nothing after another tab is
        // selected.
        isAnalystReady = index == 3;
        // Needs a created view (resumed, or clRoot found), a ready page and no earlier load.
        if ((isResumed() || getCachedView(R.id.clRoot) != null) && isAnalystReady && !isDataLoaded) {
            refreshContent(false);
        }
    }

    @java.lang.Override
    public void initData() {
        if (!isAnalystReady) {
            return;
        }
        refreshContent(false);
    }

    @java.lang.Override
    public void initListener() {
        // A click on the tab that is already selected does nothing; otherwise it shows its
        // fragment and flips both tabs so only one is selected.
        getCachedView(R.id.tvBattles).setOnClickListener(view -> {
            if (view.isSelected()) {
                return;
            }
            switchFragment(battlesFragment);
            getCachedView(R.id.tvBattles).setSelected(true);
            getCachedView(R.id.tvHistory).setSelected(false);
        });
        getCachedView(R.id.tvHistory).setOnClickListener(view -> {
            if (view.isSelected()) {
                return;
            }
            switchFragment(historyFragment);
            getCachedView(R.id.tvHistory).setSelected(true);
            getCachedView(R.id.tvBattles).setSelected(false);
        });
    }

    @java.lang.Override
    public void initView() {
        // Native tab mode: shows the tab bar and container and takes the web view out of clRoot.
        if (!"1".equals(tournamentType) && !"2".equals(tournamentType)) {
            getCachedView(R.id.clTab).setVisibility(View.VISIBLE);
            getCachedView(R.id.flContainer).setVisibility(View.VISIBLE);
            ((ConstraintLayout) getCachedView(R.id.clRoot)).removeView(getCachedView(R.id.webView));
            // One bundle is shared as arguments by both children, holding the id and type as they
            // are at this point.
            Bundle bundle = new Bundle();
            bundle.putString("tournamentId", tournamentId);
            bundle.putString("tournamentType", tournamentType);
            battlesFragment = new GameAnalyseBattleFragment();
            battlesFragment.setArguments(bundle);
            historyFragment = new GameAnalyseHistoryFragment();
            historyFragment.setArguments(bundle);
            // The battles tab starts selected, matching refreshContent, which shows
            // battlesFragment.
            getCachedView(R.id.tvBattles).setSelected(true);
        }
    }

    public final void refreshContent(boolean refresh) {
        // Set before any work, so a load counts as done even when webUrl is null or the web view
        // is missing.
        isDataLoaded = true;
        if (!"1".equals(tournamentType) && !"2".equals(tournamentType)) {
            // Each call shows the battles page, if it exists.
            if (battlesFragment != null) {
                switchFragment(battlesFragment);
            }
            // Only a refresh pushes the current id and type into existing children.
            if (refresh) {
                if (battlesFragment != null) {
                    battlesFragment.updateTournament(tournamentId, tournamentType);
                }
                if (historyFragment != null) {
                    historyFragment.setTournament(tournamentId, tournamentType);
                }
            }
        } else {
            // Web mode: loads only when a URL is set and the webView is found.
            java.lang.String url = this.webUrl;
            if (url != null) {
                LoadWebView webView = (LoadWebView) getCachedView(R.id.webView);
                if (webView != null) {
                    webView.setUrlAddress(url);
                }
            }
        }
    }

    @java.lang.Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the cache is emptied once the view hierarchy is torn down.
        clearViewCache();
    }

    @java.lang.Override
    public void clearViewCache() {
        viewCache18.clear();
    }

    /**
     * Returns the cached view, or else looks it up from the root view and caches it. It returns
     * null when there is no root view or the id is not found, and null results are not cached, so
     * later calls try again.
     */
    public android.view.View getCachedView(int viewId) {
        Map<Integer, View> cache = viewCache18;
        View view = cache.get(viewId);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(viewId);
                if (view != null) {
                    cache.put(viewId, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    public AnalystFragment() {
        super();
    }
}
