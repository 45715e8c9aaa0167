package com.ixnelin.moment.impl;

/**
 * Single callback carrying a size value and the storage path.
 */
public interface DownCallbackListener {

    /**
     * 回调方法
     *
     * @param path 存储路径
     */
    void callback(float size, String path);
}
