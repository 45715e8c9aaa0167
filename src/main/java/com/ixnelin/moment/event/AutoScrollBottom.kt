/*
 * Empty class with no properties, so its type alone carries the signal.
 */
package com.ixnelin.moment.event

class AutoScrollBottom
