/*
 * Process-wide holder for a cached news list: one instance is created lazily on first getInstance,
 * and clearNews empties it.
 */
package com.ixnelin.moment.utils

import com.ixnelin.moment.entity.NewsBean

class MemoryCacheData {
    /**接口缓冲 */
    private var cachedNews: List<NewsBean>? = null

    fun getNews() = cachedNews


    fun clearNews() {
        cachedNews = null
    }

    companion object {
        private val instance = lazy { MemoryCacheData() }
        fun getInstance() = instance.value
    }
}
