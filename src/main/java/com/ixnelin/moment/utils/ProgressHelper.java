package com.ixnelin.moment.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 定时辅助类
 * 启动后按固定间隔重复执行 doBackground 并发送消息，直到调用 stop.
 */
public class ProgressHelper extends Handler implements Runnable {

    /**
     * 执行间隔（毫秒）
     */
    private long delay = 500;

    private boolean isRunning = false;

    public ProgressHelper() {
    }

    public ProgressHelper(long delay) {
        this.delay = delay;
    }

    /**
     * 开始
     */
    public void start() {
        // Removing any pending callback first stops repeated start calls from running two cycles
        // at once.
        stop();
        isRunning = true;
        postDelayed(this, delay);
    }

    /**
     * 停止
     */
    public void stop() {
        isRunning = false;
        this.removeCallbacks(this);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void run() {
        doBackground();
        sendEmptyMessage(0);
        // Reposts itself only while isRunning, so a stop called during this cycle ends the cycle.
        if (isRunning) {
            postDelayed(this, delay);
        }
    }

    /**
     * 每个周期调用一次，由子类重写
     */
    protected void doBackground() {

    }

    public boolean isRunning() {
        return isRunning;
    }

}
