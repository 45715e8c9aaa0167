/*
 * Callback that delivers a float value together with a text label.
 */
package i.f.a.decor;

public interface FloatStringCallback {
    void onValue(float value, String label);
}
