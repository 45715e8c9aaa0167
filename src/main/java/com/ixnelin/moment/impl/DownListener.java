/*
 * Callbacks for progress with a size and path, success, and failure.
 */
package com.ixnelin.moment.impl;

public interface DownListener {

    void progress(float size, String path);

    void success();

    void fail();
}
