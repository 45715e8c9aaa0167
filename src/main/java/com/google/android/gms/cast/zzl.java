/*
 * Validates a session id and forwards it, with this object as the callback, to the zzw client
 * through zzV. An empty id, or an IllegalStateException thrown by that call, ends the request with
 * status code 2001 instead.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.cast.internal.zzw;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class zzl extends zzab {

  public final String zza;

  public zzl(zzm parent, GoogleApiClient client, String sessionId) {
    super(client);
    this.zza = sessionId;
  }

  @Override
  public final void doExecute(Api.AnyClient client) throws RemoteException {
    this.zza((zzw) client);
  }

  @Override
  public final void zza(zzw castClient) throws RemoteException {
    // TextUtils.isEmpty is true for both null and "", so neither value reaches the client.
    if(TextUtils.isEmpty(this.zza)) {
      this.setResult(new Status(2001, "IllegalArgument: sessionId cannot be null or empty", null));
    } else {
      try {
        castClient.zzV(this.zza, this);
      } catch (IllegalStateException e) {
        this.zzc(2001);
        return;
      }
    }

  }
}
