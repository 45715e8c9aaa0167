package com.ixnelin.moment.module.chat

/**
 * Lazy initializer for ShowPicActivity's list; it always starts empty.
 */
object ShowPicActivityListInit: () -> ArrayList<String>{


    override fun invoke(): ArrayList<String> {

        return arrayListOf()

    }
}
