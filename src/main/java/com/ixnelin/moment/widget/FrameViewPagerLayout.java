/*
 * Wraps the first view added through addView(View) with a small count badge in its top end corner.
 * Adding that first child creates and styles a TextView and appends it as the last child.
 * setBadgeCount later writes into that shared badgeView field. A call to setBadgeCount before the
 * first child is added finds badgeView null and changes nothing.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util2.Utils;

import com.ixnelin.moment.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameViewPagerLayout extends FrameLayout {
    /**
     * Null until addView(View) adds the first child, so every use below checks for null.
     */
    public TextView badgeView;

    public FrameViewPagerLayout(@NotNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameViewPagerLayout(@NotNull Context context) {
        this(context, null, 0);
    }

    public FrameViewPagerLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置数量
     */
    public final void setBadgeCount(int totalCount) {
        // A positive count shows text on a red circle: 7 shows "7" and 150 shows "99+". Zero or a
        // negative count clears both the text and the background, so the badge shows nothing.
        if (totalCount > 0) {
            TextView textView = badgeView;
            if (textView != null) {
                // The ternary mixes a String and an int, so the int is boxed and String.valueOf
                // turns either one into text.
                textView.setText(String.valueOf(
                        (totalCount > 99)
                                ? "99+"
                                : totalCount)
                );
            }

            TextView textView2 = badgeView;
            if (textView2 != null) {
                textView2.setBackgroundResource(R.drawable.shape_red_circle);
            }
        } else {
            TextView textView3 = badgeView;
            if (textView3 != null) {
                textView3.setText("");
            }

            TextView textView4 = badgeView;
            if (textView4 != null) {
                textView4.setBackgroundResource(0);
            }
        }
    }

    @Override
    public void addView(@Nullable View child) {
        super.addView(child);
        // The badge is added once, right after the first child
        if (getChildCount() == 1) {
            // Only calls to this one-argument overload reach the check above, and only the call
            // that leaves exactly one child builds the badge.
            badgeView = new TextView(getContext());

            TextView badgeObj = badgeView;
            if (badgeObj != null) {
                badgeObj.setTextSize(9f);
            }

            TextView textView = badgeView;
            if (textView != null) {
                // The 15 dp minimum width set further down replaces this value, and that later
                // value is the one that holds.
                textView.setMinWidth((int) (12 * getContext().getResources().getDisplayMetrics().density));
            }

            TextView textView2 = badgeView;
            if (textView2 != null) {
                textView2.setTextColor(Color.WHITE);
            }

            TextView textView3 = badgeView;
            if (textView3 != null) {
                textView3.setIncludeFontPadding(false);
            }

            TextView textView4 = badgeView;
            if (textView4 != null) {
                textView4.setMinWidth((int) Utils.Companion.dpToPx(getContext(), 15f));
            }

            TextView textView5 = badgeView;
            if (textView5 != null) {
                textView5.setMinHeight((int) Utils.Companion.dpToPx(getContext(), 15f));
            }

            TextView textView6 = badgeView;
            if (textView6 != null) {
                textView6.setBackgroundResource(0);
            }

            TextView textView7 = badgeView;
            if (textView7 != null) {
                textView7.setGravity(Gravity.CENTER);
            }

            TextView textView8 = badgeView;
            if (textView8 != null) {
                // 2 dp on the left and right and 1 dp on the top and bottom, around the count
                // text.
                textView8.setPadding((int) Utils.Companion.dpToPx(
                                getContext(), 2F),
                        (int) Utils.Companion.dpToPx(getContext(), 1F),
                        (int) Utils.Companion.dpToPx(getContext(), 2F),
                        (int) Utils.Companion.dpToPx(getContext(), 1F));
            }


            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // END gravity with 5 dp top and end margins places the badge near the top end corner
            // of this layout, over the first child.
            layoutParams.gravity = Gravity.END;
            layoutParams.topMargin = (int) Utils.Companion.dpToPx(getContext(), 5f);
            layoutParams.setMarginEnd((int) Utils.Companion.dpToPx(getContext(), 5f));
            // Added at index getChildCount(), which is 1 here, so it draws above the first child.
            // This three-argument overload is not overridden, so the call does not re-enter this
            // method.
            addView(badgeView, getChildCount(), layoutParams);
        }
    }
}
