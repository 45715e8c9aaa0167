/*
 * Reports login state from whether a non-empty token is stored, optionally opening the login
 * screen when none is.
 */
package app.moment.login;

import android.content.Context;

import com.ixnelin.moment.module.user.login.LoginActivity;

import app.util2.PrefsUtils;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginCheckKt {
   public static final boolean checkLogin(Context context, boolean isStartToLogin) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      String token = PrefsUtils.getString2(context, "token", "");
      boolean loggedIn = true;
      if (token == null || token.length() == 0) {
         if (isStartToLogin) {
            AnkoInternals.internalStartActivity(context, LoginActivity.class, new Pair[0]);
         }
         loggedIn = false;
      }

      return loggedIn;
   }

   /**
    * Bit 0 of mask marks isStartToLogin as omitted, so it defaults to false: mask 1 only checks
    * and does not open the login screen.
    */
   public static boolean checkLogin$default(Context context, boolean isStartToLogin, int mask, Object marker) {
      return checkLogin(context, (mask & 1) != 0 ? false : isStartToLogin);
   }
}
