/*
 * Centered, non-cancelable progress notice whose two lines are built from syncDays and detail.
 * setSyncInfo stores both before initView reads them.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;


/**
 * 同步消息对话框
 * 用于显示消息同步进度
 */
public final class SyncMessageDialog extends BaseDialog {
    public String syncDays;    // 同步天数
    public String detail;       // 详情

    public SyncMessageDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public void initView() {
        // Back presses and outside taps do not close it, and nothing in this class calls dismiss,
        // so the caller must close it when syncing ends.
        setCancelable(false);
        TextView textView = (TextView) findViewById(R.id.sync_days_tv);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("正在同步");
        // A null syncDays falls back to 7, so setSyncInfo(null, null) shows "正在同步7天的聊天数据…" and
        // "()". The days string is inserted as given, without parsing.
        stringBuilder.append(this.syncDays == null ? Integer.valueOf(7) : this.syncDays);
        stringBuilder.append("天的聊天数据…");
        textView.setText(stringBuilder.toString());
        TextView detailView = (TextView) findViewById(R.id.sync_detail_tv);
        StringBuilder detailBuilder = new StringBuilder();
        detailBuilder.append('(');
        String str = this.detail;
        if (str == null) {
            str = "";
        }
        detailBuilder.append(str);
        detailBuilder.append(')');
        detailView.setText(detailBuilder.toString());
    }

    public final SyncMessageDialog setSyncInfo(String syncDays, String detail) {
        this.syncDays = syncDays;
        this.detail = detail;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sync_msg;
    }
}
