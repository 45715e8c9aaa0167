/*
 * Draws 27 index labels in equal slots down the view and maps each touch's y position to a slot. A
 * touch entering a new slot reports that label and shows it in the optional text view. Lifting or
 * cancelling reports the last label, hides the text view and clears the highlight. The choose
 * field is shared by touch handling and drawing: it holds the highlighted slot, or -1 for none.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index bar of a contact list: touching a letter reports it to the listener and shows it
 * in the given text view until the touch ends.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);

        /** The touch ended; letter is the last one touched. */
        default void onUpEvent(String letter) {
        }
    }

    public static final String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled pixels make the labels follow the user's font size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label owns an equal slice of the height. With a 540 px view, single is 540 / 27 =
        // 20 px, and label i is drawn on the baseline at the bottom of its slice, 20 * (i + 1).
        float single = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3364E5") : Color.parseColor("#666666"));
            float x = getWidth() / 2f - paint.measureText(letters[i]) / 2f;
            canvas.drawText(letters[i], x, single * i + single, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This inverts the slicing in onDraw: y = 250 in a 540 px view gives 250 / 540 * 27 =
        // 12.5, truncated to 12, which is "L". A slightly negative y truncates to 0, so only a
        // touch more than one slot above the view gives a negative index.
        int index = (int) (event.getY() / getHeight() * letters.length);
        // Up and cancel are checked first, whatever their y, so the end of a touch always hides
        // the text view and resets choose.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listener != null && choose >= 0) listener.onUpEvent(letters[choose]);
            choose = -1;
            if (textView != null) textView.setVisibility(View.INVISIBLE);
        } else if (index != choose && index >= 0 && index < letters.length) {
            choose = index;
            if (listener != null) listener.onTouchingLetterChanged(letters[index]);
            if (textView != null) {
                textView.setText(letters[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Overriding dispatchTouchEvent without calling super means View.onTouchEvent never sees
        // these events, and returning true keeps the rest of the gesture coming here.
        return true;
    }
}
