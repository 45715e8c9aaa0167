/*
 * Feeds a LockPatternView hand-made touch events inside a Robolectric activity and checks the
 * cells that its listener and getPattern report. Each touch call sends one event straight to
 * onTouchEvent. The listener appends one entry per callback to a shared list, so one assertion
 * checks which callbacks ran and in what order.
 */
package com.ixnelin.moment.widget.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The order of a drawn pattern: each dot once, a skipped-over middle dot joins in between. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
    /**
     * The event has zero down and event times and no meta state. It is recycled after use because
     * obtain takes it from a shared pool.
     */
    private static void touch(LockPatternView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void patternKeepsTheOrderOfTheDotsAndAddsSkippedMiddles() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LockPatternView view = new LockPatternView(activity);
        view.layout(0, 0, 300, 300); // dots at 50, 150, 250
        final List<String> events = new ArrayList<>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override public void onPatternStart() {
                events.add("start");
            }

            @Override public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                StringBuilder order = new StringBuilder();
                for (LockPatternView.Cell cell : pattern) {
                    // Indices run row by row, so index = row * 3 + column: the touch at (50, 150)
                    // is column 0, row 1, which gives 3.
                    order.append(cell.getIndex());
                }
                events.add(order.toString());
            }
        });

        touch(view, MotionEvent.ACTION_DOWN, 50, 50);     // 0
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);   // between dots: nothing
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);    // 2, over 1
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);   // 8, over 5
        touch(view, MotionEvent.ACTION_MOVE, 50, 150);    // 3, a knight's move: nothing between
        touch(view, MotionEvent.ACTION_MOVE, 50, 50);     // 0 again: already in
        touch(view, MotionEvent.ACTION_UP, 50, 50);

        // Traced: 0, then 1 between 0 and 2, then 2, then 5 between 2 and 8, then 8 and 3. The
        // return to 0 adds nothing, so the pattern has six cells.
        assertEquals("[start, 012583]", events.toString());
        assertEquals(6, view.getPattern().size());
        view.clearPattern();
        assertTrue(view.getPattern().isEmpty());
    }
}
