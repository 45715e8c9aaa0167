/*
 * Declares a class with no fields, methods or constructors of its own.
 */
package com.ixnelin.moment.utils;

public class PathUtil {
}
