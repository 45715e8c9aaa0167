/*
 * String constants that name voice-call signals. Each value is distinct, and only LEAVE_VOICE has
 * a user_ prefix.
 */
package com.ixnelin.moment.event

const val CREATE_VOICE = "create_voice"
const val REFUSE_VOICE = "refuse_voice"
const val CANCEL_VOICE = "cancel_voice"
const val ACCEPT_VOICE = "accept_voice"
const val END_VOICE = "end_voice"
const val BUSY_VOICE = "busy_voice"
const val TIME_OUT_VOICE = "time_out_voice"
const val JOIN_VOICE = "join_voice"
const val LEAVE_VOICE = "user_leave_voice"
