/*
 * Completion listener for the task that stops the remote display on a
 * CastRemoteDisplayLocalService. A failed task sends a message to zzm and reports Status 2202 to
 * the Callbacks fetched through zzg. A successful task only sends a message. In both cases the
 * listener finishes by passing null to zzj.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class zzaj
implements OnCompleteListener {
    public final CastRemoteDisplayLocalService zza;

    public zzaj(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zza = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(Task task) {
        CastRemoteDisplayLocalService.Callbacks callbacks;
        if (!task.isSuccessful()) {
            CastRemoteDisplayLocalService.zzm(this.zza, "Unable to stop the remote display, result unsuccessful");
            // get() can return null, so the error is reported only when a Callbacks object is
            // still available.
            callbacks = CastRemoteDisplayLocalService.zzg(this.zza).get();
            if (callbacks != null) {
                callbacks.onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            CastRemoteDisplayLocalService.zzm(this.zza, "remote display stopped");
        }
        // This sits outside the if/else, so it runs after success and after failure alike.
        CastRemoteDisplayLocalService.zzj(this.zza, null);
    }
}
