@file:JvmName("LoginCheck")

package app.moment.login

import android.content.Context

/**
 * The Kotlin forms of [LoginCheckKt.checkLogin]: `ctx.checkLogin(true)` and `checkLogin(ctx, true)`.
 */
fun Context.checkLogin(isStartToLogin: Boolean = false): Boolean = LoginCheckKt.checkLogin(this, isStartToLogin)

@JvmName("checkLoginOf")
fun checkLogin(context: Context, isStartToLogin: Boolean = false): Boolean =
    LoginCheckKt.checkLogin(context, isStartToLogin)
