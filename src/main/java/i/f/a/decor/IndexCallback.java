/*
 * Callback that reports a selected position as an integer index.
 */
package i.f.a.decor;

public interface IndexCallback {
    public void onSelect(int position);
}
