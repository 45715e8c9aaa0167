package app.ui.dialog;

import android.text.TextUtils;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Centred notice with a message, cancel and a confirm button (text optional). Confirm goes to its
 * listener and closes the dialog.
 */
public final class TipDialog extends BaseDialog {
    private String message;
    private String confirmText;
    private View.OnClickListener confirmListener;

    public TipDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    /** The message, and the confirm button's text (empty keeps the layout's). */
    public final void setMessage(String message, String confirmText) {
        this.message = message;
        this.confirmText = confirmText;
    }

    public final void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        TextView confirm = (TextView) findViewById(R.id.tvConfirm);
        if (!TextUtils.isEmpty(confirmText)) {
            confirm.setText(confirmText);
        }
        confirm.setOnClickListener(view -> {
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
            dismiss();
        });
        findViewById(R.id.tvCancel).setOnClickListener(view -> dismiss());
        adjustWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tip;
    }
}
