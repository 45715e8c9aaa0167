/*
 * Process-wide list of live entries that ReplayActivity reads and then clears.
 */
package com.ixnelin.moment.module.home

import com.ixnelin.moment.entity.LiveInfoBean

val shareElements: MutableList<LiveInfoBean> by lazy { ArrayList() }
