package app.ui.dialog;

import android.text.TextUtils;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Centred confirmation of a chat operation: a question (by default: clear the chat history), an
 * optional explanation, cancel and confirm. Confirm tells the confirm listener and the click
 * listener, then closes the dialog.
 */
public final class OperatorGroupDialog2 extends BaseDialog {
    private String tipText;
    private boolean tipWarning;
    private String messageText;
    private Runnable confirmListener;

    public OperatorGroupDialog2(Context context) {
        super(context, R.style.CenterDialog);
    }

    /** The question, shown in the warning colour if warning is set. */
    public final void setTipText(String text, boolean warning) {
        tipText = text;
        tipWarning = warning;
    }

    public final void setMessageText(String text) {
        messageText = text;
    }

    public final void setOnConfirmListener(Runnable listener) {
        confirmListener = listener;
    }

    @Override
    public void initView() {
        TextView tip = (TextView) findViewById(R.id.tvTip);
        if (!TextUtils.isEmpty(tipText)) {
            tip.setText(tipText);
        }
        if (tipWarning) {
            tip.setTextColor(getContext().getResources().getColor(R.color.colorFF433B));
        }
        TextView message = (TextView) findViewById(R.id.tvMessage);
        message.setText(messageText);
        message.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);
        findViewById(R.id.tvConfirm).setOnClickListener(view -> {
            if (confirmListener != null) {
                confirmListener.run();
            }
            if (getClickListener() != null) {
                getClickListener().onClick(view);
            }
            dismiss();
        });
        findViewById(R.id.tvCancel).setOnClickListener(view -> dismiss());
        adjustWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_operator_group2;
    }
}
