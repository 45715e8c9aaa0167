/*
 * Watches a view's global layout passes to detect the soft keyboard, comparing the root view
 * height with the visible window frame, and tells registered KeyboardListeners when the keyboard
 * is judged shown or hidden. Each pass recomputes the hidden height. Above 500 px while hidden, or
 * a changed value above 500 while visible, counts as shown with that height; below 500 while
 * visible counts as hidden. keyboardShown is passed as the withAnimation flag and is updated only
 * after notifying, so it affects the next shown event.
 */
package i.f.a.decor.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.util2.Utils;

import java.util.LinkedList;
import java.util.List;

public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View rootView;
    /**
     * The current judged state; the two-argument constructor lets callers start from visible.
     */
    public boolean keyboardVisible;
    public boolean keyboardShown;
    public int lastTop, lastKeyboardHeight, threshold;
    public final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
    
    public interface KeyboardListener {
        
        void onKeyboardShown(int height, boolean withAnimation);
        
        void onKeyboardHidden();
        
    }
    
    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }
    
    public KeyboardWatcher(final View contentView) {
        this(contentView, false);
    }
    
    public KeyboardWatcher(final View contentView, boolean isVisible) {
        this.keyboardShown = false;
        this.lastTop = lastKeyboardHeight = 0;
        rootView = contentView;
        // The navigation bar height, used to recognise layouts that differ only by that bar.
        threshold = Utils.Companion.getNavigationBarHeight(rootView.getContext());
        keyboardVisible = isVisible;
        // Registered immediately; this class never removes it.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    
    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        
        // Overwritten on every pass before the checks below, so they compare against this frame's
        // top, not an earlier one.
        lastTop = rect.top;
        
        // height of the window area hidden by the keyboard
        int keyboardTop = (rootView.getRootView().getHeight() - (rect.bottom - rect.top));
        
        // more than 500 px hidden is treated as an open keyboard
        if (!keyboardVisible && keyboardTop > 500 || keyboardVisible && keyboardTop > 500 && keyboardTop != lastKeyboardHeight) {
            
            
            lastKeyboardHeight = keyboardTop;
            keyboardVisible = true;
            notifyShown(keyboardTop, keyboardShown);
        } else if (keyboardVisible && keyboardTop < 500) {
            
            keyboardVisible = false;
            notifyHidden();
        }
        
        
        if (keyboardTop <= lastTop) {
            
            
            if (!keyboardVisible && rootView.getHeight() - rect.height() == lastTop) {
                keyboardShown = true;
            } else {
                keyboardShown = false;
            }
        }
        
        
        // When both the hidden height and the root-frame difference equal the top plus the
        // navigation bar height, withAnimation is cleared for the next shown event.
        if (keyboardTop == lastTop + threshold &&
                rootView.getHeight() - rect.height() == lastTop + threshold) {
            if (keyboardShown) {
                
                
                keyboardShown = false;
            }
        }
    }
    
    /**
     * Listeners are called in registration order, and null entries are skipped.
     */
    public final void notifyShown(int keyboardTop, boolean withAnimation) {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardTop, withAnimation);
            }
        }
    }
    
    public final void notifyHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }
    
    
}
