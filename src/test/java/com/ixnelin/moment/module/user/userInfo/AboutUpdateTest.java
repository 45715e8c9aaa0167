/*
 * Tests the version check on AboutUsActivity against StubServer. Each case uploads an APK, loads
 * one version row pointing at it, opens About through the Me tab and clicks the update control. A
 * row for the installed version gives a toast and no dialog, while a newer one opens UpdateDialog,
 * whose confirm downloads the file. The MD5 in the row decides what follows. A mismatch leaves the
 * apk directory empty and starts no installer. A match leaves one file and starts an install
 * intent, and the same version offered again reuses that file.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import app.ui.dialog.UpdateDialog;
import app.util2.PrefsUtils;

/** About us: check for updates, download the APK from the server, install it only when its MD5 is the one the server gave. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {
    /**
     * Built in startApp after login for each test; the helpers start activities from it and read
     * its preferences.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; the %032x format keeps leading zeros, so a digest
     * starting with byte 0x0a prints as 0a, not a.
     */
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Uploads the APK body as moment/apk/<ver>.apk, then loads a single versions row whose url
     * points at it through the API host the app cached under host_cached, key aa, so the app
     * downloads from the same stub server. The while loop skips other activities started from main
     * until AboutUsActivity appears; if none was started, open becomes null and the loop throws
     * NullPointerException.
     */
    private AboutUsActivity about(String ver, String apk, String md5) {
        StubServer.call("PUT", "moment/apk/" + ver + ".apk", apk);
        String api = JSON.parseObject(PrefsUtils.getString2(main, "host_cached", "")).getString("aa");
        StubServer.call("POST", "_admin/load", "{\"versions\":[{\"channel\":\"lyzb\",\"ver\":\"" + ver + "\",\"state\":0,\"content\":\"修复问题\",\"force_ver\":\"1.0\",\"url\":\""
                + api + "files/apk/" + ver + ".apk\",\"md5_sign\":\"" + md5 + "\"}]}");
        main.showFragment(TypeFragment.User);
        ((UserFrag) main.getCurrentFragment()).requireView().findViewById(R.id.uiv_about).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        while (!AboutUsActivity.class.getName().equals(open.getComponent().getClassName())) open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AboutUsActivity.class, open).setup().get();
    }

    /**
     * Keeps the previous latest dialog, so the wait accepts only a newly shown UpdateDialog and
     * never one left over from an earlier call.
     */
    private static UpdateDialog update(AboutUsActivity about) {
        Dialog before = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.tv_version_update).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Drains the activity's started intents and returns the first one with the APK MIME type; the
     * intents before it are consumed, and null means none was started.
     */
    private static Intent installer(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if ("application/vnd.android.package-archive".equals(i.getType())) return i;
        }
        return null;
    }

    @Test
    public void theServersVersionOfThisAppOffersNoUpdate() {
        // Opened directly rather than through about(), so this test loads no version row and
        // uploads no APK.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.tv_version_update).performClick();
        Screens.waitFor(() -> "已是最新版本".equals(Screens.toastText()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    /** Versions compare part by part as numbers: 1.10.0 is newer than 1.9.0. */
    @Test
    public void aVersionWithATwoDigitPartIsNewer() {
        // Sets the installed versionName so that 1.9.0 is compared with 1.10.0; compared as plain
        // text, 1.10.0 would sort lower.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.9.0";
        // The md5 value x never matters here, because the test stops at the dialog.
        Dialog dialog = update(about("1.10.0", "apk bytes", "x"));
        assertEquals("发现新版本1.10.0", ((TextView) dialog.findViewById(R.id.update_top_tv)).getText().toString());
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsDeletedAndNotInstalled() throws Exception {
        // Lets the app pass its install-permission check, so a missing installer can come only
        // from the MD5 check.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // The server's MD5 is taken over different bytes than the upload, so the downloaded file
        // can never match it.
        AboutUsActivity about = about("9.9.8", "apk bytes", md5("other bytes"));
        Dialog dialog = update(about);
        assertEquals("发现新版本9.9.8", ((TextView) dialog.findViewById(R.id.update_top_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertEquals("正在下载", Screens.toastText());
        Screens.waitFor(() -> "安装失败, 请重新下载".equals(Screens.toastText()));
        File apkDir = main.getExternalFilesDir("apk");
        // No file may be left in the apk directory after the rejected download.
        assertEquals(0, apkDir.listFiles().length);
        assertEquals(null, installer(main));
    }

    @Test
    public void aDownloadWithTheRightMd5IsInstalledAndReusedOnTheNextUpdate() throws Exception {
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        AboutUsActivity about = about("9.9.9", "the new apk", md5("the new apk"));
        update(about).findViewById(R.id.confirm_tv).performClick();
        // Waits for both the saved file and the install intent, as neither is present straight
        // after the click.
        Screens.waitFor(() -> main.getExternalFilesDir("apk").listFiles().length == 1 && installer(main) != null);
        File apk = main.getExternalFilesDir("apk").listFiles()[0];
        // The file name starts with the version, dots turned to underscores, after app_.
        assertTrue(apk.getName().startsWith("app_9_9_9_"));

        // The same version and MD5 are offered again through a fresh About screen.
        AboutUsActivity again = about("9.9.9", "the new apk", md5("the new apk"));
        int toasts = Screens.toastCount();
        update(again).findViewById(R.id.confirm_tv).performClick();
        // This time the install intent is started from the new About screen, and its data is a
        // content URI under the app's FileProvider authority.
        Intent install = installer(again);
        assertTrue(install != null && install.getData().toString().startsWith("content://com.ixnelin.moment.fileprovider/"));
        // Fails only if a new toast appeared and it is the same text the first download showed,
        // which would mean a second download began.
        assertFalse("正在下载".equals(Screens.toastText()) && Screens.toastCount() > toasts);
    }
}
