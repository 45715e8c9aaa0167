/*
 * Handler that, once started, calls onTick every interval milliseconds until stop removes the
 * pending callback; subclasses override onTick.
 */
package app.util2;

import android.os.Handler;

public class RepeatingTimer extends Handler implements Runnable {
    public long interval = 500;
    public boolean running = false;
    public RepeatingTimer(long interval) {
        this.interval = interval;
    }
    public boolean isRunning() {
        return running;
    }
    public void start() {
        // Removing any pending run first keeps a restart from scheduling two ticks.
        stop();
        running = true;
        postDelayed(this, interval);
    }
    @Override
    public void run() {
        onTick();
        // Also sends a message with what 0 to this handler after each tick.
        sendEmptyMessage(0);
        postDelayed(this, interval);
    }
    public void onTick() {
        // need override
    }
    public void stop() {
        running = false;
        removeCallbacks(this);
    }
}
