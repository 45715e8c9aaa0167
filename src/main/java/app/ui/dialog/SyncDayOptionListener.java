/*
 * Callback that passes a selected SyncPermissionData.SyanDayOption to its implementer.
 */
package app.ui.dialog;

import com.ixnelin.moment.entity.SyncPermissionData;

public abstract interface SyncDayOptionListener {

    public abstract void onDayOptionSelected(SyncPermissionData.SyanDayOption data);
}
