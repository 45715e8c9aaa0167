/*
 * Drives the profile screen through two of its dialogs in a single test, after each test's setup
 * has started the app and logged one user in. The album choice of the avatar sheet starts a pick
 * for result. The photo returned from that pick is copied to a file, and the file's path is handed
 * to CropActivity. The confirm for cancelling the account is then dismissed with its cancel
 * button, and the test checks that neither the screen nor the stub server's login and user records
 * changed.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.widget.MultipleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import app.ui.dialog.DeleteFriendsDialog;
import app.ui.dialog.SelectPhotoDialog;

/** The dialogs of the profile page: the album choice of the avatar sheet leads to the crop screen; cancelling the account's confirm leaves the account. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogsTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    @Test
    public void albumChoiceOpensTheCropScreenAndCancelKeepsTheAccount() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        MultipleLayout root = info.findViewById(R.id.mlRoot);
        // Waits until the MultipleLayout leaves its progress state, so the clicks below land on
        // the loaded page and not on the loading view.
        Screens.waitFor(() -> root.state != MultipleLayout.ViewState.Progress);
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.gallery";
        app.activityInfo.name = "Gallery";
        // Registers a fake gallery for the same action and URI, so the shadow package manager has
        // an activity that resolves the pick intent the album choice starts.
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(gallery, app);

        info.findViewById(R.id.mRlAvatar).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof SelectPhotoDialog && sheet.isShowing());
        sheet.findViewById(R.id.tvAlbum).performClick();
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick uses request code 1 and the crop below uses 3; the screen's result handling
        // tells the two steps apart by these codes.
        assertEquals(1, pick.requestCode);

        Uri photo = Uri.parse("content://media/external/images/media/42");
        byte[] bytes = {1, 2, 3, 4};
        // The shadow content resolver serves these four bytes for the photo URI, so the copy
        // handed to the crop screen can be checked byte for byte.
        shadowOf(info.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));
        // Returning RESULT_OK with the photo URI through the shadow delivers the pick's result to
        // the screen, which then starts the crop screen.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(3, crop.requestCode);
        // The crop intent carries a file path extra, and that file must hold exactly {1, 2, 3, 4},
        // the bytes read from the picked photo's stream.
        assertArrayEquals(bytes, Files.readAllBytes(new File(crop.intent.getStringExtra("path")).toPath()));

        info.findViewById(R.id.mMgvCancelAccount).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteFriendsDialog && confirm.isShowing());
        confirm.findViewById(R.id.tvCancel).performClick();
        assertFalse(confirm.isShowing());
        // After the cancel no reload has started, the screen stays open, the single token from the
        // setup login remains, and no user record is marked cancelled.
        assertTrue(root.state != MultipleLayout.ViewState.Progress);
        assertFalse(info.isFinishing());
        assertEquals(1, StubServer.table("tokens").size());
        for (Object u : StubServer.table("users")) assertFalse(((JSONObject) u).getBooleanValue("cancelled"));
    }
}
