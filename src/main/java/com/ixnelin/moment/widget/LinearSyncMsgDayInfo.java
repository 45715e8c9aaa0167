/*
 * A selectable row that shows a day count and a note from a SyncPermissionData.SyanDayOption over
 * the selector_sync_msg background, tinting both texts orange when selected and grey otherwise;
 * children are found through a per-instance view cache.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.SyncPermissionData;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LinearSyncMsgDayInfo extends ConstraintLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * A null option still renders, as "null天" and "(null)", since the null is concatenated into
     * the text.
     */
    @SuppressLint("SetTextI18n")
    public final void setInfo(SyncPermissionData.SyanDayOption data) {
        ((TextView) getCachedView(R.id.tvDay)).setText((data == null ? null : data.getDay()) + "天");
        ((TextView) getCachedView(R.id.tvContent)).setText("(" + (data == null ? null : data.getContent()) + ")");
    }

    @Override
    public void setSelected(boolean selected) {
        // Super runs first so isSelected() below already returns the new state.
        super.setSelected(selected);
        ((TextView) getCachedView(R.id.tvDay))
                .setTextColor(isSelected() ? ContextCompat.getColor(getContext(), R.color.color_orange_text)
                : ContextCompat.getColor(getContext(), R.color.colorGrayText));
        ((TextView) getCachedView(R.id.tvContent))
                .setTextColor(isSelected() ? ContextCompat.getColor(getContext(), R.color.color_orange_text)
                : ContextCompat.getColor(getContext(), R.color.colorGrayText));
    }

    public LinearSyncMsgDayInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, which is what lets getCachedView find tvDay and
        // tvContent.
        LayoutInflater.from(context).inflate(R.layout.layout_sync_msg_info, this);
        setBackgroundResource(R.drawable.selector_sync_msg);
    }

    public LinearSyncMsgDayInfo(Context context) {
        this(context, null);
    }

    /**
     * Looks each id up once and caches hits; misses stay uncached and are searched again.
     */
    public View getCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
