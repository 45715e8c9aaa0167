package app.net;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UrlChecker {
   public static final UrlChecker.Companion Companion = new UrlChecker.Companion((DefaultConstructorMarker)null);

   public static boolean isWebUrl(String url) {
      return Companion.isWebUrl(url);
   }

   public static boolean isHttpUrl(String url) {
      return Companion.isHttpUrl(url);
   }

   public static final class Companion {
      public Companion() {
      }

      public final boolean isWebUrl(String url) {
         // Null or empty strings are rejected before either prefix test.
         return url != null && url.length() != 0 && (this.isHttpUrl(url) || this.isHttpsUrl(url));
      }

      public final boolean isHttpUrl(String url) {
         if (url != null && url.length() > 6) {
            String prefix = url.substring(0, 7);
            Intrinsics.checkNotNullExpressionValue(prefix, "this as java.lang.String…ing(startIndex, endIndex)");
            if (StringsKt.startsWith(prefix, "http://", true)) {
               return true;
            }
         }

         return false;
      }

      public final boolean isHttpsUrl(String url) {
         if (url != null && url.length() > 7) {
            String prefix = url.substring(0, 8);
            Intrinsics.checkNotNullExpressionValue(prefix, "this as java.lang.String…ing(startIndex, endIndex)");
            if (StringsKt.startsWith(prefix, "https://", true)) {
               return true;
            }
         }

         return false;
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
