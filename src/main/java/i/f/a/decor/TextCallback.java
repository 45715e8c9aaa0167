/*
 * Callback that reports either readiness or a failure with a message.
 */
package i.f.a.decor;

public interface TextCallback {

    void onFailure(String message);
    void onReady();
}
