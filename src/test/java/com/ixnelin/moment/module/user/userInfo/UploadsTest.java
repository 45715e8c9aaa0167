/*
 * Covers three uploads from the Me tab, each of whose URL is stored on the server: an avatar, a
 * sticker and feedback with a picture. Before each test the user is logged in and the pick intent
 * is made resolvable. fromMeTab waits for the home page request to settle before it leaves Home.
 * picture() writes a 40x30 PNG and registers Gallery as the "media" provider. It also gives the
 * content Uri a stream supplier, so the app can read type, name and bytes. pick() answers a
 * screen's ACTION_PICK with that Uri. Every test compares the bytes served at the stored URL with
 * the bytes that were picked or cropped.
 */
package com.ixnelin.moment.module.user.userInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.Request;
import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.module.TypeFragment;
import com.ixnelin.moment.net.OkClientHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;
import okio.Okio;

/** The Me tab's uploads: a new avatar, a custom sticker and feedback with a picture go to the object store and the server keeps their URLs. */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
    @Before
    public void startApp() {
        TestApp.start();
        TestApp.login("13800000001");
        // Makes ACTION_PICK on the images Uri resolve, so the album and add buttons can start
        // their pick intent.
        ScanPictureTest.installGallery();
    }

    /** Taps a row of the Me tab and builds the screen it opens. */
    private static <T extends Activity> T fromMeTab(int row, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home page's data lands before the user leaves it (HomeFragment's reply handler needs its views)
        Dispatcher calls = OkClientHelper.getClient().dispatcher();
        // Looks at queued calls as well as running ones, because a request that has not started
        // yet would also answer later. The tag "new_indexs" marks the home page request.
        Screens.waitFor(() -> Stream.concat(calls.queuedCalls().stream(), calls.runningCalls().stream()).noneMatch(c -> "new_indexs".equals(c.request().tag())));
        // The finished request's callback is posted to the main thread; running it now applies it
        // while the home views still exist.
        shadowOf(Looper.getMainLooper()).idle();
        main.showFragment(TypeFragment.User);
        ((UserFrag) main.getCurrentFragment()).requireView().findViewById(row).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        while (!screen.getName().equals(open.getComponent().getClassName())) open = shadowOf(main).getNextStartedActivity();
        // The screen is built from the intent that opened it, so it receives the extras the Me tab
        // passed.
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    /** The gallery's media provider: the type and name of a picked picture. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Answers every query with one row whose only column is DISPLAY_NAME "pic.png", whatever
         * Uri or projection is asked for.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"pic.png"});
            return c;
        }
        /**
         * Writes are not supported: insert returns null, while delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A 40x30 PNG, as the gallery hands it over (a content Uri). */
    private static Uri picture() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        // A desktop BufferedImage written with ImageIO; the single red pixel at (3, 4) keeps the
        // picture from being one flat colour.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 4, 0xff0000);
        ImageIO.write(img, "png", f);
        // This content Uri lies under the "media" authority that the provider is registered for
        // below.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Routes getType and query calls on the Uri to Gallery, so the app sees image/png and the
        // name pic.png.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Each openInputStream call gets a new FileInputStream, so both the app's upload and the
        // test's bytes() can read the picture. The checked exception is wrapped because the
        // supplier cannot throw it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** Answers the screen's pick intent with the picture. */
    private static Uri pick(Activity screen) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a later call sees the
        // screen's next started activity, such as the crop screen.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The picture is written only after the request is confirmed to be a pick.
        Uri picture = picture();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        return picture;
    }

    private static byte[] bytes(Uri uri) throws Exception {
        return Okio.buffer(Okio.source(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri))).readByteArray();
    }

    private static byte[] served(String url) throws Exception {
        // Fetches the file over HTTP from the URL the server stored, so it compares what was
        // actually uploaded.
        return Okio.buffer(Okio.source(new URL(url).openStream())).readByteArray();
    }

    private static JSONObject alice() {
        for (Object u : StubServer.table("users")) if ("10001".equals(((JSONObject) u).getString("uid"))) return (JSONObject) u;
        throw new AssertionError("no Alice");
    }

    @Test
    public void aCroppedPictureBecomesMyAvatar() throws Exception {
        // Granted before the avatar flow begins, so the storage permission is already held when it
        // is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity info = fromMeTab(R.id.rl_user_info, UserInfoActivity.class);
        Screens.waitFor(() -> Screens.text(info.findViewById(R.id.mMgvAccount)).contains("alice"));
        info.findViewById(R.id.mRlAvatar).performClick();
        // The album choice in the avatar dialog leads to the pick intent that pick() answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlbum).performClick();
        pick(info);

        // After receiving the picked picture, the profile screen starts CropActivity; the same
        // intent is used at the end to return the crop result.
        Intent cropOpen = shadowOf(info).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropOpen).setup().get();
        // Waits for the source image to load, so that saving crops a real picture.
        Screens.waitFor(() -> ((ImageView) crop.findViewById(R.id.src)).getDrawable() != null);
        crop.findViewById(R.id.save).performClick();
        Screens.waitFor(crop::isFinishing);
        // Returns the crop screen's result to the profile screen by hand, as returnResult does in
        // ProfileTest.
        shadowOf(info).receiveResult(cropOpen, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The stored avatar URL changes to one under /files/and/avatar/ only after the upload and
        // the profile save complete.
        Screens.waitFor(() -> alice().getString("avatar").contains("/files/and/avatar/"));
        String url = alice().getString("avatar");
        // The "result" extra is the file path of the cropped image; byte equality shows it was
        // uploaded unchanged.
        byte[] cropped = Files.readAllBytes(new File(shadowOf(crop).getResultIntent().getStringExtra("result")).toPath());
        assertArrayEquals(cropped, served(url));
        // the page shows the picture loaded from that URL
        Screens.waitFor(() -> {
            // Glide keeps its request on the view's tag. A complete request whose text names the
            // new URL as its model shows the page loaded the uploaded avatar.
            Request shown = (Request) info.findViewById(R.id.mIvAvatar).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            return shown.isComplete() && shown.toString().contains("[model=" + url + ",");
        });
    }

    @Test
    public void aPickedPictureBecomesMySticker() throws Exception {
        UserEmojiActivity emoji = fromMeTab(R.id.uiv_emoji, UserEmojiActivity.class);
        RecyclerView rv = emoji.findViewById(R.id.rvEmojis);
        // With no stickers the list holds a single row, and tapping it leads to the pick intent.
        Screens.waitFor(() -> rv.getChildCount() == 1);
        rv.getChildAt(0).performClick();
        Uri picture = pick(emoji);

        // This class seeds no stickers, so the table's only row is the upload.
        Screens.waitFor(() -> StubServer.table("emojis").size() == 1);
        JSONObject saved = StubServer.table("emojis").getJSONObject(0);
        assertEquals("10001", saved.getString("uid"));
        // The stored width, 40, is taken from the picked 40x30 picture.
        assertEquals(40, saved.getIntValue("width"));
        assertArrayEquals(bytes(picture), served(saved.getString("image_url")));
        Screens.waitFor(() -> "添加的表情(1)".equals(Screens.text(emoji.findViewById(R.id.tvHeader)).trim()));
        // Two items: the new sticker plus the extra row that was there before.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void feedbackKeepsItsTextAndPicture() throws Exception {
        FeedbackActivity feedback = fromMeTab(R.id.uiv_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.etContent)).setText("比分刷新太慢");
        RecyclerView rv = feedback.findViewById(R.id.rvImages);
        // The first row of the image list starts the pick intent.
        rv.getChildAt(0).performClick();
        Uri picture = pick(feedback);
        // The list grows from one item to two once the picked picture is added.
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        feedback.findViewById(R.id.tvSubmit).performClick();

        // The screen finishes only after submitting, so the server row exists by the time it is
        // read.
        Screens.waitFor(feedback::isFinishing);
        JSONObject saved = StubServer.table("feedback").getJSONObject(0);
        assertEquals("比分刷新太慢", saved.getString("content"));
        // The first stored image URL must serve exactly the picked bytes.
        assertArrayEquals(bytes(picture), served(saved.getJSONArray("imgs").getString(0)));
    }
}
