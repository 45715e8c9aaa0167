/*
 * Callback that completes the held TaskCompletionSource with the Bundle delivered to zzb. The
 * parent argument is not kept.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzbi
extends com.google.android.gms.cast.internal.zzac {
    public final TaskCompletionSource zza;

    public zzbi(zzbr parent, TaskCompletionSource taskCompletionSource) {
        this.zza = taskCompletionSource;
    }

    @Override
    public final void zzb(Bundle bundle) {
        // A task can complete only once, so a second zzb call would fail here.
        this.zza.setResult(bundle);
    }
}
