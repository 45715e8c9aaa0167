/*
 * Base for fragments that build their view only once. On the first onCreateView it inflates the
 * layout and runs initView, initData and initListener, in that order. When the fragment's view is
 * recreated later, the same root view is returned and none of the three runs again. onDestroyView
 * clears viewCache but keeps rootView for that reuse. showToast shows a centered toast built from
 * an app layout.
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

public abstract class BaseFragment extends Fragment {
    public View rootView;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initListener();

    public abstract void initView();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView != null) {
            // Detach the cached root view from its old parent before it is reused
            ViewGroup parent = null;
            // A view that still has a parent cannot be added to another one, because the framework
            // throws IllegalStateException, so the old link is cut first.
            View view = this.rootView;
            if (view != null) {
                ViewParent viewParent = view.getParent();
                if (viewParent != null) {
                    parent = (ViewGroup) viewParent;
                }
            }
            if (parent != null) {
                // Only rootView is removed; other children of the old parent stay attached.
                parent.removeView(this.rootView);
            }

        } else {
            // With a null parent, the root's layout_ attributes are not applied here and nothing
            // is attached; the fragment manager adds the returned view to its container.
            this.rootView = inflater.inflate(getLayoutId(), null);
            initView();
            initData();
            initListener();
        }

        return this.rootView;
    }

    public final View getRootView() {
        return this.rootView;
    }

    @SuppressLint({"ShowToast"})
    public final void showToast(String content) {
        try {
            // Null or empty text shows nothing.
            if (!TextUtils.isEmpty(content)) {
                // The application context keeps the toast independent of the Activity.
                // requireContext throws when the fragment is not attached, and the catch turns
                // that into a silent no-op.
                Toast toast = new Toast(requireContext().getApplicationContext());
                View view = LayoutInflater.from(requireContext().getApplicationContext()).inflate(R.layout.layout_sb_toast, null);
                ((TextView) view.findViewById(R.id.tvToast)).setText(content);
                toast.setView(view);
                // 17 is Gravity.CENTER, with no offset.
                toast.setGravity(17, 0, 0);
                toast.show();
            }
        } catch (Exception ignored) {
        }
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
