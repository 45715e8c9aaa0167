/*
 * Non-cancelable prompt asking for the overlay permission and recording a check box state. Both
 * exit buttons save ivCheck's selected state under the floatingWindowPermission preference and
 * dismiss; cancel also calls the click listener, while allow instead tries to open the system
 * overlay settings when OverlayPermissionChecker reports the permission missing.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.extension.OreoKt;
import com.ixnelin.moment.widget.CustomCheckImageView;

import app.common.ui.BaseDialog;
import app.util2.PrefsUtils;
import app.util2.overlay.OverlayPermissionChecker;
import app.util2.overlay.OverlaySettingsOpener;

public final class OverlayPermissionDialog extends BaseDialog {

    public OverlayPermissionDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    /**
     * Tapping llCheck flips its selected state; nothing is saved until one of the two buttons is
     * pressed.
     */
    public static final void onCheckClick(OverlayPermissionDialog dialog, View view) {
        int checkId = R.id.llCheck;
        ((LinearLayout) dialog.findViewById(checkId)).setSelected(!((LinearLayout) dialog.findViewById(checkId)).isSelected());
    }

    public static final void onCancelClick(OverlayPermissionDialog dialog, View view) {
        // The preference write is issued before the listener runs, and the value is read from
        // ivCheck rather than llCheck.
        PrefsUtils.putBoolean(dialog.getContext(), "floatingWindowPermission",
                ((CustomCheckImageView) dialog.findViewById(R.id.ivCheck)).isSelected());
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    public static final void onAllowClick(OverlayPermissionDialog dialog, View view) {
        try {
            // Settings are opened only when the permission is missing; with it granted the dialog
            // just saves and closes.
            if (!OverlayPermissionChecker.hasPermission(dialog.getContext())) {
                // API 25 and up opens the overlay settings for this package directly; below that,
                // devices flagged by OverlaySettingsOpener use the same screen on M and later or
                // its own opener before M, and other devices open the screen with
                // FLAG_ACTIVITY_NEW_TASK on M or later and open nothing before M.
                if (Build.VERSION.SDK_INT >= 25) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse("package:" + dialog.getContext().getPackageName()));
                    dialog.getContext().startActivity(intent);
                } else if (OverlaySettingsOpener.needsCustomSettings()) {
                    if (OreoKt.isAtLeastM()) {
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                Uri.parse("package:" + dialog.getContext().getPackageName()));
                        dialog.getContext().startActivity(intent);
                    } else {
                        OverlaySettingsOpener.openSettings(dialog.getContext());
                    }
                } else if (OreoKt.isAtLeastM()) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + dialog.getContext().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialog.getContext().startActivity(intent);
                }
            }
        } catch (Exception e) {
            // opening the settings screen is best effort
        }
        // Runs whether or not opening settings threw, since the catch takes any Exception; the
        // click listener is not called on this path.
        PrefsUtils.putBoolean(dialog.getContext(), "floatingWindowPermission",
                ((CustomCheckImageView) dialog.findViewById(R.id.ivCheck)).isSelected());
        dialog.dismiss();
    }

    @Override
    public void initView() {
        setCancelable(false);
        ((TextView) findViewById(R.id.tvTitle))
                .setText("\u662f\u5426\u9700\u8981\u60ac\u6d6e\u7a97\u89c2\u770b\u76f4\u64ad,\u4f46\u662f\u9700\u8981\u60a8\u6388\u6743\u663e\u793a\u5728\u6700\u4e0a\u5c42\u7684\u6743\u9650");
        ((LinearLayout) findViewById(R.id.llCheck)).setOnClickListener(view -> onCheckClick(this, view));
        ((TextView) findViewById(R.id.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        ((TextView) findViewById(R.id.tvAllow)).setOnClickListener(view -> onAllowClick(this, view));
        adjustWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_day_hint_open_notify;
    }
}
