/*
 * Callback that reports a selected index and a boolean state with an integer value.
 */
package i.f.a.decor;

public interface ChangeListener {

    void onIndexSelect(int position);

    void onStateChanged(boolean state, int value);
}
