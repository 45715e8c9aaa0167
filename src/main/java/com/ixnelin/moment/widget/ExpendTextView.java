/*
 * A tappable box that expands and collapses its text. Each click switches between unlimited lines
 * and one line and turns the arrow between 0 and 180 degrees. Styled attributes choose the text
 * and background colours. A missing background colour falls back to a fixed one, and a set text
 * colour also changes the text gravity and shows the indicator image. Text is set as parsed HTML.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

@SuppressLint("CustomViewStyleable")
public final class ExpendTextView extends RelativeLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * True while the text is limited to one line; it starts true, so the first click expands.
     */
    public boolean collapsed;

    public ExpendTextView(Context context) {
        this(context, null, 2, null);
    }

    public ExpendTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        collapsed = true;
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.gradientTextView);
        // Indices 1 and 2 of the styleable, where 0 means unset, so an explicitly fully
        // transparent colour is also treated as unset.
        int textColor = array.getColor(1, 0);
        int bgColor = array.getColor(2, 0);
        array.recycle();
        LayoutInflater.from(context).inflate(R.layout.layout_expend_textview, this);
        if (bgColor == 0) {
            setBackgroundColor(Color.parseColor("#FFEBF0"));
        } else {
            setBackgroundColor(bgColor);
        }
        if (textColor != 0) {
            ((TextView) findCachedView(R.id.tvShowText)).setTextColor(textColor);
            ((TextView) findCachedView(R.id.tvShowText)).setGravity(8388627);
            ((ImageView) findCachedView(R.id.ivIndicator)).setVisibility(View.VISIBLE);
        }
        setOnClickListener(v -> ExpendTextView.onToggleClick(ExpendTextView.this, v));
    }

    public ExpendTextView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }

    public final void setTvShowText(String text) {
        Object html;
        TextView showText = (TextView) findCachedView(R.id.tvShowText);

        try {
            html = Html.fromHtml(text);
        } catch (Exception unused) {
            // If HTML parsing throws, the raw string is shown instead, tags included.
            html = text;
        }
        showText.setText((CharSequence) html);
    }

    public static void onToggleClick(ExpendTextView this$0, View it) {
        if (this$0.collapsed) {
            ((TextView) this$0.findCachedView(R.id.tvShowText)).setMaxLines(Integer.MAX_VALUE);
            this$0.findCachedView(R.id.ivArrow).setRotation(0);
            this$0.collapsed = false;
        } else {
            ((TextView) this$0.findCachedView(R.id.tvShowText)).setMaxLines(1);
            this$0.collapsed = true;
            this$0.findCachedView(R.id.ivArrow).setRotation(180);
        }
        // Requests a layout pass so the parent picks up the changed height.
        this$0.requestLayout();
    }

    /**
     * Caches each found child by id; a miss is not cached and is looked up again on the next call.
     */
    public View findCachedView(int id) {
        Map<Integer, View> viewCache = this.viewCache;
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
