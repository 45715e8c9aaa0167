/*
 * Holds one lazily created instance that returns a randomly picked action bar background drawable
 * id.
 */
package com.ixnelin.moment.module.chat

import com.ixnelin.moment.R
import kotlin.random.Random

class ChatRandomActionbar private constructor() {
    private val bgs = arrayOf(
        R.drawable.draw_content_actionbar_bg_3,
    )

    /**
     * This is recomputed on every read; with one entry it always yields that drawable.
     */
    val random get() = bgs[Random.nextInt(bgs.size)]

    companion object {
        val instance: ChatRandomActionbar by lazy { ChatRandomActionbar() }
    }
}
