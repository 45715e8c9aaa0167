/*
 * List row built on BaseLayout from item_echo_type. In the constructor it copies an icon, a title
 * and a value from its styleable attributes into a round image and two text views. setHintFlag
 * shows a numeric badge.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通讯录类型条目
 */
public final class ContactTypeVew extends BaseLayout {
    /**
     * Read once in the constructor; changing these fields later doesn't update the views.
     */
    public Drawable icon;
    public String value;
    public String title;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public final String getTitle() {
        return title;
    }

    /**
     * Hidden for counts of zero or below, yet its text is set either way. 5 shows "5" and 150
     * shows "99+".
     */
    public final void setHintFlag(int data) {
        int id = R.id.tv_hint_flag;
        ((TextView) findCachedViewById(id)).setVisibility(data > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findCachedViewById(id)).setText(data > 99 ? "99+" : String.valueOf(data));
    }

    /**
     * Only updates the stored field; tv_contact_title keeps the text set in the constructor.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public ContactTypeVew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ContactTypeVew);
        // Indexes 0 to 2 are positions in the R.styleable.ContactTypeVew array.
        icon = array.getDrawable(0);
        title = array.getString(1);
        value = array.getString(2);
        array.recycle();
        // The icon is replaced only when one is given. The title and value texts below are always
        // set, and a missing attribute leaves them empty.
        if (icon != null) {
            ((CustomRoundImageView) findCachedViewById(R.id.iv_contact_icon)).setImageDrawable(icon);
        }
        ((TextView) findCachedViewById(R.id.tv_contact_title)).setText(title);
        ((TextView) findCachedViewById(R.id.tv_contact_value)).setText(value);
    }

    public ContactTypeVew(Context context) {
        this(context, null, 0);
    }

    public ContactTypeVew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_echo_type;
    }
}
