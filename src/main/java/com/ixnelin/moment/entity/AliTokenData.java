package com.ixnelin.moment.entity;

import k.g_2;

@g_2
public final class AliTokenData extends BaseResData {
    private OssToken data;

    /**
     * Null until setData is called. No default token is ever created here.
     */
    public final OssToken getData() {
        return this.data;
    }

    public final void setData(OssToken ossToken) {
        this.data = ossToken;
    }
}
