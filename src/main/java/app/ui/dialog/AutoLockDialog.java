/*
 * Bottom sheet for the auto-lock delay. TIMES and LABELS are parallel, and the picker's position
 * indexes both. initView preselects the stored value. Commit writes the chosen seconds and sets
 * App.lastActiveTime to them before notifying the listener and dismissing.
 */
package app.ui.dialog;

import com.ixnelin.moment.core.App;
import com.ixnelin.moment.widget.NumberPickerView;

import app.util2.PrefsUtils;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Picks after how long in the background the app locks (1 minute to 12 hours). Commit stores the
 * seconds under "autoLockTime" + uid, applies them, and tells the confirm listener.
 */
public final class AutoLockDialog extends BaseDialog {
    /**
     * Seconds, matched to LABELS position by position; for example, 3600 is "1小时" and 43200 is
     * "12小时".
     */
    private static final long[] TIMES = {60L, 300L, 600L, 900L, 1800L, 3600L, 18000L, 43200L};
    private static final String[] LABELS = {"1分钟", "5分钟", "10分钟", "15分钟", "30分钟", "1小时", "5小时", "12小时"};

    private View.OnClickListener confirmListener;

    public AutoLockDialog(Context context) {
        super(context, R.style.FullDialogTheme);
    }

    public final void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void initView() {
        // The key includes the uid, so each account keeps its own setting.
        String key = "autoLockTime" + App.uid;
        long current = PrefsUtils.getLong2(getContext(), key, 0L);
        // Stays at 0, showing 1 minute, when nothing is stored or the stored value is not in
        // TIMES.
        int selected = 0;
        for (int i = 0; i < TIMES.length; i++) {
            if (TIMES[i] == current) {
                selected = i;
            }
        }
        NumberPickerView picker = (NumberPickerView) findViewById(R.id.numberPicker);
        picker.setDisplayedValues(LABELS, selected, false);
        findViewById(R.id.tvCancel).setOnClickListener(view -> dismiss());
        findViewById(R.id.tvCommit).setOnClickListener(view -> {
            // The picker's current value is used directly as the index into TIMES.
            long time = TIMES[picker.getValue()];
            PrefsUtils.putLong2(getContext(), key, time);
            App.lastActiveTime = time;
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
            dismiss();
        });
        adjustWidth();
        setBottomFullWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_check_timer;
    }
}
