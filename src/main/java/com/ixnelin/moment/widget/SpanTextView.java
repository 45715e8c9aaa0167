package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Text view that shows a search result with every match of the keyword highlighted. */
public class SpanTextView extends AppCompatTextView {

    public SpanTextView(Context context) {
        this(context, null);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows text with each case-insensitive occurrence of keyword in the app's blue. */
    public void setHighlightedText(String text, String keyword) {
        if (text == null) text = "";
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            String lower = text.toLowerCase();
            String key = keyword.toLowerCase();
            int from = lower.indexOf(key);
            while (from >= 0) {
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#3364E5")), from, from + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = lower.indexOf(key, from + key.length());
            }
        }
        setText(span);
    }
}
