/*
 * Lays out child views left to right in rows, starting a new row whenever the next child would
 * reach the container's width, and reports taps on children by their index. onMeasure and onLayout
 * walk the children in the same order with the same wrap test, so the height measured here matches
 * the rows that onLayout places. Each row is as tall as its tallest child. Every added child gets
 * this view as its click listener, so onClick can map the tapped view back to its position.
 * Selection is read from each child's own selected flag.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomFlowTables extends ViewGroup implements View.OnClickListener {

    public OnItemClickListener itemClickListener;

    public CustomFlowTables(Context context) {
        super(context);
    }

    public CustomFlowTables(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFlowTables(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Any click listener the child had before being added is replaced, so taps reach callers
        // only through OnItemClickListener.
        child.setOnClickListener(this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int childTop = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            //下个子view绘制需要的宽度，看超出最大宽度没
            if ((childLeft + child.getMeasuredWidth()) >= getMeasuredWidth()) {
                childLeft = 0;
                // Move down by the tallest child of the finished row, then reset so the new row's
                // height comes only from its own children.
                childTop += lineHeight;
                lineHeight = 0;
            }
            // 指定子view 显示的位置,这个childLeft和childTop是子View设置背景框的位置
            child.layout(childLeft, childTop,
                    childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            //如果lineHeight小于实际的行高，则将实际的行高赋值给lineHeight
            if (lineHeight < child.getMeasuredHeight()) {
                lineHeight = child.getMeasuredHeight();
            }
            childLeft += child.getMeasuredWidth();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int lineHeight = 0;
        int lineWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            //测量子控件
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            View cildView = getChildAt(i);
            // Same wrap rule as onLayout, against the width from the spec, so the rows counted
            // here line up with the rows placed there.
            if ((lineWidth + cildView.getMeasuredWidth()) >= MeasureSpec.getSize(widthMeasureSpec)) {
                lineWidth = 0;
                height += lineHeight;
                lineHeight = 0;
            }
            if (cildView.getMeasuredHeight() > lineHeight) {
                lineHeight = cildView.getMeasuredHeight();
            }
            lineWidth += cildView.getMeasuredWidth();
        }
        // The last row's height is added here because the loop adds a row's height only when the
        // next row begins; with no children the height is 0.
        setMeasuredDimension(widthMeasureSpec, height + lineHeight);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < getChildCount(); i++) {
            // Matched by identity, so the position is the child's index at click time; nothing is
            // reported if no listener is set.
            if (v == getChildAt(i)) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, i);
                }
            }
        }
    }

    /**
     * Returns the index of the first child whose selected flag is set, or -1 if none is; this
     * class never sets that flag itself.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as getSelectedPosition, returning the first selected child or null.
     */
    public View getSelectedChild() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
