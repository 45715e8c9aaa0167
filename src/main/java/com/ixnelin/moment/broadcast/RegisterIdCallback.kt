/*
 * Receives the set_reg_id response and ignores both success and failure.
 */
package com.ixnelin.moment.broadcast

import app.net.ResultCallback

class RegisterIdCallback : ResultCallback {
    override fun onSuccess(r: Any?) {

    }

    override fun onFailure(r: Any?) {

    }
}
