/*
 * Tests the favourites pages end to end on seeded StubServer data. Three favourites are loaded and
 * the user signs in; the test waits for the two owned by that user to reach the local database.
 * The Me tab's favourites entry opens CollectionActivity, a row opens CollectionDetailsActivity,
 * and its menu leads to EditCollectionTxtActivity. Each screen is built by hand from the intent
 * the previous one started, found with next. An edit must reach the server row and the open
 * details page, and a delete must close the details page.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;
import com.ixnelin.moment.module.user.userInfo.collection.CollectionDetailsActivity;
import com.ixnelin.moment.module.user.userInfo.collection.EditCollectionTxtActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ui.dialog.CollectionDialog;

/** Favourites: synced from the server at start, listed on the Me tab's favourites page, edited and deleted from their details page. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Before
    public void startApp() {
        TestApp.start();
        // f1 and f2 belong to 10001, the signed-in uid, and f3 to 10002; f2 has the later
        // sent_time. The sync wait below expects 2 rows, so f3 must be left out by owner.
        StubServer.call("POST", "_admin/load", "{\"favorites\":["
                + "{\"id\":\"f1\",\"owner\":\"10001\",\"uid\":\"10002\",\"mid\":\"m1\",\"key\":\"m1\",\"msgType\":\"txt\",\"content_type\":\"txt\",\"content\":\"kick-off at eight\",\"type\":\"friend\",\"sender\":\"Bob\",\"name\":\"Bob\",\"sent_time\":1700000000},"
                + "{\"id\":\"f2\",\"owner\":\"10001\",\"uid\":\"10002\",\"mid\":\"m2\",\"key\":\"m2\",\"msgType\":\"txt\",\"content_type\":\"txt\",\"content\":\"bring the flag\",\"type\":\"friend\",\"sender\":\"Bob\",\"name\":\"Bob\",\"sent_time\":1700000100},"
                + "{\"id\":\"f3\",\"owner\":\"10002\",\"uid\":\"10001\",\"mid\":\"m3\",\"key\":\"m3\",\"msgType\":\"txt\",\"content_type\":\"txt\",\"content\":\"not Alice's\",\"type\":\"friend\",\"sender\":\"Alice\",\"name\":\"Alice\",\"sent_time\":1700000200}]}");
        TestApp.login("13800000001");
    }

    /**
     * Looks up a favourite in StubServer's table by id; null when no row has that id.
     */
    private static JSONObject favourite(String id) {
        for (Object o : StubServer.table("favorites")) if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        return null;
    }

    /** Lets a frame pass, so that lists lay out what their adapters changed. */
    private static void frame() {
        // Advances the main looper clock by 100 ms, running the main-thread tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The next screen of that class that the app started. */
    private static Intent next(Activity from, Class<?> screen) {
        // Consumes started intents in order, skipping those with no component or of another class;
        // the skipped ones are lost to later calls. Throws AssertionError when none matches.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    @Test
    public void favouritesAreListedEditedAndDeleted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor(() -> DbDao.Companion.getInstance(main).searchCollections("", "", 0, "").size() == 2);
        main.showFragment(TypeFragment.User);
        ((UserFrag) main.getCurrentFragment()).requireView().findViewById(R.id.uiv_collection).performClick();
        CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class, next(main, CollectionActivity.class)).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // newest first; the list's first row is the last one saved
        Screens.waitFor(() -> {
            frame();
            // The count of 2 shows f3 is not listed, and the text check waits until rows are
            // actually laid out.
            return rv.getAdapter().getItemCount() == 2 && Screens.text(rv).contains("bring the flag");
        });
        assertTrue(Screens.text(rv).contains("Bob"));
        // By newest first, row 0 is f2, so the details page must show its content.
        rv.getChildAt(0).performClick();
        CollectionDetailsActivity details = Robolectric.buildActivity(CollectionDetailsActivity.class, next(list, CollectionDetailsActivity.class)).setup().get();
        assertTrue(Screens.text(details.getWindow().getDecorView()).contains("bring the flag"));

        details.findViewById(R.id.iv_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof CollectionDialog && menu.isShowing());
        menu.findViewById(R.id.tvEdit).performClick();
        EditCollectionTxtActivity edit = Robolectric.buildActivity(EditCollectionTxtActivity.class, next(details, EditCollectionTxtActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText("bring two flags");
        edit.findViewById(R.id.btn_save).performClick();
        // The edit must first reach the server's f2 row, then show on the details page that is
        // still open and was never rebuilt.
        Screens.waitFor(() -> "bring two flags".equals(favourite("f2").getString("content")));
        Screens.waitFor(() -> Screens.text(details.getWindow().getDecorView()).contains("bring two flags"));

        details.findViewById(R.id.iv_more).performClick();
        // Delete opens its own confirmation, so the second getLatestDialog call returns that new
        // dialog, not the menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // The details page finishing is the sign that the delete went through.
        Screens.waitFor(details::isFinishing);
    }
}
