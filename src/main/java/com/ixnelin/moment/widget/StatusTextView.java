package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Text button that looks active only while selected (e.g. "save" once there is input). */
public class StatusTextView extends AppCompatTextView {

    public StatusTextView(Context context) {
        this(context, null);
    }

    public StatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(isSelected() ? 1f : 0.5f);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : 0.5f);
    }
}
