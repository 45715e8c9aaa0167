/*
 * Receives the PopItem a user picked from a popup menu.
 */
package app.chat.pop;

public interface PopItemListener {
    void onItemSelected(PopItem popItem);
}
