/*
 * Turns a two-argument lambda into a Comparator that returns whatever sign the lambda gives.
 */
package com.ixnelin.moment.impl

class PYComparatorTable<T>(private val function: (T, T) -> Int) : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return function(o1,o2)
    }

}
