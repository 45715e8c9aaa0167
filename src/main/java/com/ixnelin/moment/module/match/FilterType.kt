package com.ixnelin.moment.module.match

/**
 * The league filter of the score lists: hot leagues, NBA only, all leagues, the user's own choice
 * (Diy), or none picked yet.
 */
enum class FilterType {
    Hot, NBA, All, Diy, None
}
