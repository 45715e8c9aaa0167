/*
 * Android CountDownTimer base whose tick handler does nothing, so subclasses only need to supply
 * onFinish.
 */
package i.f.a.decor;

import android.os.CountDownTimer;

public abstract class CountdownTimer extends CountDownTimer {
    public CountdownTimer(long millisInFuture, long countDownInterval) { super(millisInFuture, countDownInterval); }
    @Override public void onTick(long millisUntilFinished) {}
}
