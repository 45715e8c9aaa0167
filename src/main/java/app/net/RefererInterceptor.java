/*
 * OkHttp interceptor that adds a fixed referer header to every request before passing it down the
 * chain.
 */
package app.net;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RefererInterceptor implements Interceptor {
   @Override
   public Response intercept(Interceptor.Chain chain) throws IOException {
      Intrinsics.checkNotNullParameter(chain, "chain");
      Request originalRequest = chain.request();
      // addHeader appends, so an existing referer is kept alongside this one.
      Request newRequest = originalRequest.newBuilder().addHeader("referer", "https://oss-android.backend.example").build();
      return chain.proceed(newRequest);
   }
}
