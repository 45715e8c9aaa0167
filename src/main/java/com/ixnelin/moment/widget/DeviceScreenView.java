/*
 * Compound view built from layout_device_screen, whose change, quit and close children forward
 * their clicks to one listener. setOnClickListener is overridden to store that listener instead of
 * registering it on the view, so the listener gets the child view and can tell the entries apart
 * by id. Child lookups go through findCachedView, which keeps each found view in viewCache.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceScreenView extends BaseLayout {
    public View.OnClickListener clickListener;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.layout_device_screen;
    }

    public DeviceScreenView(Context context) {
        this(context, null, 0);
    }

    public DeviceScreenView(final Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DeviceScreenView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // the child views forward their clicks to the listener set on this view
        ((TextView)this.findCachedView(R.id.tv_change)).setOnClickListener(view -> {
            View.OnClickListener listener = this.clickListener;
            if (listener != null) {
                listener.onClick(view);
            }
        });
        ((TextView)this.findCachedView(R.id.tv_quit)).setOnClickListener(view -> {
            View.OnClickListener listener = this.clickListener;
            if (listener != null) {
                listener.onClick(view);
            }
        });
        ((ImageView)this.findCachedView(R.id.ivClose)).setOnClickListener(view -> {
            View.OnClickListener listener = this.clickListener;
            if (listener != null) {
                listener.onClick(view);
            }
        });
    }

    /**
     * Only found views are cached; a missing id returns null and is looked up again on the next
     * call.
     */
    public View findCachedView(final int i) {
        final Map<Integer, View> viewCache = this.viewCache;
        View viewById;
        if ((viewById = viewCache.get(i)) == null) {
            viewById = this.findViewById(i);
            if (viewById == null) {
                return null;
            }
            viewCache.put(i, viewById);
        }
        return viewById;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener clickListener) {
        // super is not called, so the view itself gets no click listener and only child clicks
        // reach the stored listener.
        this.clickListener = clickListener;
    }
}
