/*
 * Image view that works as a checkbox, keeping its state in the checked field by overriding
 * isSelected and setSelected. Each state change swaps between the checked and unchecked drawables.
 * Attributes can set the initial state, both icons and whether clicks toggle it. A click flips the
 * state and then sends the new value to the listener.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixnelin.moment.R;


@SuppressLint("AppCompatCustomView")
public class CustomCheckImageView extends ImageView implements View.OnClickListener {

    /**
     * Source of truth for isSelected; setSelected here does not call the platform's own selected
     * handling.
     */
    public boolean checked = false;
    public int checkedIcon = R.mipmap.icon_check_selected_deep;
    public int uncheckedIcon = R.mipmap.icon_check_default;
    /**
     * Read once in initAttributes; changing it later neither adds nor removes the click listener.
     */
    public boolean clickable = true;
    public OnStateChangeListener listener;

    public CustomCheckImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public CustomCheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CustomCheckImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Called from every constructor. Attributes are read before setSelected, so the first image
     * already uses a custom icon. Without attrs, the defaults apply: unchecked and clickable.
     */
    public final void initAttributes(AttributeSet attrs) {
        TypedArray typedArray;
        if (attrs != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCheckImageView);
            if (typedArray.hasValue(3)) {
                checked = typedArray.getBoolean(3, false);
            }
            if (typedArray.hasValue(2)) {
                checkedIcon = typedArray.getResourceId(2, R.mipmap.icon_check_selected_deep);
            }
            if (typedArray.hasValue(1)) {
                uncheckedIcon = typedArray.getResourceId(1, R.mipmap.icon_check_default);
            }
            // Read without hasValue, because the default of true covers the absent case.
            clickable = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }
        setSelected(checked);
        if (clickable) {
            setOnClickListener(this);
        }
    }

    @Override
    public boolean isSelected() {
        return checked;
    }

    @Override
    public void setSelected(boolean selected) {
        this.checked = selected;
        // 图片改变
        setImageResource(selected ? checkedIcon : uncheckedIcon);
    }

    @Override
    public void onClick(View v) {
        setSelected(!checked);
        if (listener != null) {
            listener.onStateChanged(checked);
        }
    }

    /**
     * Only clicks notify the listener; calling setSelected from code never does.
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public static interface OnStateChangeListener {
        // 是否选中
        void onStateChanged(boolean checked);
    }

}
