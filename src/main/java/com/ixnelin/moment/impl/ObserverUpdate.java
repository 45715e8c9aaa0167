/*
 * Generic callbacks: a boolean status change and a value of type T passed to the parent.
 */
package com.ixnelin.moment.impl;

public interface ObserverUpdate<T> {

    void changeStatue(boolean flag);

    void notifyParent(T t);
}
