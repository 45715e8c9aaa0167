/*
 * Photo source picker: camera and album taps both hand their own view to the getClickListener
 * listener and then dismiss, so the listener tells them apart by view id; close only dismisses.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Bottom sheet offering camera or album, anchored by setBottomFullWidth.
 */
public final class SelectPhotoDialog extends BaseDialog {

    public SelectPhotoDialog(Context context) {
        super(context, R.style.FullDialogTheme);
    }

    /**
     * The listener is called before dismiss and receives tvCamera; the album handler below passes
     * tvAlbum instead.
     */
    public static final void onCameraClick(SelectPhotoDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    public static final void onAlbumClick(SelectPhotoDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    /**
     * Close never calls the listener; the caller's listener hears only camera and album taps.
     */
    public static final void onCancelClick(SelectPhotoDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tvCamera)).setOnClickListener(view -> onCameraClick(this, view));
        ((TextView) findViewById(R.id.tvAlbum)).setOnClickListener(view -> onAlbumClick(this, view));
        ((TextView) findViewById(R.id.tvClose)).setOnClickListener(view -> onCancelClick(this, view));
        setBottomFullWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_selector_photo;
    }
}
