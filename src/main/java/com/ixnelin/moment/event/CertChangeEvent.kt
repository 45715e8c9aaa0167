/*
 * Carries a Boolean status together with an integer type code.
 */
package com.ixnelin.moment.event

class CertChangeEvent constructor(val status: Boolean, val type: Int)
