/*
 * A text view that shortens every non-blank text set on it to a six-character preview with a
 * trailing ellipsis.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class ExpandText extends AppCompatTextView {

    public ExpandText(Context context) {
        this(context, null, 2, null);
    }

    public ExpandText(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }

    public ExpandText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        new LinkedHashMap();
    }

    @Override
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        try {
            boolean z = true;
            // Null and blank text skip the cut and are passed on unchanged.
            if (charSequence == null || StringsKt.isBlank(charSequence)) {
                z = false;
            }
            // cut non-blank text to its first six characters
            if (z && charSequence.length() > 6) {
                // For example, "abcdefgh" becomes "abcdef..."; text of exactly six characters is
                // kept as is. If an exception occurs, the original text is still set below.
                charSequence = charSequence.subSequence(0, 6).toString() + "...";
            }
        } catch (Exception unused) {
        }
        super.setText(charSequence, bufferType);
    }
}
