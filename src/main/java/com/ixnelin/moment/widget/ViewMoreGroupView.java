package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixnelin.moment.R;

/**
 * Settings row: a title on the left (app:vmgTitle), a value on the right (setMsgCount) and an
 * arrow. The user details screen uses the same row for its remark, tags and common groups.
 */
public final class ViewMoreGroupView extends BaseLayout {

    public ViewMoreGroupView(Context context) {
        this(context, null, 0);
    }

    public ViewMoreGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMoreGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewMoreGroupView);
        String title = array.getString(R.styleable.ViewMoreGroupView_vmgTitle);
        String value = array.getString(R.styleable.ViewMoreGroupView_vmgValue);
        array.recycle();
        ((TextView) findViewById(R.id.tvMoreTitle)).setText(title);
        setMsgCount(value);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_view_more_group;
    }

    /** The value shown on the right; null or empty hides it. */
    public void setMsgCount(String text) {
        TextView value = findViewById(R.id.tvMoreValue);
        value.setText(text);
        value.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** The value shown on the right. */
    public String getText() {
        return ((TextView) findViewById(R.id.tvMoreValue)).getText().toString();
    }
}
