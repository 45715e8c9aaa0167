/*
 * Holds no data, so a receiver can react only to its type arriving.
 */
package com.ixnelin.moment.event

class UserInfoUpdateEvent
