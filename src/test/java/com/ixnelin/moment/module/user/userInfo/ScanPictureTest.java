/*
 * Scans a picture chosen from the gallery and follows the user code decoded from it to that user's
 * profile. The test runs in native graphics mode so that bitmap pixels, PNG encoding and decoding
 * are real. The GalleryBitmaps shadow makes MediaStore decode the picked file. qrPicture writes a
 * QR code PNG into the cache folder, and installGallery registers an activity for the pick intent
 * so that intent resolves. The flow runs from the Chat tab menu through the scan dialog to
 * ScanActivity and its photo button, and then returns a picture of "user:10002". UploadsTest
 * reuses installGallery.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;
import com.ixnelin.moment.module.contact.UserDetailsActivity;
import com.ixnelin.zxing.activity.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Scanning a picture from the gallery: the QR code in it is decoded and its text routes to the screen it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanPictureTest.GalleryBitmaps.class)
public class ScanPictureTest {
    /** On a device MediaStore reads the picked picture (openInputStream, then BitmapFactory); Robolectric's gives a blank 100x100 bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
    }

    /** A gallery picture (a PNG) holding the QR code of the text. */
    static Uri qrPicture(String text) throws Exception {
        // Asks for a 400 by 400 matrix; the bitmap below uses the matrix's own width and height
        // rather than assuming those numbers.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // Copies each module of the matrix: a set bit becomes a black pixel and an unset bit a
        // white one.
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        // The file name is fixed, so each call overwrites the previous picture.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the decoder sees exactly the black and white pixels written
            // above.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** A gallery app that answers the pick intent. */
    static void installGallery() {
        // Only a resolvable activity is needed, so that the app's pick intent finds a handler.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery3d";
        gallery.activityInfo.name = "com.android.gallery3d.Pick";
        // Matches only ACTION_PICK on the external images Uri; a pick intent with other data would
        // not resolve to this entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    }

    @Test
    public void aUserCodeInAPictureOpensThatUsersProfile() throws Exception {
        installGallery();
        // Granted before ScanActivity is built, so the camera permission is already held when that
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(TypeFragment.Chat);
        // The menu view exists only after the Chat tab has laid out, so the test polls for it
        // before clicking.
        Screens.waitFor(() -> main.findViewById(R.id.viewer_menu) != null);
        main.findViewById(R.id.viewer_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearScan).performClick();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        scan.findViewById(R.id.relative_Photo).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the picked picture straight to the scan screen; its text "user:10002" is
        // expected to start UserDetailsActivity for uid 10002.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture("user:10002")));

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
        UserDetailsActivity bob = Robolectric.buildActivity(UserDetailsActivity.class, next).setup().get();
        // Bob's details load asynchronously, so the test polls the window text until his name
        // appears.
        Screens.waitFor(() -> Screens.text(bob.getWindow().getDecorView()).contains("Bob"));
    }
}
