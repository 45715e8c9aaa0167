/*
 * Text view with no behaviour beyond AppCompatTextView. The one- and two-argument constructors
 * pass a null attribute set and a zero default style to the three-argument one, so inflation and
 * creation in code share one path.
 */
package com.ixnelin.moment.widget.ball;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;

public final class BasketTvLiveTextView extends AppCompatTextView {
    public BasketTvLiveTextView(Context context) {
        this(context, null, 0);
    }

    public BasketTvLiveTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BasketTvLiveTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new LinkedHashMap();
    }
}
