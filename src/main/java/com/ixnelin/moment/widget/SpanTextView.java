/*
 * Builds a SpannableString and colours each case-insensitive match of the keyword, scanning
 * forward from the end of the previous match, so matches never overlap. A null text shows as
 * empty, and a null or empty keyword leaves the text uncoloured.
 */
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
            int from = indexOfIgnoreCase(text, keyword, 0);
            while (from >= 0) {
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#3364E5")), from, from + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Resuming after the match skips its characters: in "aaa" with keyword "aa", only
                // index 0 is coloured.
                from = indexOfIgnoreCase(text, keyword, from + keyword.length());
            }
        }
        setText(span);
    }

    private static int indexOfIgnoreCase(String text, String key, int from) {
        // The loop stops at the last start where key still fits. When key is longer than text the
        // bound is negative and -1 is returned at once. The match spans exactly key.length()
        // characters, which is the span end used above.
        for (int i = from; i <= text.length() - key.length(); i++) {
            if (text.regionMatches(true, i, key, 0, key.length())) return i;
        }
        return -1;
    }
}
