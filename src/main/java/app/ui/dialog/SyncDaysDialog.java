/*
 * Lets the user pick one sync-day option from rows built at view creation, with the last option
 * preselected. Confirm does nothing until an option is selected; then it clears the per-user
 * "is_first_login" flag, passes the option to dayListener and closes. Cancel clears the same flag
 * and notifies the base click listener instead. setDays and setDayListener must run before the
 * view is built.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.entity.SyncPermissionData;
import com.ixnelin.moment.widget.LinearSyncMsgDayInfo;

import app.common.ui.BaseDialog;
import app.util2.PrefsUtils;

import java.util.List;

public final class SyncDaysDialog extends BaseDialog {

    public SyncDaysDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    public List<? extends SyncPermissionData.SyanDayOption> days;

    /**
     * Written by the preselection in initView and by row clicks; confirm reports whatever it
     * holds.
     */
    public SyncPermissionData.SyanDayOption selectedDay;

    public SyncDayOptionListener dayListener;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sync_days;
    }

    @Override
    public void initView() {

        setCancelable(false);

        ((TextView) findViewById(R.id.tvCancel)).setOnClickListener((View v) -> {
            PrefsUtils.putBoolean(getContext(), "is_first_login" + App.uid, false);
            if (getClickListener() != null) getClickListener().onClick(v);
            dismiss();
        });

        ((TextView) findViewById(R.id.tvConfirm)).setOnClickListener((View v) -> {
            if(selectedDay==null){
                return ;
            }
            PrefsUtils.putBoolean(getContext(), "is_first_login"+ App.uid,false);
            if (dayListener != null) {
                dayListener.onDayOptionSelected(selectedDay);
            }
            dismiss();
        });


        // 将dp转换为像素
        int heightInPx = (int) (getContext().getResources().getDisplayMetrics().density * 42);
        // Each row is 42dp tall, converted with the screen density, so 126 px at density 3; one
        // params object is shared by every row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heightInPx);

        if (days != null) {
            for (SyncPermissionData.SyanDayOption it : days) {
                LinearSyncMsgDayInfo child = new LinearSyncMsgDayInfo(getContext());
                child.setInfo(it);
                ((LinearLayout) findViewById(R.id.llGroup)).addView(child, layoutParams);

                // The child count equals the list size only after the last row is added, so only
                // the last option is preselected; with three options, the third one is selected.
                if(((LinearLayout) findViewById(R.id.llGroup)).getChildCount()==(days ==null?0: days.size())) {
                    child.setSelected(true);
                    selectedDay = it;
                }

                // clearSelection runs first so only the tapped row stays marked as selected.
                child.setOnClickListener((View v) -> {
                    clearSelection();
                    v.setSelected(true);
                    selectedDay = it;
                });
            }
        }


    }

    /**
     * Walks every child of the row container, so it also clears the initial preselection.
     */
    public final void clearSelection() {
        int count = ((LinearLayout) findViewById(R.id.llGroup)).getChildCount();
        for (int i = 0; i < count; i++) {
            View child = ((LinearLayout) findViewById(R.id.llGroup)).getChildAt(i);
            child.setSelected(false);
        }
    }

    public final SyncDaysDialog setDays(List<? extends SyncPermissionData.SyanDayOption> list) {
        this.days = list;
        return this;
    }


    public final SyncDaysDialog setDayListener(SyncDayOptionListener dayListener) {
        this.dayListener = dayListener;
        return this;
    }
}
