package app.ui.dialog;

import android.text.TextUtils;
import android.widget.EditText;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Asks for the greeting of a friend request. Confirm with a text hands it to the listener; both
 * buttons also go to the click listener, and close the dialog.
 */
public final class InputNameDialog extends BaseDialog {

    public interface OnConfirmListener {
        void onConfirm(String name);
    }

    private OnConfirmListener listener;

    public InputNameDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    public final void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void initView() {
        EditText input = (EditText) findViewById(R.id.etContent);
        findViewById(R.id.tvConfirm).setOnClickListener(view -> {
            String name = input.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (listener != null) {
                listener.onConfirm(name);
            }
            close(view);
        });
        findViewById(R.id.tvCancel).setOnClickListener(this::close);
        adjustWidth();
    }

    private void close(View view) {
        if (getClickListener() != null) {
            getClickListener().onClick(view);
        }
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_input_name;
    }
}
