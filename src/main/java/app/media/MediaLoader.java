/*
 * Loads the device's images and videos from MediaStore into the PhotoSelection singleton on a
 * background thread, but only while that selection holds no photos. The volatile isScanning flag
 * stops a second startScan from launching another scan while one is running. It is set before the
 * selection check and cleared when the selection is already filled, after the scan stores its
 * result, or when the scan throws. queryMedia turns each usable cursor row into a PhotoData whose
 * content URI comes from the image or the video collection, depending on the MIME type.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixnelin.moment.entity.PhotoData;

import app.util2.PhotoSelection;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.text.StringsKt;

public final class MediaLoader {

    /**
     * Declared volatile so that a reset made on the scan thread is seen by the thread that calls
     * startScan.
     */
    public volatile static boolean isScanning = false;

    private MediaLoader() {
    }

    public static final MediaLoader INSTANCE = new MediaLoader();

    public void startScan(final Context context) {
        if (isScanning) {
            return;
        }
        isScanning = true;
        Collection photos = PhotoSelection.getInstance().getPhotos();
        // r is true when nothing has been loaded yet; only then does a scan start, so a filled
        // selection is never rescanned.
        boolean r = photos == null || photos.isEmpty();
        if (!r) {
            isScanning = false;
            return;
        }
        new Thread(() -> MediaLoader.queryMedia(context)).start();
    }

    // Reads images and videos (media_type 1 and 3) from external storage, newest first
    public static final void queryMedia(Context context) {
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // The _size>0 filter drops empty files, and rows come back newest first by
            // date_modified.
            String[] selectionArgs = new String[]{"1", "3"};
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_id", "_data", "_display_name", "date_modified", "mime_type", "width", "height", "_size", "duration"},
                    "(media_type=? OR media_type=?) AND _size>0", selectionArgs, "date_modified DESC");
            // Stays null when the query returns no cursor or no rows, and that null is then passed
            // to setPhotos.
            ArrayList<PhotoData> photos = null;
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    photos = new ArrayList<>();
                    // Column positions are looked up once, before the loop, and reused for every
                    // row.
                    int idIndex = cursor.getColumnIndex("_id");
                    int dataIndex = cursor.getColumnIndex("_data");
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    int dateIndex = cursor.getColumnIndex("date_modified");
                    int mimeIndex = cursor.getColumnIndex("mime_type");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    int durationIndex = cursor.getColumnIndex("duration");
                    int widthIndex = cursor.getColumnIndex("width");
                    int heightIndex = cursor.getColumnIndex("height");

                    do {
                        String id = cursor.getString(idIndex);
                        String path = cursor.getString(dataIndex);
                        String name = cursor.getString(nameIndex);
                        long dateModified = cursor.getLong(dateIndex);
                        String mimeType = cursor.getString(mimeIndex);
                        long size = cursor.getLong(sizeIndex);
                        long duration = cursor.getLong(durationIndex);
                        // Rows missing a path or a MIME type are skipped entirely.
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType)) {
                            boolean isVideo = false;
                            // This match is case-sensitive: "video/mp4" counts as a video, while
                            // "image/jpeg" goes to the image collection.
                            if (StringsKt.contains(mimeType, "video", false)) {
                                isVideo = true;
                            }

                            Uri uri;
                            if (isVideo) {
                                // The row id is appended to the collection URI to build a content
                                // URI for that single item.
                                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            } else {
                                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            }

                            // videos without a duration are skipped
                            if (!isVideo || duration > 0L) {
                                // Width and height are read only for rows that are kept.
                                int width = cursor.getInt(widthIndex);
                                int height = cursor.getInt(heightIndex);
                                photos.add(new PhotoData(name, uri, path, dateModified, width, height, size, duration, mimeType));
                            }
                        }
                    } while(cursor.moveToNext());
                }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    cursor.close();
                }
            }

            // Replaces whatever the selection held, possibly with null.
            PhotoSelection.getInstance().setPhotos(photos);
            isScanning = false;
        } catch (Exception e) {
            // Any failure is swallowed; only the flag is reset, so a later startScan can try
            // again.
            isScanning = false;
        }

    }
}
