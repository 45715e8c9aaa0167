/*
 * Media task callback for failure, fractional progress with a label, and completion.
 */
package i.f.a.decor;

import java.io.IOException;

public interface MediaCallback {
    void onFailure();
    void onProgress(float fraction, String label);
    void onFinished() throws IOException;
}
