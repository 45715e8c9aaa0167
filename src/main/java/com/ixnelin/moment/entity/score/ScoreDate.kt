/*
 * Pairs a date string with a day string as an immutable value.
 */
package com.ixnelin.moment.entity.score

data class ScoreDate(
    val date : String,
    val day : String,
)
