/*
 * Shares one list of live match entities through a lazily created singleton, so one caller can
 * store it and another read it later.
 */
package com.ixnelin.moment.module.live.procotol

import com.ixnelin.moment.entity.live.LiveListData

class SingletonLiveData private constructor() {

    private var liveMatchEntities: List<LiveListData.LiveMatchEntity>? = null

    /**
     * Returns null until setLiveMatchEntities is first called.
     */
    fun getLiveMatchEntities(): List<LiveListData.LiveMatchEntity>? {
        return liveMatchEntities
    }

    fun setLiveMatchEntities(list: List<LiveListData.LiveMatchEntity>) {
        liveMatchEntities = list
    }

    companion object {
        /**
         * lazy synchronizes by default, so every caller gets the same instance.
         */
        private val instances = lazy { SingletonLiveData() }
        fun getInstance(): SingletonLiveData {
            return instances.value
        }
    }
}
