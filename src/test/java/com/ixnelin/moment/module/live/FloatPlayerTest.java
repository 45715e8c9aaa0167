/*
 * Checks that leaving a playing LiveActivity with the back button finishes it and shows a floating
 * window tagged "float_window_video". Tapping that window must start LiveActivity again with the
 * same match id and the same TVUser. Setup grants the overlay permission so the app is allowed to
 * show the window.
 */
package com.ixnelin.moment.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.entity.live.TVUser;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Leaving a live room while its stream plays keeps it in the floating player, which leads back to the room. */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayerTest {
    @Before
    public void startApp() {
        TestApp.start();
        ShadowSettings.setCanDrawOverlays(true); // the user allowed the floating window
    }

    @Test
    public void leavingTheRoomKeepsTheStreamInAFloatingPlayerThatLeadsBack() {
        TVUser user = new TVUser();
        user.setMember_id("10003");
        // The stream URL must survive the round trip through the floating window into the new
        // intent.
        user.setUrl("http://127.0.0.1/live/7001.m3u8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("id", "5003").putExtra("data", user).putExtra("state", 2).putExtra("type", "1");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // Waits for the match title so the stream is set up before the room is left.
        Screens.waitFor(() -> "阿森纳 VS 利物浦".contentEquals(((TextView) live.findViewById(R.id.tvTitle)).getText()));

        // The back button must both finish the room and hand the stream to the floating window.
        live.findViewById(R.id.tvBack).performClick();
        assertTrue(live.isFinishing());
        // The window is looked up by its tag in FloatWindow's registry, not through the activity.
        IFloatWindow floating = FloatWindow.get("float_window_video");
        assertTrue(floating != null && floating.isShowing());

        floating.getView().performClick();
        // getNextStartedActivity takes the oldest intent not yet read from the shadow's queue of
        // started activities.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("5003", back.getStringExtra("id"));
        // The TVUser comes back as a Parcelable extra, so its member id and URL are compared field
        // by field.
        assertEquals("10003", ((TVUser) back.getParcelableExtra("data")).getMember_id());
        assertEquals("http://127.0.0.1/live/7001.m3u8", ((TVUser) back.getParcelableExtra("data")).getUrl());
    }
}
