/*
 * Request base whose failure result is a zzo built from this request and the failing Status;
 * execution casts the client to zzw and hands it to zza.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzc;
import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
public class zzp extends zzc {

  public zzp(GoogleApiClient client) {
    super(client);
  }

  /**
   * Callers of a failed request therefore receive a zzo rather than a bare Status.
   */
  @Override
  public final Result createFailedResult(Status status) {
    return new zzo(this, status);
  }

  @Override
  public void doExecute(Api.AnyClient client) throws RemoteException {
    this.zza((zzw) client);
  }

  public void zza(zzw castClient) throws RemoteException {
    throw null;
  }
}
