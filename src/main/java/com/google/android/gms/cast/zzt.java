/*
 * Creates the zzco client for the remote display API from CastRemoteDisplayOptions, passing the
 * options' zza and zzb straight through and packing zzc into a Bundle.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.cast.zzco;

public final class zzt extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object apiOptions, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
    // The cast throws ClassCastException if the API was registered with any other options type.
    CastRemoteDisplay.CastRemoteDisplayOptions options = (CastRemoteDisplay.CastRemoteDisplayOptions)apiOptions;
    Bundle bundle = new Bundle();
    // This value reaches zzco under the key "configuration".
    bundle.putInt("configuration", options.zzc);
    return new zzco(context, looper, settings, options.zza, bundle, options.zzb, callbacks, listener);
  }
}
