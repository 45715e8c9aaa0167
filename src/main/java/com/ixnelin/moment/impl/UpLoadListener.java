/*
 * Callbacks for upload failure, a long progress value and completion with a message.
 */
package com.ixnelin.moment.impl;

public interface UpLoadListener {

    void fail();
    void progress(long percent);

    void upFinish(String msg);
}
