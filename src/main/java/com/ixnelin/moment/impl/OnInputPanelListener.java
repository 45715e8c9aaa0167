/*
 * Callbacks for starting audio, finishing audio with a path and duration, and sending.
 */
package com.ixnelin.moment.impl;

/**
 * 聊天内容输入区域控制器
 */
public interface OnInputPanelListener {
    void audioStart();

    void audio(String path, int duration);

    void enterSend();
}
