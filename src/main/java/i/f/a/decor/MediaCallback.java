package i.f.a.decor;

import java.io.IOException;

public interface MediaCallback {
    void onStart();
    void onProgress(float total, String label);
    /**
     * The only member declared to throw IOException; callers must handle it.
     */
    void readData() throws IOException;
}
