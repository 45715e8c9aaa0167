/*
 * A field-less event type; instances carry no data, only their type.
 */
package com.ixnelin.moment.event;

public class AppBackgroundToForeground {

    public AppBackgroundToForeground() {
    }
}
