/*
 * Tests SecrecyActivity and the dialogs it opens. The first test builds the page once with no lock
 * and once with a gesture lock and a 300-second auto-lock time seeded in prefs. It checks which
 * lock rows are visible, then picks one hour in AutoLockDialog and expects that choice in the row,
 * the prefs and App. The second test turns the lock on, switches the number screen to a gesture
 * through VerifyTypeDialog, and draws the same pattern twice. draw is shared with AppLockTest and
 * turns dot indexes into touch events on a LockPatternView.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.widget.NumberPickerView;
import com.ixnelin.moment.widget.lock.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.AutoLockDialog;
import app.ui.dialog.VerifyTypeDialog;
import app.util2.PrefsUtils;

/** SecrecyActivity: its lock rows show only once a lock is set, the auto-lock time picked in AutoLockDialog is shown and kept, and VerifyTypeDialog leads to a gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class SecrecyLockTest {
    /**
     * The rows that belong to a set lock; without one, every row in this list is GONE.
     */
    private static final int[] ROWS = {R.id.viewAutoLock, R.id.viewChangeNumber, R.id.viewForgetNumber, R.id.viewChangeGesture, R.id.viewForgetGesture};

    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    @Test
    public void lockRowsShowOnlyWithALockAndThePickedAutoLockTimeIsKept() {
        SecrecyActivity none = Robolectric.buildActivity(SecrecyActivity.class).setup().get();
        for (int row : ROWS) assertEquals(View.GONE, none.findViewById(row).getVisibility());

        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "certEnable" + App.uid, true);
        // A "2:" value is a gesture lock, so only the gesture rows should show, and 300 seconds
        // should appear as five minutes.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "certPwd" + App.uid, "2:0124");
        PrefsUtils.putLong2(RuntimeEnvironment.getApplication(), "autoLockTime" + App.uid, 300L);
        SecrecyActivity page = Robolectric.buildActivity(SecrecyActivity.class).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewChangeGesture).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewForgetGesture).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.viewChangeNumber).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.viewForgetNumber).getVisibility());
        assertTrue(Screens.text(page.findViewById(R.id.viewAutoLock)).contains("后台5分钟后"));

        page.findViewById(R.id.viewAutoLock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AutoLockDialog && dialog.isShowing());
        NumberPickerView picker = dialog.findViewById(R.id.numberPicker);
        // The picker opens on the entry for the stored 300 seconds.
        assertEquals("5分钟", picker.getDisplayedValues()[picker.getValue()]);
        // Index 5 is the one-hour entry, which is saved as 3600 seconds both in the prefs and in
        // App.lastActiveTime.
        picker.setValue(5);
        dialog.findViewById(R.id.tvCommit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Screens.text(page.findViewById(R.id.viewAutoLock)).contains("后台1小时后"));
        assertEquals(3600L, PrefsUtils.getLong2(page, "autoLockTime" + App.uid, 0L));
        assertEquals(3600L, App.lastActiveTime);
    }

    /** Draws the dots of a 3x3 pattern view with one finger. */
    static void draw(LockPatternView view, int... dots) {
        // The size of one cell of the 3x3 grid; for a 300x300 view each is 100 px.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        // Runs dots.length + 1 times: DOWN on the first dot, MOVE to each later dot, then an extra
        // UP held on the last dot by the Math.min clamp; at least one dot is needed, or dots[-1]
        // throws.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            // For the dots 0, 1, 2, 5 this gives DOWN(0), MOVE(1), MOVE(2), MOVE(5) and UP(5).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The column is dot % 3 and the row is dot / 3, and + 0.5 aims at the centre of the
            // cell, so dot 5 lands at (250, 150) in a 300x300 view.
            MotionEvent e = MotionEvent.obtain(0, 0, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h, 0);
            // Calls onTouchEvent directly, so the view's own pattern tracking gets each event
            // without passing through its parent.
            view.onTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void theOtherKindOfPasswordSetsAGestureLock() {
        SecrecyActivity page = Robolectric.buildActivity(SecrecyActivity.class).setup().get();
        page.findViewById(R.id.toggleSecrecy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        NumberSecrecyActivity number = Robolectric.buildActivity(NumberSecrecyActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // "Other" opens VerifyTypeDialog, and its option switches from a number code to a gesture
        // by starting GestureActivity.
        number.findViewById(R.id.tvOther).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        assertTrue(other instanceof VerifyTypeDialog && other.isShowing());
        other.findViewById(R.id.tvOption).performClick();
        assertFalse(other.isShowing());
        Intent open = shadowOf(number).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), open.getComponent().getClassName());

        GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class, open).setup().get();
        LockPatternView lock = gesture.findViewById(R.id.lockPatternView);
        // Gives the view 300x300 bounds if the test layout left it with no size, since draw needs
        // a real size to hit the dots.
        if (lock.getWidth() == 0) lock.layout(0, 0, 300, 300);
        draw(lock, 0, 1, 2, 5);
        // The first drawing asks for the pattern again; the matching second drawing saves "2:0125"
        // and finishes both the gesture screen and the number screen.
        assertEquals("再次绘制手势图案", ((android.widget.TextView) gesture.findViewById(R.id.tvCanvas)).getText().toString());
        draw(lock, 0, 1, 2, 5);
        assertTrue(gesture.isFinishing());
        assertTrue(number.isFinishing());
        assertEquals("2:0125", PrefsUtils.getString2(page, "certPwd" + App.uid, ""));
        assertTrue(PrefsUtils.getBoolean2(page, "certEnable" + App.uid, false));
        // Once the lock is saved the page shows the gesture rows, not the number rows, with the
        // default auto-lock time.
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewChangeGesture).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.viewChangeNumber).getVisibility());
        assertTrue(Screens.text(page.findViewById(R.id.viewAutoLock)).contains("后台5分钟后"));
    }
}
