/*
 * Confirm dialog for deleting a tag: initView wires tvConfirm and tvCancel, and only confirm
 * forwards its click to the listener from getClickListener before dismissing.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

public final class DeleteTagDialog extends BaseDialog {

    public DeleteTagDialog(Context context) {
        super(context, R.style.FullDialogTheme);
    }

    /**
     * The listener runs before dismiss, so it is called while the dialog is still showing.
     */
    public static final void onConfirmClick(DeleteTagDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    /**
     * Cancel dismisses without calling the listener, so a caller's listener runs only on
     * confirmation.
     */
    public static final void onCancelClick(DeleteTagDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        ((TextView) findViewById(R.id.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        adjustWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_tag;
    }
}
