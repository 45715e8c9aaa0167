/*
 * Shows a non-cancelable permission notice whose two content rows can be hidden before its view is
 * built, and stretches the window to the display width. Both buttons store the "alert_permission"
 * preference as true before closing, so the notice counts as seen either way. Only the confirm
 * button also forwards the click to the listener set through setOnConfirmListener.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;
import app.util2.PrefsUtils;
import app.util2.Utils;

public final class PermissionAlertDialog extends BaseDialog {

    public PermissionAlertDialog(Context context) {
        super(context);
    }

    /**
     * These are read only inside initView, so set them before the view is built; false hides the
     * matching row with GONE, which also frees its space.
     */
    public boolean showFirstOption=true;
    public boolean showSecondOption=true;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_login;
    }

    @Override
    public void initView() {

        setCancelable(false);

        ((TextView) findViewById(R.id.tvConfirm)).setOnClickListener((View v) -> {
            PrefsUtils.putBoolean(getContext(), "alert_permission", true);
            if (getClickListener() != null) getClickListener().onClick(v);
            dismiss();
        });
        ((TextView) findViewById(R.id.tvCancel)).setOnClickListener((View v) -> {
            PrefsUtils.putBoolean(getContext(), "alert_permission", true);
            dismiss();
        });

        if(!showFirstOption){
            ((RelativeLayout) findViewById(R.id.rlContent1)).setVisibility(View.GONE);
        }

        if(!showSecondOption){
            ((RelativeLayout) findViewById(R.id.rlContent2)).setVisibility(View.GONE);
        }

        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Display d = null;
        if (null != getWindow()) {
            WindowManager m = getWindow().getWindowManager();
            if (m != null) {
                d = m.getDefaultDisplay();
            }
        }
        WindowManager.LayoutParams p = getWindow() == null ? null : getWindow().getAttributes();
        if (p != null) {
            // Falls back to the screen width from Utils when no Display could be obtained, so a
            // width is still set.
            p.width = d == null ? Utils.Companion.getScreenWidth(getContext()) : d.getWidth();
        }
        if (window != null) {
            window.setAttributes(p);
        }
    }

    /** 确定按钮监听器 */
    public PermissionAlertDialog setOnConfirmListener(View.OnClickListener onClickListener) {
        // Stored in the base class; only the confirm button calls it, while cancel just dismisses.
        super.setClickListener(onClickListener);
        return this;
    }
}
