/*
 * Single no-argument callback; PopMenu's instance closes its popup.
 */
package app.chat.pop;

public interface DismissListener {
    void onDismiss();
}
