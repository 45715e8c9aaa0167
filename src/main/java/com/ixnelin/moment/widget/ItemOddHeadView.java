/*
 * Header row for odds values that inflates its own layout into itself. bindData then fills the
 * text views from a BallOddSData and colours three of them by the sign of their change status.
 * Every type writes the B, C, E and F values, but only type "1" also writes A and D.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;


import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.BallOddSData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Header row that inflates its own layout. Its title comes from attribute 0 of
 * R.styleable.ItemOddHeadView.
 */
public final class ItemOddHeadView extends ConstraintLayout {
    /**
     * Starts empty and fills as findCachedView looks views up.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public ItemOddHeadView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated views right away, so findCachedView can
        // find tvTitle a few lines below.
        LayoutInflater.from(context).inflate(R.layout.layout_oadd_head_view, this);

        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ItemOddHeadView);
        // Null when the attribute is unset or attrs is null, as with the one-argument constructor.
        String titleText = obtainStyledAttributes.getString(0);
        obtainStyledAttributes.recycle();

        if (!TextUtils.isEmpty(titleText)) {
            TextView titleView = (TextView) this.findCachedView(R.id.tvTitle);
            titleView.setText(titleText);
        }
    }

    public ItemOddHeadView(@NotNull Context context) {
        this(context, null, 0);
    }

    public ItemOddHeadView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void bindData(@NotNull BallOddSData odd, @Nullable String type) {
        // Both branches write the same four fields, so type "2", null and any other value give the
        // same B, C, E and F text.
        if (TextUtils.equals(type, "2")) {
            ((TextView) this.findCachedView(R.id.tvOddB)).setText(odd.getB());
            ((TextView) this.findCachedView(R.id.tvOddC)).setText(odd.getC());
            ((TextView) this.findCachedView(R.id.tvOddE)).setText(odd.getE());
            ((TextView) this.findCachedView(R.id.tvOddF)).setText(odd.getF());
        } else {
            ((TextView) this.findCachedView(R.id.tvOddB)).setText(odd.getB());
            ((TextView) this.findCachedView(R.id.tvOddC)).setText(odd.getC());
            ((TextView) this.findCachedView(R.id.tvOddE)).setText(odd.getE());
            ((TextView) this.findCachedView(R.id.tvOddF)).setText(odd.getF());
        }



        // Red when the value went up, green when it went down, dark otherwise
        ((TextView) this.findCachedView(R.id.tvOddE)).setTextColor(odd.getChangeStatusE() > 0 ? Color.parseColor("#E73636") : odd.getChangeStatusE() < 0 ? Color.parseColor("#5AA625") : Color.parseColor("#1e1e20"));
        ((TextView) this.findCachedView(R.id.tvOddD)).setTextColor(odd.getChangeStatusD() > 0 ? Color.parseColor("#E73636") : odd.getChangeStatusD() < 0 ? Color.parseColor("#5AA625") : Color.parseColor("#1e1e20"));
        ((TextView) this.findCachedView(R.id.tvOddF)).setTextColor(odd.getChangeStatusF() > 0 ? Color.parseColor("#E73636") : odd.getChangeStatusF() < 0 ? Color.parseColor("#5AA625") : Color.parseColor("#1e1e20"));

        // For any type other than "1", tvOddA and tvOddD keep their earlier text, though tvOddD
        // still took its colour above. For example, a changeStatusD of -2 turns tvOddD green even
        // when no D value is written.
        if (TextUtils.equals(type, "1")) {
            ((TextView) this.findCachedView(R.id.tvOddA)).setText(odd.getA());
            ((TextView) this.findCachedView(R.id.tvOddD)).setText(odd.getD());
        }
    }

    /**
     * Looks up a child view by id, caching it once found.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            // Only non-null lookups are cached, so an absent id is searched again on every call.
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
