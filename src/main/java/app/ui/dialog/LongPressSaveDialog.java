package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Bottom sheet of a long press: one action (save the picture, or the title given, e.g. copy) and
 * cancel. The action goes to the click listener and closes the sheet.
 */
public final class LongPressSaveDialog extends BaseDialog {
    private String actionTitle;

    public LongPressSaveDialog(Context context) {
        super(context, R.style.FullDialogTheme);
    }

    /** The action's text in place of the layout's "save". */
    public final void setTitle(String title) {
        actionTitle = title;
    }

    @Override
    public void initView() {
        TextView action = (TextView) findViewById(R.id.tvSave);
        if (actionTitle != null) {
            action.setText(actionTitle);
        }
        action.setOnClickListener(view -> {
            if (getClickListener() != null) {
                getClickListener().onClick(view);
            }
            dismiss();
        });
        findViewById(R.id.tvCancel).setOnClickListener(view -> dismiss());
        adjustWidth();
        setBottomFullWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_long_press_save;
    }
}
