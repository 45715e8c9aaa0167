/*
 * Supplies a fresh empty string list each time it is invoked.
 */
package com.ixnelin.moment.module.chat

object RecentContactFragApplyUid2: () -> ArrayList<String> {


    override fun invoke(): ArrayList<String> {

        return arrayListOf()
    }
}
