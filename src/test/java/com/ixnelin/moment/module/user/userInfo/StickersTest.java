/*
 * Seeds three stickers on StubServer, two for uid 10001 and one for 10002, then logs in as 10001
 * before each test. The test opens UserEmojiActivity from the Me tab and waits for the header to
 * count two stickers. It switches to manage mode, checks that deleting with nothing selected only
 * shows a toast, then selects a row and confirms the delete. It finishes when the server holds one
 * sticker for 10001 and the header shows one. frame advances the main looper so the list lays out
 * what its adapter changed before rows are clicked.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** My stickers from the Me tab: listed from the server, selected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    @Before
    public void startApp() {
        TestApp.start();
        // Loaded before login so that the first list request already sees these rows. Sticker 503
        // belongs to uid 10002 and must not be counted for the logged-in user.
        StubServer.call("POST", "_admin/load", "{\"emojis\":["
                + "{\"id\":501,\"uid\":\"10001\",\"name\":\"a.png\",\"image_url\":\"http://127.0.0.1/files/a.png\",\"width\":64,\"height\":64},"
                + "{\"id\":502,\"uid\":\"10001\",\"name\":\"b.png\",\"image_url\":\"http://127.0.0.1/files/b.png\",\"width\":64,\"height\":64},"
                + "{\"id\":503,\"uid\":\"10002\",\"name\":\"c.png\",\"image_url\":\"http://127.0.0.1/files/c.png\",\"width\":64,\"height\":64}]}");
        TestApp.login("13800000001");
    }

    /** Taps a row of the Me tab and builds the screen it opens. */
    private static <T extends Activity> T fromMeTab(int row, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(TypeFragment.User);
        ((UserFrag) main.getCurrentFragment()).requireView().findViewById(row).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        while (!screen.getName().equals(open.getComponent().getClassName())) open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    /** Lets a frame pass, so that lists lay out what their adapters changed. */
    private static void frame() {
        // Moves the main looper clock forward by 100 ms, so that posted and short-delayed layout
        // work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int mine() {
        int n = 0;
        // Counts only 10001's rows, so the other user's sticker never affects the count.
        for (Object o : StubServer.table("emojis")) if ("10001".equals(((JSONObject) o).getString("uid"))) n++;
        return n;
    }

    @Test
    public void stickersAreListedAndDeleted() {
        UserEmojiActivity emoji = fromMeTab(R.id.uiv_emoji, UserEmojiActivity.class);
        Screens.waitFor(() -> "添加的表情(2)".equals(Screens.text(emoji.findViewById(R.id.tvHeader)).trim()));
        RecyclerView rv = emoji.findViewById(R.id.rvEmojis);
        // The adapter holds three items for two stickers, one more than the stickers themselves.
        assertEquals(3, rv.getAdapter().getItemCount());

        emoji.findViewById(R.id.tvManager).performClick();
        // After switching to manage mode the list must rebind before its rows can be selected.
        frame();
        emoji.findViewById(R.id.tvDelete).performClick();
        assertEquals("请选择要删除的表情", Screens.toastText());
        // Selects the row at child index 1, which the delete below removes from the two that
        // belong to 10001.
        rv.getChildAt(1).performClick();
        emoji.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // The header updates only after the server confirms, so the test waits first for the table
        // count and then for the header text.
        Screens.waitFor(() -> mine() == 1);
        Screens.waitFor(() -> "添加的表情(1)".equals(Screens.text(emoji.findViewById(R.id.tvHeader)).trim()));
    }
}
