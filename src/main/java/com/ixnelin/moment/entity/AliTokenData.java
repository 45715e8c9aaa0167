/*
 * Extends BaseResData with a single OssToken held in data, set and read directly.
 */
package com.ixnelin.moment.entity;


public final class AliTokenData extends BaseResData {
    private OssToken data;

    public final OssToken getData() {
        return this.data;
    }

    public final void setData(OssToken ossToken) {
        this.data = ossToken;
    }
}
