/*
 * Callback pair that receives an untyped result on success or on failure.
 */
package com.ixnelin.moment.net;

public interface OkResponse {
    void success(Object object);

    void onFailure(Object object);
}
