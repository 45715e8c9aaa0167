/*
 * Builder that the Api framework calls to create a Cast client. It requires Cast.CastOptions as
 * the API options. It passes the context, looper, settings and both connection listeners, together
 * with four of the options' fields, to the internal zzx client.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;

public final class zzbh
extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object apiOptions,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        // A null value passes this cast, and the next line then throws NullPointerException with
        // its message. An options object of any other type fails here with ClassCastException.
        Cast.CastOptions castOptions = (Cast.CastOptions) apiOptions;
        Preconditions.checkNotNull(castOptions, "Setting the API options is required.");
        return new com.google.android.gms.cast.internal.zzx(context, looper, settings, castOptions.zza, castOptions.zzd, castOptions.zzc, castOptions.zze, callbacks, listener);
    }
}
