package com.ixnelin.moment.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup window built from a layout (the casting device search sheet): its views are looked up by
 * id, and while it shows, the activity behind it is dimmed to the given alpha.
 */
public class RxPopupWindow extends PopupWindow {

    public static class Builder {
        private final Context context;
        private int layoutRes;
        private int width = ViewGroup.LayoutParams.MATCH_PARENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }
    }

    private final Context context;

    public RxPopupWindow(Builder builder) {
        super(LayoutInflater.from(builder.context).inflate(builder.layoutRes, null), builder.width, builder.height, true);
        context = builder.context;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setOnDismissListener(() -> setAlpha(1f));
    }

    public View getItemView(int id) {
        return getContentView().findViewById(id);
    }

    /** Dims the activity window behind the popup (1 is no dimming). */
    public void setAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }
}
