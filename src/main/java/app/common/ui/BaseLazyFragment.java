/*
 * Keeps one inflated root view per fragment instance and hands it back each time the framework
 * asks for the view again. Unlike an inflate-time setup, initView, initData and initListener run
 * from onViewCreated, after the view has been returned. hasInitialized lets them run only on the
 * first onViewCreated of the instance, so later view recreations reuse both the view and whatever
 * state the init methods set up. showToast and the view cache behave as in the eager base.
 */
package app.common.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixnelin.moment.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseLazyFragment extends Fragment {
    public View rootView;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Set once and never cleared, not even in onDestroyView, so the init methods run at most once
     * per fragment instance.
     */
    public final AtomicBoolean hasInitialized = new AtomicBoolean(false);
    /**
     * 获取布局id
     *
     * @return 布局id
     */
    public abstract int getLayoutId();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化监听器
     */
    public abstract void initListener();

    /**
     * 初始化视图
     */
    public abstract void initView();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView != null) {
            // Detach the cached root view from its old parent before it is reused
            ViewGroup parent = null;
            View view = this.rootView;
            if (view != null) {
                ViewParent viewParent = view.getParent();
                if (viewParent != null) {
                    // A view still attached to a parent cannot be added again, because the
                    // framework would throw IllegalStateException.
                    parent = (ViewGroup) viewParent;
                }
            }
            if (parent != null) {
                parent.removeView(this.rootView);
            }

        } else {
            // The layout is only inflated here; setup waits for onViewCreated.
            this.rootView = inflater.inflate(getLayoutId(), null);
        }

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs after onCreateView has returned, so getView() already gives rootView inside
        // the init methods. The flag is set before they run, so any later onViewCreated skips
        // them.
        if (!this.hasInitialized.get()) {
            this.hasInitialized.set(true);
            initView();
            initData();
            initListener();
        }
    }

    @SuppressLint({"ShowToast"})
    public final void showToast(String content) {
        // Null or empty text returns before any context is touched.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // requireContext throws when the fragment is detached, and the catch turns that into a
        // no-op.
        try {
            Toast toast = new Toast(requireContext().getApplicationContext());
            View view = LayoutInflater.from(requireContext().getApplicationContext()).inflate(R.layout.layout_sb_toast, null);
            ((TextView) view.findViewById(R.id.tvToast)).setText(content);
            toast.setView(view);
            // 17 is Gravity.CENTER, with no offset.
            toast.setGravity(17, 0, 0);
            toast.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * 清除视图缓存
     */
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the cache is cleared; rootView and hasInitialized stay in place for the next view.
        clearViewCache();
    }
}
