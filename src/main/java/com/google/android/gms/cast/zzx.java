/*
 * Creates the zzcm client from only the context, looper, settings and the two connection
 * listeners; no option values are passed on.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.cast.zzcm;

public final class zzx extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object apiOptions, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
    // The cast throws ClassCastException for anything other than NoOptions, while null passes.
    Api.ApiOptions.NoOptions options = (Api.ApiOptions.NoOptions)apiOptions;
    return new zzcm(context, looper, settings, callbacks, listener);
  }
}
