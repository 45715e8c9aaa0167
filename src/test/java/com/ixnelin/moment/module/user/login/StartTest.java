/*
 * Starts the app the way the launcher does, by looking up the single launcher activity in the
 * manifest and building it, then answers the privacy dialog it shows. Agreeing must store
 * privacy_status, finish the splash and start MainActivity; declining must finish it without
 * starting anything. The agreeing path goes on to the chat tab, which first starts LoginActivity.
 * It then signs in through TestApp.signIn, chooses a sync length and waits for two conversations.
 * Screens.record is called at three points, named 1 to 3 in order, and GraphicsMode NATIVE makes
 * Robolectric draw real pixels for those recordings.
 */
package com.ixnelin.moment.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.SyncDaysDialog;
import app.util2.PrefsUtils;

/**
 * The start as a user meets it: the launcher activity of the manifest, the privacy consent, then
 * the main screen. Each screen passed is written to target/screens (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    /**
     * Finds the launcher by querying the package manager with the MAIN and LAUNCHER intent the
     * home screen uses, so the test follows the manifest rather than a class name. It fails unless
     * exactly one activity matches, then starts that class with the intent aimed at it explicitly.
     */
    private Activity launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, main.setClassName(context, launcher.getName())).setup().get();
    }

    @Test
    public void agreeingToPrivacyLeadsToTheMainScreen() throws Exception {
        // the start's chats and group (stubs/server/start-chats.json) beside the seed
        StubServer.call("POST", "_admin/load", new String(Files.readAllBytes(Paths.get("../stubs/server/start-chats.json")), StandardCharsets.UTF_8));
        Activity splash = launch();
        // No wait is made: the consent dialog must already be the latest dialog once setup
        // returns.
        Dialog consent = ShadowDialog.getLatestDialog();
        Screens.record("1-privacy", consent.getWindow().getDecorView());
        consent.findViewById(R.id.tvAgree).performClick();
        // Agreeing must leave privacy_status stored as true.
        assertTrue(PrefsUtils.getBoolean2(splash, "privacy_status", false));

        // Peeking does not consume the intent, so getNextStartedActivity below still receives it.
        Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The condition is true from the start, so this call serves only to let pending work run
        // before the main screen is recorded.
        Screens.waitFor(() -> true);
        Screens.record("2-main", mainScreen.getWindow().getDecorView());

        // The chat tab asks for a login first; signed in, it lists the conversations of the start's data.
        mainScreen.findViewById(R.id.tab_01).performClick();
        // Signed out, the chat tab starts LoginActivity instead of showing the chats.
        assertEquals(LoginActivity.class.getName(), shadowOf(mainScreen).getNextStartedActivity().getComponent().getClassName());
        // a new device: the conversations come with the history sync (7 days)
        SyncDaysDialog days = TestApp.signIn("13800000001");
        ((LinearLayout) days.findViewById(R.id.llGroup)).getChildAt(2).performClick();
        days.findViewById(R.id.tvConfirm).performClick();
        // The tab is clicked again after sign-in, so this time it shows the list instead of the
        // login screen.
        mainScreen.findViewById(R.id.tab_01).performClick();
        RecyclerView chats = mainScreen.findViewById(R.id.recyclerView);
        // Two rows must appear, matching the chats and group loaded from start-chats.json.
        Screens.waitFor(() -> chats.getChildCount() == 2);
        Screens.record("3-chats", mainScreen.getWindow().getDecorView());
    }

    @Test
    public void decliningPrivacyClosesTheApp() throws Exception {
        Activity splash = launch();
        // tvConnected is the decline control of the consent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConnected).performClick();
        assertTrue(splash.isFinishing());
        // A null next intent means the splash started no other activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
