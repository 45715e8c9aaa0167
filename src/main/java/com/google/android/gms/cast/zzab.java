/*
 * Subclass of zzcp whose constructor keeps nothing from its zzaa argument and whose every
 * override, whether it receives a size and a Surface, an int, a boolean or nothing, throws
 * UnsupportedOperationException instead of doing any work.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;
import android.view.Surface;

public class zzab extends com.google.android.gms.internal.cast.zzcp {
    /**
     * The parent argument is not stored, so no method of this object can reach it.
     */
    public zzab(zzaa parent) {
    }

    @Override
    public void zzb(int width, int height, Surface surface) throws RemoteException {
        // This exception is unchecked, so callers that handle only the declared RemoteException
        // will not catch it.
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzc() throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzd(int code) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zze(boolean flag) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzf() throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
