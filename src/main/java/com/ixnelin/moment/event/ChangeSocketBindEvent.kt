/*
 * Holds a nullable String array and an integer type, and has an empty body.
 */
package com.ixnelin.moment.event

class ChangeSocketBindEvent constructor(val array: Array<String>?, val type: Int) {

}
