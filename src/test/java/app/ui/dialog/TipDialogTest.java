/*
 * Opens the security screen under Robolectric and taps its lock toggle twice: the first tip is
 * cancelled and the second confirmed, checking what each choice does to the dialog and to started
 * activities.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.user.userInfo.secrecy.NumberSecrecyActivity;
import com.ixnelin.moment.module.user.userInfo.secrecy.SecrecyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tip the security screen shows before the lock is turned on: cancel does nothing, confirm goes on. */
@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    @Test
    public void tipShowsItsTextsAndOnlyConfirmGoesOn() {
        SecrecyActivity screen = Robolectric.buildActivity(SecrecyActivity.class).setup().get();

        screen.findViewById(R.id.toggleSecrecy).performClick();
        // getLatestDialog returns the dialog the tap just showed.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog && tip.isShowing());
        // Only the start of the message is pinned, so changing its tail leaves the test passing.
        assertTrue(((TextView) tip.findViewById(R.id.tvMessage)).getText().toString().startsWith("开启安全锁后"));
        assertEquals("确定", ((TextView) tip.findViewById(R.id.tvConfirm)).getText().toString());
        tip.findViewById(R.id.tvCancel).performClick();
        assertFalse(tip.isShowing());
        // After cancel, no activity may have been started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.toggleSecrecy).performClick();
        // Looked up again so the test uses whichever dialog the second tap showed.
        tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.tvConfirm).performClick();
        assertFalse(tip.isShowing());
        // Confirm both dismisses the tip and opens NumberSecrecyActivity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NumberSecrecyActivity.class.getName(), next.getComponent().getClassName());
    }
}
