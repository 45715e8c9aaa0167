/*
 * Centered confirmation dialog. confirm_tv passes the tapped view to the listener from
 * getClickListener and then dismisses, while close_tv only dismisses, so the caller is told only
 * about confirmation.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

import kotlin.jvm.internal.Intrinsics;

/**
 * 清理缓存确认对话框
 * 功能：确认是否清理应用缓存
 */
public final class CleanCacheDialog extends BaseDialog {
    public CleanCacheDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    /**
     * 初始化视图
     * 设置关闭和确认按钮的点击事件
     */
    @Override
    public void initView() {
        TextView close_tv = (TextView) findViewById(R.id.close_tv);
        close_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onCloseClick(this, view);});

        TextView confirm_tv = (TextView) findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onConfirmClick(this, view);});

        adjustWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_clean_cache;
    }

    public static final void onCloseClick(CleanCacheDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }


    /**
     * The listener runs before dismiss, while the dialog is still showing; with no listener set
     * the dialog just closes.
     */
    public static final void onConfirmClick(CleanCacheDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }
}
