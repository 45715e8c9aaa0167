package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Wheel picker over a list of texts; getValue() is the index of the chosen text.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows values, selects the one at index selected, and wraps the wheel if wrap is set. */
    public void setDisplayedValues(String[] values, int selected, boolean wrap) {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The old texts go first, so that a shorter list never meets the old maximum.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(values.length - 1, 0));
        setDisplayedValues(values.length == 0 ? null : values);
        setValue(Math.min(Math.max(selected, 0), Math.max(values.length - 1, 0)));
        setWrapSelectorWheel(wrap);
    }
}
