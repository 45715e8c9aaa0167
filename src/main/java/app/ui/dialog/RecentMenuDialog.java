/*
 * Shows a menu for one recent item with its title and three actions: pin, mark as read and mute.
 * Labels switch to their undo wording when the item is already pinned or muted. setOptions must
 * run before the view is built because initView reads the fields. Every action forwards the click
 * to one shared listener, which tells them apart by view id, and then closes the dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

public final class RecentMenuDialog extends BaseDialog {

    public RecentMenuDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_recent_nemu;
    }

    public String title;

    public int pinFlag;
    public int muteFlag;

    @Override
    public void initView() {

        ((TextView) findViewById(R.id.tvName)).setText(title);

        // Only the value 1 switches the label; any other value keeps the layout's default text.
        if(pinFlag==1){
            ((TextView) findViewById(R.id.tvPin)).setText("取消置顶");
        }

        if(muteFlag==1){
            ((TextView) findViewById(R.id.tvNoDisturb)).setText("取消免打扰");
        }
        // 置顶
        ((TextView) findViewById(R.id.tvPin)).setOnClickListener((View v) -> {
            if (getClickListener() != null) getClickListener().onClick(v);
            dismiss();
        });

        // 消息已读
        ((TextView) findViewById(R.id.tvReadState)).setOnClickListener((View v) -> {
            if (getClickListener() != null) getClickListener().onClick(v);
            dismiss();
        });

        // 免打扰
        ((TextView) findViewById(R.id.tvNoDisturb)).setOnClickListener((View v) -> {
            if (getClickListener() != null) getClickListener().onClick(v);
            dismiss();
        });

        adjustWidth();
    }



    public final RecentMenuDialog setOptions(String title,int pinFlag,int muteFlag) {
        this.title = title;
        this.pinFlag = pinFlag;
        this.muteFlag = muteFlag;
        return this;
    }
}
