/*
 * Shows an image that fills the view and is clipped to an oval matching the view's bounds, so a
 * square view gives a circle.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/** Image view clipped to a circle (avatars). */
public class CustomRoundImageView extends AppCompatImageView {

    public CustomRoundImageView(Context context) {
        this(context, null);
    }

    public CustomRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the whole oval and crops the longer side of the image instead of
        // leaving margins.
        setScaleType(ScaleType.CENTER_CROP);
        // The outline is computed from the view's current size, so a view that is not square is
        // clipped to an ellipse.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
