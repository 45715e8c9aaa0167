package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Bottom sheet of the lock screens offering the other kind of password (gesture or number) and
 * cancel. The option goes to its listener and closes the sheet.
 */
public final class VerifyTypeDialog extends BaseDialog {
    private String optionText;
    private View.OnClickListener optionListener;

    public VerifyTypeDialog(Context context) {
        super(context, R.style.FullDialogTheme);
    }

    /** The option's text in place of the layout's (gesture password). */
    public final void setOptionText(String text) {
        optionText = text;
    }

    public final void setOnOptionClickListener(View.OnClickListener listener) {
        optionListener = listener;
    }

    @Override
    public void initView() {
        TextView option = (TextView) findViewById(R.id.tvOption);
        if (optionText != null) {
            option.setText(optionText);
        }
        option.setOnClickListener(view -> {
            if (optionListener != null) {
                optionListener.onClick(view);
            }
            dismiss();
        });
        findViewById(R.id.tvCancel).setOnClickListener(view -> dismiss());
        adjustWidth();
        setBottomFullWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_verify_type;
    }
}
