/*
 * Holds one shared list of selected photos behind a lazily created singleton, so one caller can
 * set the selection and another read it.
 */
package app.util2;

import com.ixnelin.moment.entity.PhotoData;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelection {
    public static PhotoSelection instance = null;
    public static PhotoSelection getInstance() {
        synchronized (PhotoSelection.class) {
            if (instance == null) {
                synchronized (PhotoSelection.class) {
                    instance = new PhotoSelection();
                }
            }
        }
        return instance;
    }
    /**
     * Static and returned directly by getPhotos, so callers share and can mutate it; setPhotos
     * with null just empties it.
     */
    public static final ArrayList<PhotoData> photos = new ArrayList<>();
    public void setPhotos(List<PhotoData> data) {
        photos.clear();
        if (data != null) {
            photos.addAll(data);
        }
    }
    public ArrayList<PhotoData> getPhotos() {
        return photos;
    }
}
