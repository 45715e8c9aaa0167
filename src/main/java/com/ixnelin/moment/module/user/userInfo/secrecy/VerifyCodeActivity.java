/*
 * Checks the saved security-lock password, typed as a number PIN or drawn as a gesture according
 * to the "type" extra, before the user may change it or, with the "isClose" extra, turn the lock
 * off. Both inputs are compared with the "certPwd" plus uid preference, which holds "1:" followed
 * by digits or "2:" followed by joined cell indexes. On a match in change mode it resets the
 * attempt counter and opens the matching setup screen. In close mode it clears the lock
 * preferences and posts CertChangeEvent(false, 0), which SecrecyActivity handles. Each mismatch
 * goes through onVerifyError, which counts down a counter for the current mode and records a block
 * time when it reaches zero.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.core.SuperActivity;
import com.ixnelin.moment.widget.NumberInputView;
import com.ixnelin.moment.widget.lock.LockPatternIndicator;
import com.ixnelin.moment.widget.lock.LockPatternView;

import com.ixnelin.moment.event.CertChangeEvent;
import app.util2.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class VerifyCodeActivity extends BaseAct {
    /**
     * Set in initView from the intent. It picks which counter and date keys onVerifyError uses and
     * what a successful match does.
     */
    public boolean isClose;
    public HashMap viewCache;

    @Override // com.ixnelin.moment.core.BaseAct
    public int getLayoutId() {
        return R.layout.activity_verify_code;
    }

    @Override // com.ixnelin.moment.core.BaseAct
    public void initView() {
        // The type defaults to 1, so a caller that passes no type, such as the change-number row,
        // gets the number pad; any other value shows the gesture panel.
        int intExtra = getIntent().getIntExtra("type", 1);
        this.isClose = getIntent().getBooleanExtra("isClose", false);
        if (intExtra == 1) {
            ConstraintLayout constraintLayout = (ConstraintLayout) findCachedViewById(R.id.constraintInput);
            // Only one input panel is made visible, so only the matching listener below can
            // receive input.
            constraintLayout.setVisibility(0);
            TextView textView = (TextView) findCachedViewById(R.id.tvTitle);
            textView.setText("验证数字密码");
            return;
        }
        ConstraintLayout constraintLayout2 = (ConstraintLayout) findCachedViewById(R.id.constraintGesture);
        constraintLayout2.setVisibility(0);
        TextView textView2 = (TextView) findCachedViewById(R.id.tvTitle);
        textView2.setText("验证手势密码");
    }

    @Override // com.ixnelin.moment.core.BaseAct
    public void initListener() {
        ((RelativeLayout) findCachedViewById(R.id.layoutBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                VerifyCodeActivity.this.finish();
            }
        });
        ((NumberInputView) findCachedViewById(R.id.numberInputView)).setOnVerifyListener(new NumberInputView.PinVerifier() {
            @Override // com.ixnelin.moment.widget.NumberInputView.PinVerifier
            public boolean verify(String str) {
                // The saved value is compared with "1:" plus the entered digits. Example: entering
                // "1234" matches only a saved "1:1234", and a saved gesture password, which starts
                // with "2:", never matches here.
                if (Intrinsics.areEqual(PrefsUtils.getString2(VerifyCodeActivity.this, "certPwd" + App.uid, ""), "1:" + str)) {
                    if (!VerifyCodeActivity.accessIsClose(VerifyCodeActivity.this)) {
                        // In change mode a match restores five tries and opens the number setup
                        // screen with type 1.
                        PrefsUtils.putInt(VerifyCodeActivity.this, "pwdSurplusVerifyCount" + App.uid, 5);
                        AnkoInternals.internalStartActivity(VerifyCodeActivity.this, NumberSecrecyActivity.class, new Pair[]{TuplesKt.to("type", 1)});
                    } else {
                        // Verified for closing: turn the lock off and reset its state
                        App.lastActiveTime = 0;
                        VerifyCodeActivity verifyCodeActivity = VerifyCodeActivity.this;
                        StringBuilder sb = new StringBuilder();
                        sb.append("certEnable");
                        sb.append(App.uid);
                        PrefsUtils.putBoolean(verifyCodeActivity, sb.toString(), false);
                        VerifyCodeActivity verifyCodeActivity2 = VerifyCodeActivity.this;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("certPwd");
                        sb2.append(App.uid);
                        PrefsUtils.putString(verifyCodeActivity2, sb2.toString(), "");
                        VerifyCodeActivity verifyCodeActivity3 = VerifyCodeActivity.this;
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("pwd_close_verify_error_date");
                        sb3.append(App.uid);
                        // Clearing the error date and restoring the count to 5 means the next
                        // close attempt starts unblocked.
                        PrefsUtils.putLong2(verifyCodeActivity3, sb3.toString(), 0L);
                        VerifyCodeActivity verifyCodeActivity4 = VerifyCodeActivity.this;
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("pwd_close_verify_error_count");
                        sb4.append(App.uid);
                        PrefsUtils.putInt(verifyCodeActivity4, sb4.toString(), 5);
                        // Status false makes SecrecyActivity.onCertEvent turn the toggle off and
                        // hide its lock rows.
                        EventBus.getDefault().post(new CertChangeEvent(false, 0));
                    }
                    // Runs after either branch, so a correct PIN always closes this screen.
                    VerifyCodeActivity.this.finish();
                } else {
                    ((NumberInputView) VerifyCodeActivity.this.findCachedViewById(R.id.numberInputView)).clearInput();
                    // The input is cleared before the counter is lowered; onVerifyError may then
                    // finish the screen when no tries are left.
                    VerifyCodeActivity.accessOnVerifyError(VerifyCodeActivity.this);
                }
                // Returns true whether or not the PIN matched.
                return true;
            }
        });
        ((LockPatternView) findCachedViewById(R.id.lockPatternView)).setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override // com.ixnelin.moment.widget.lock.LockPatternView.OnPatternListener
            public void onPatternDetected(List<LockPatternView.Cell> list) {
                // Updating the indicator is wrapped on its own, so a null or empty list or any
                // failure here does not stop the check below.
                try {
                    if (!(list == null || list.isEmpty())) {
                        ((LockPatternIndicator) VerifyCodeActivity.this.findCachedViewById(R.id.lockPatternIndicator)).setIndicator(list);
                    }
                } catch (Exception unused) {
                }
                try {
                    Integer size = list != null ? Integer.valueOf(list.size()) : null;
                    // A null list makes checkNotNull throw, and the outer catch swallows it, so a
                    // null pattern does nothing and is not counted as an error.
                    Intrinsics.checkNotNull(size);
                    // Patterns shorter than four cells count as a failed attempt
                    if (size.intValue() >= 4) {
                        String savedPwd = PrefsUtils.getString2(VerifyCodeActivity.this, "certPwd" + App.uid, "");
                        StringBuilder sb = new StringBuilder();
                        sb.append("2:");
                        // Builds "2:" followed by the cell indexes with no separator, and limit -1
                        // means nothing is cut off. Example: cells with indexes 0, 1, 2 and 5 give
                        // "2:0125".
                        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                        Iterator<LockPatternView.Cell> it = list.iterator();
                        while (it.hasNext()) {
                            arrayList.add(it.next().getIndex());
                        }
                        sb.append(CollectionsKt.joinToString(arrayList, "", "", "", -1, "...", null));
                        if (Intrinsics.areEqual(savedPwd, sb.toString())) {
                            String str = "pwdSurplusVerifyCount";
                            // In change mode a match restores five tries and opens GestureActivity
                            // with type 1.
                            if (!VerifyCodeActivity.accessIsClose(VerifyCodeActivity.this)) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(str);
                                sb2.append(App.uid);
                                PrefsUtils.putInt(VerifyCodeActivity.this, sb2.toString(), 5);
                                AnkoInternals.internalStartActivity(VerifyCodeActivity.this, GestureActivity.class, new Pair[]{TuplesKt.to("type", 1)});
                            } else {
                                // Verified for closing: turn the lock off and reset its state
                                App.lastActiveTime = 0;
                                VerifyCodeActivity verifyCodeActivity = VerifyCodeActivity.this;
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("certEnable");
                                sb3.append(App.uid);
                                PrefsUtils.putBoolean(verifyCodeActivity, sb3.toString(), false);
                                VerifyCodeActivity verifyCodeActivity2 = VerifyCodeActivity.this;
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append("certPwd");
                                sb4.append(App.uid);
                                PrefsUtils.putString(verifyCodeActivity2, sb4.toString(), "");
                                VerifyCodeActivity verifyCodeActivity3 = VerifyCodeActivity.this;
                                StringBuilder sb5 = new StringBuilder();
                                sb5.append("pwd_close_verify_error_date");
                                sb5.append(App.uid);
                                PrefsUtils.putLong2(verifyCodeActivity3, sb5.toString(), 0L);
                                VerifyCodeActivity verifyCodeActivity4 = VerifyCodeActivity.this;
                                StringBuilder sb6 = new StringBuilder();
                                sb6.append("pwd_close_verify_error_count");
                                sb6.append(App.uid);
                                PrefsUtils.putInt(verifyCodeActivity4, sb6.toString(), 5);
                                // Same close sequence as the number path, ending in the event that
                                // hides the rows in SecrecyActivity.
                                EventBus.getDefault().post(new CertChangeEvent(false, 0));
                            }
                            VerifyCodeActivity.this.finish();
                            return;
                        }
                        // A full-length but wrong pattern counts as a failure, is drawn in error
                        // mode and is cleared after 300 ms.
                        VerifyCodeActivity.accessOnVerifyError(VerifyCodeActivity.this);
                        ((LockPatternView) VerifyCodeActivity.this.findCachedViewById(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.ERROR);
                        ((LockPatternView) VerifyCodeActivity.this.findCachedViewById(R.id.lockPatternView)).clearPatternDelayed(300);
                        return;
                    }
                    // A pattern shorter than four cells gets the same failure handling as a wrong
                    // pattern.
                    VerifyCodeActivity.accessOnVerifyError(VerifyCodeActivity.this);
                    ((LockPatternView) VerifyCodeActivity.this.findCachedViewById(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.ERROR);
                    ((LockPatternView) VerifyCodeActivity.this.findCachedViewById(R.id.lockPatternView)).clearPatternDelayed(300);
                } catch (Exception unused2) {
                }
            }

            // Cancels any delayed clear still pending from an earlier error and resets the
            // display, so the 300 ms clear cannot wipe a pattern the user has just started.
            @Override // com.ixnelin.moment.widget.lock.LockPatternView.OnPatternListener
            public void onPatternStart() {
                ((LockPatternView) VerifyCodeActivity.this.findCachedViewById(R.id.lockPatternView)).cancelClearPattern();
                ((LockPatternView) VerifyCodeActivity.this.findCachedViewById(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.DEFAULT);
            }
        });
    }

    @Override // com.ixnelin.moment.core.BaseAct
    public void initData() {
    }

    /**
     * Same lazy per-id view cache as in SecrecyActivity.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    /** Counts down the remaining attempts; when none are left, verification is blocked for the day. */
    @SuppressLint({"SetTextI18n"})
    public final void onVerifyError() {
        ((TextView) findCachedViewById(R.id.tvInputTitle)).setTextColor(ContextCompat.getColor(this, R.color.colorFF433B));
        ((TextView) findCachedViewById(R.id.tvGestureError)).setTextColor(ContextCompat.getColor(this, R.color.colorFF433B));
        // Each mode keeps its own counter: pwd_close_verify_error_count when closing and
        // pwdSurplusVerifyCount when changing, each with the uid appended.
        StringBuilder sb = new StringBuilder();
        sb.append(this.isClose ? "pwd_close_verify_error_count" : "pwdSurplusVerifyCount");
        sb.append(App.uid);
        // A missing counter reads as 5, so the first failure leaves 4, and the text then reads
        // "密码错误,还可以输入4次".
        int count = PrefsUtils.getInt2(this, sb.toString(), 5) - 1;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this.isClose ? "pwd_close_verify_error_count" : "pwdSurplusVerifyCount");
        sb2.append(App.uid);
        PrefsUtils.putInt(this, sb2.toString(), count);
        TextView textView = (TextView) findCachedViewById(R.id.tvInputTitle);
        textView.setText("密码错误,还可以输入" + count + "次");
        TextView textView2 = (TextView) findCachedViewById(R.id.tvGestureError);
        textView2.setText("密码错误,还可以输入" + count + "次");
        // At zero or below, the current time is stored under the mode's date key, which
        // SecrecyActivity compares against now minus one day. The counter is put back to 5 so that
        // five tries are available once the day has passed; then a toast is shown and the screen
        // closes.
        if (count <= 0) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(this.isClose ? "pwd_close_verify_error_date" : "pwdErrorStatusDate");
            sb3.append(App.uid);
            PrefsUtils.putLong2(this, sb3.toString(), System.currentTimeMillis());
            StringBuilder sb4 = new StringBuilder();
            sb4.append(this.isClose ? "pwd_close_verify_error_count" : "pwdSurplusVerifyCount");
            sb4.append(App.uid);
            PrefsUtils.putInt(this, sb4.toString(), 5);
            this.showToast("当天输入错误已达5次");
            finish();
        }
    }

    /**
     * Static forwarder that the anonymous listeners use to reach onVerifyError.
     */
    public static final void accessOnVerifyError(VerifyCodeActivity verifyCodeActivity) {
        verifyCodeActivity.onVerifyError();
    }

    /**
     * Static accessor that the anonymous listeners use to read isClose.
     */
    public static final boolean accessIsClose(VerifyCodeActivity verifyCodeActivity) {
        return verifyCodeActivity.isClose;
    }
}
