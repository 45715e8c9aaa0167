/*
 * Declares an empty class with no fields, methods or constructor parameters.
 */
package com.ixnelin.moment.widget.msgType

class BaseMsgType
