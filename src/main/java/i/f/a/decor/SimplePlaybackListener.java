/*
 * Partial PlaybackListener that ignores errors and leaves the other events to subclasses.
 */
package i.f.a.decor;

public abstract class SimplePlaybackListener implements PlaybackListener {
    @Override
    public void onError(String message) {
    
    }
}
