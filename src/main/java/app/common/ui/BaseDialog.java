/*
 * Gives dialogs a shared setup. onCreate drops the title bar and sets the layout the subclass
 * names in getLayoutId, and only then calls initView, so subclass code can look up views from that
 * layout. Once the dialog is created, adjustWidth or setBottomFullWidth can reshape its window.
 * The first clears the background and stretches the window to the display width. The second docks
 * the window to the bottom at full screen width. A click listener can be stored through a chaining
 * setter for subclasses to use.
 */
package app.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util2.Utils;

public abstract class BaseDialog extends Dialog {
    /**
     * This class never attaches the listener to any view; subclasses read it through the getter or
     * the field.
     */
    public View.OnClickListener clickListener;

    public abstract int getLayoutId();

    public abstract void initView();

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public BaseDialog setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView,
        // or the framework throws.
        requestWindowFeature(1);
        setContentView(getLayoutId());
        initView();
    }

    public void adjustWidth() {
        Integer resolvedWidth;
        Window window = getWindow();
        if (window != null) {
            // Color 0 is fully transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        Window managerWindow = getWindow();
        WindowManager windowManager = managerWindow == null ? null : managerWindow.getWindowManager();
        Window attributesWindow = getWindow();
        WindowManager.LayoutParams attributes = attributesWindow == null ? null : attributesWindow.getAttributes();
        Integer width = null;
        Display defaultDisplay = windowManager == null ? null : windowManager.getDefaultDisplay();
        if (attributes != null) {
            if (defaultDisplay != null) {
                // Display.getWidth reports pixels; width stays null when there is no window
                // manager or no display.
                width = Integer.valueOf(defaultDisplay.getWidth());
            }
            if (width == null) {
                // No display available: fall back to the screen width from the utilities
                Utils.Companion utils = Utils.Companion;
                Context context = getContext();
                resolvedWidth = utils.getScreenWidth(context);
            } else {
                resolvedWidth = width;
            }
            attributes.width = resolvedWidth.intValue();
        }
        Window targetWindow = getWindow();
        if (targetWindow != null) {
            // Writing the params back through setAttributes is what makes the window apply the new
            // width.
            targetWindow.setAttributes(attributes);
        }
    }

    public void setBottomFullWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window == null ? null : window.getAttributes();
        if (attributes != null) {
            // 80 is Gravity.BOTTOM.
            attributes.gravity = 80;
        }
        if (attributes != null) {
            // Here the width comes from the resources' display metrics rather than from Display or
            // Utils, and the window background is left unchanged.
            attributes.width = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        Window targetWindow = getWindow();
        if (targetWindow != null) {
            targetWindow.setAttributes(attributes);
        }
    }
}
