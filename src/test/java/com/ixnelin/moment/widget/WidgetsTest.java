/*
 * Tests two widgets on their own. SideBar is given a 270 px height for 27 letters, and a short
 * sequence of touches checks which letters reach its listener and when its hint view shows or
 * hides. FloatingActivity's toggle starts selected, and each click flips it and stores the new
 * state in the floatingEnable pref.
 */
package com.ixnelin.moment.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnelin.moment.R;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.user.userInfo.FloatingActivity;

import app.util2.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the side bar (letter under a touch) and of a settings toggle (its state). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    /**
     * Sends the event through dispatchTouchEvent at x = 5 and the given y, so the view's own touch
     * handling runs, then recycles the event.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void sideBarReportsTheLetterUnderTheFingerOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SideBar bar = new SideBar(activity);
        TextView hint = new TextView(activity);
        bar.setTextView(hint);
        final List<String> events = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override public void onTouchingLetterChanged(String letter) {
                events.add(letter);
            }

            @Override public void onUpEvent(String letter) {
                events.add("up:" + letter);
            }
        });
        // The letter index is y / 10: y 25 gives index 2 and y 265 gives index 26, the last one.
        bar.layout(0, 0, 20, 270); // 27 letters, 10 px each

        touch(bar, MotionEvent.ACTION_DOWN, 25);   // third row: "B"
        assertEquals("B", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // y 28 is still index 2, so nothing new is reported; y 300 gives index 30, past the 27
        // letters, so it is ignored.
        touch(bar, MotionEvent.ACTION_MOVE, 28);   // still "B": not reported again
        touch(bar, MotionEvent.ACTION_MOVE, 300);  // below the bar: ignored
        touch(bar, MotionEvent.ACTION_MOVE, 265);  // last row: "Z"
        touch(bar, MotionEvent.ACTION_UP, 265);

        // Each change of letter is reported once, the up event repeats the last letter, and the
        // hint is hidden when the finger lifts.
        assertEquals("[B, Z, up:Z]", events.toString());
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void floatingToggleStartsOnAndAClickTurnsItOffAndStoresIt() {
        FloatingActivity screen = Robolectric.buildActivity(FloatingActivity.class).setup().get();
        ToggleLayoutView toggle = screen.findViewById(R.id.toggleFloating);
        // On a fresh start the toggle is selected.
        assertTrue(toggle.isSelected());

        toggle.performClick();
        assertFalse(toggle.isSelected());
        // Each click flips the toggle and stores its new state; the default passed to getBoolean2
        // is the opposite of the expected value, so the assert only passes if the value was
        // written.
        assertFalse(PrefsUtils.getBoolean2(screen, "floatingEnable", true));

        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(PrefsUtils.getBoolean2(screen, "floatingEnable", false));
    }
}
