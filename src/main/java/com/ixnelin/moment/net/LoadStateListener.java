/*
 * Callbacks for a batch upload: one per finished file, one when all files finish, and one on
 * failure.
 */
package com.ixnelin.moment.net;

public interface LoadStateListener {

    void success();

    void oneFinish(String objectKey, int fileOverPlan);

    void fail();
}
