/*
 * A ConstraintLayout that lays full-size empty, offline and progress views over its XML content
 * and shows at most one of them at a time. The constructor reads the three layout ids and a
 * starting state from attributes, then onFinishInflate inflates and adds the views and applies
 * that state. Each show method goes through setViewState, which makes the view for the new state
 * visible and hides the others, so Content hides all three. The state field is written even while
 * the views are missing, and addStatusViews applies it once they exist.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint("CustomViewStyleable")
public class MultipleLayout extends ConstraintLayout {

    public View emptyView;

    public View offlineView;

    public View progressView;

    @NotNull
    public ViewState state;

    /**
     * Layout resource ids for the three status views, read from the StatefulLayout attributes; 0
     * when the attribute is absent.
     */
    public int emptyId;

    public int offLineId;

    public int progressId;

    /**
     * Ordinal of the starting ViewState; it must be 0 to 3, since the constructor indexes values()
     * with it.
     */
    public int initialState;


    /**
     * The declaration order sets the ordinals that the initialState attribute uses: 0 Content, 1
     * Progress, 2 Offline, 3 Empty.
     */
    public enum ViewState {
        Content,
        Progress,
        Offline,
        Empty;

        public final ViewState fromOrdinal(int ordinal) {
            return values()[ordinal];
        }
    }

    public MultipleLayout(@NotNull Context context) {
        this(context, null, 0);
    }

    public MultipleLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.state = MultipleLayout.ViewState.Content;
        TypedArray it = context.obtainStyledAttributes(attrs, R.styleable.StatefulLayout);
        this.emptyId = it.getResourceId(1, 0);
        this.offLineId = it.getResourceId(2, 0);
        this.progressId = it.getResourceId(3, 0);
        // Index 0 is the initial state; the fallback is the field's default of 0, so a missing
        // attribute starts in Content.
        this.initialState = it.getInt(0, this.initialState);
        it.recycle();
        // An attribute value outside 0..3 throws here while the view is being built.
        this.state = ViewState.values()[this.initialState];
    }

    /**
     * A null id looks up R.id.tvRetry among this layout's descendants, which includes the inflated
     * status views; any exception from the lookup gives null.
     */
    public final View findRetryView(Integer viewId) {
        View v = null;
        try {
            v = this.findViewById( viewId == null ? R.id.tvRetry : viewId);
        } catch (Exception ignored) { }
        return v;
    }

    /**
     * Bit 1 of i2 replaces num with null, so findRetryView falls back to R.id.tvRetry; a non-null
     * obj throws UnsupportedOperationException.
     */
    public static View findRetryViewDefault(MultipleLayout multipleLayout, Integer num, int i2, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getOffLineBtn");
        } else {
            if ((i2 & 1) != 0) {
                num = null;
            }
           return multipleLayout.findRetryView(num);
        }
    }

    private void setViewState(MultipleLayout.ViewState newState) {
        try {
            this.state = newState;
            // A status view that is not inflated yet stops the update.
            View view = this.progressView;

            if (view != null) {
                // Visibility 0 is VISIBLE and 8 is GONE, so only the view whose state matches is
                // shown and the others take no space.
                view.setVisibility((newState == MultipleLayout.ViewState.Progress) ? 0 : 8);
                view = this.offlineView;

                if (view != null) {
                    view.setVisibility((newState == MultipleLayout.ViewState.Offline) ? 0 : 8);
                    view = this.emptyView;

                    if (view != null) {
                        view.setVisibility((newState == MultipleLayout.ViewState.Empty) ? 0 : 8);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void addStatusViews() {
        // Inflated without a parent so each view can be added below with its own layout params.
        View view = LayoutInflater.from(this.getContext()).inflate(this.emptyId, null, false);
        this.emptyView = view;
        view = LayoutInflater.from(this.getContext()).inflate(this.offLineId, null, false);
        this.offlineView = view;
        view = LayoutInflater.from(this.getContext()).inflate(this.progressId, null, false);
        this.progressView = view;
        view = this.emptyView;
        ConstraintLayout.LayoutParams lp;
        // Views are added in the order empty, offline, progress, each as MATCH_PARENT (-1) on both
        // axes; later children draw on top, so progress sits highest. A null view stops the adds
        // that follow it.
        if (view != null) {
            lp = new ConstraintLayout.LayoutParams(-1, -1);
            this.addView(view, lp);
            view = this.offlineView;
            if (view != null) {
                lp = new ConstraintLayout.LayoutParams(-1, -1);
                this.addView(view, lp);
                view = this.progressView;
                if (view != null) {
                    lp = new ConstraintLayout.LayoutParams(-1, -1);
                    this.addView(view, lp);
                    // Applies the state from the constructor, or from a show call made before
                    // inflation.
                    this.setViewState(this.state);
                }
            }
        }
    }
    public final void showContent() {
        this.setViewState(MultipleLayout.ViewState.Content);
    }

    public final void showEmpty() {
        this.setViewState(MultipleLayout.ViewState.Empty);
    }

    public final void showOffline() {
        this.setViewState(MultipleLayout.ViewState.Offline);
    }

    public final void showProgress() {
        this.setViewState(MultipleLayout.ViewState.Progress);
    }

    /** The progress state under the name the screens use. */
    public final void showLoading() {
        showProgress();
    }

    /** The offline state (with its retry button) under the name the screens use for a failed load. */
    public final void showError() {
        showOffline();
    }

    @NotNull
    public final MultipleLayout.ViewState getState() {
        return this.state;
    }

    /**
     * Runs after the XML children are added, so the status views follow them and draw over the
     * content.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.addStatusViews();
    }


}
