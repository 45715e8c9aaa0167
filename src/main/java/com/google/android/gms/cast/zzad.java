/*
 * Runnable that, when run, asks CastRemoteDisplayLocalService.zzs whether the service has been
 * started, passes the answer to zzm in a message, and calls stopSelf on the service when zzs
 * reports it has not been started.
 */
package com.google.android.gms.cast;

public final class zzad
implements Runnable {
    public final CastRemoteDisplayLocalService zza;

    public zzad(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zza = castRemoteDisplayLocalService;
    }

    @Override
    public final void run() {
        boolean started = CastRemoteDisplayLocalService.zzs(this.zza);
        // 59 is only the builder's initial capacity; the builder grows if the text is longer.
        CastRemoteDisplayLocalService.zzm(this.zza, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(started).toString());
        // zzs is called a second time rather than reusing started, so the stop decision uses
        // whatever it returns at this point.
        if (!CastRemoteDisplayLocalService.zzs(this.zza)) {
            CastRemoteDisplayLocalService.zzn(this.zza, "The local service has not been been started, stopping it");
            this.zza.stopSelf();
        }
    }
}
