/*
 * Frame layout base that, during construction, inflates the subclass's layout resource and adds it
 * as a child, kept in mRootView. Inflation runs in the base constructor, so getLayoutId runs
 * before the subclass's field initializers, and it must not depend on those fields.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout {

    public LayoutInflater mInflater;
    public View mRootView;
    public Context mContext;

    public final void inflateLayout() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, this view still supplies layout params for the inflated root,
        // and addView below does the attaching.
        mRootView = mInflater.inflate(getLayoutId(), this, false);
        addView(mRootView);
    }

    public Context getmContext() {
        return mContext;
    }

    public BaseLayout(Context context) {
        this(context, null, 0);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout();
    }

    public abstract int getLayoutId();
}
