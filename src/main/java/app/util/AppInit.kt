package app.util

import android.content.Context
import app.common.ui.AppConfig

/**
 * Start-up and shut-down of the process-wide context that the helpers read from [AppConfig]:
 * App.initSdks and SplashActivity call [initContext] / [initApplication], MainActivity
 * [attachContext], sign-up [warmUpApplication] and [reset].
 */
fun initContext(context: Context) {
    AppConfig.appContext = context.applicationContext
}

fun initApplication(context: Context) = initContext(context)

/** Runs the start-up again once a new account exists, with the context kept from before. */
fun warmUpApplication() {
    AppConfig.appContext?.let { initApplication(it) }
}

fun attachContext(context: Context) {
    AppConfig.currentContext = context
}

/** Drops the attached screen, so no finished Activity is held. */
fun releaseApplication() {
    AppConfig.currentContext = null
}

fun reset() = releaseApplication()
