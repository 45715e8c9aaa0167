package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Shows a group's notice to a member who may not edit it, with an "OK" button.
 */
public final class GroupNoticeDialog extends BaseDialog {
    private String content;

    public GroupNoticeDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    public final void setContent(String content) {
        this.content = content;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tvNoticeContent)).setText(content);
        findViewById(R.id.tvConfirm).setOnClickListener(view -> dismiss());
        adjustWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_group_notice;
    }
}
