/*
 * Settings screen for the per-account security lock. It reads the lock flag, the stored password
 * and the auto-lock delay from preferences whose keys end in App.uid, and it shows only the rows
 * that fit the password kind. Tapping the toggle either starts VerifyCodeActivity in close mode or
 * shows a warning whose confirm button opens NumberSecrecyActivity. The change rows go through
 * VerifyCodeActivity and the forget rows open ForgetSecrecyActivity. The screen registers with
 * EventBus in initView and unregisters in onDestroy, so onCertEvent can redraw the rows when the
 * lock is turned on or off elsewhere.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.core.SuperActivity;
import com.ixnelin.moment.widget.ToggleLayoutView;
import com.ixnelin.moment.widget.ViewMoreGroupView;

import app.ui.dialog.AutoLockDialog;
import app.ui.dialog.TipDialog;
import com.ixnelin.moment.event.CertChangeEvent;
import app.util2.PrefsUtils;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class SecrecyActivity extends BaseAct {
    /**
     * Map from view id to View, created on first use and filled by findCachedViewById.
     */
    public HashMap viewCache;

    /**
     * Static forwarder that lets the anonymous listeners below reach formatAutoLockTime; it adds
     * no logic of its own.
     */
    public static final String accessFormatAutoLockTime(SecrecyActivity activity, long time) {
        return activity.formatAutoLockTime(time);
    }

    @Override // com.ixnelin.moment.core.BaseAct
    public int getLayoutId() {
        return R.layout.activity_secrecy;
    }

    @Override // com.ixnelin.moment.core.BaseAct
    public void initView() {
        // Pairs with the unregister in onDestroy; without it onCertEvent would miss the
        // CertChangeEvent that VerifyCodeActivity posts after closing the lock.
        EventBus.getDefault().register(this);
        ToggleLayoutView toggleLayoutView = (ToggleLayoutView) findCachedViewById(R.id.toggleSecrecy);
        StringBuilder sb = new StringBuilder();
        sb.append("certEnable");
        sb.append(App.uid);
        // The flag is stored per account under "certEnable" plus the uid; a missing key reads as
        // false, and then this method makes none of the lock rows visible.
        toggleLayoutView.setSelected(PrefsUtils.getBoolean2(this, sb.toString(), false));
        ToggleLayoutView toggleLayoutView2 = (ToggleLayoutView) findCachedViewById(R.id.toggleSecrecy);
        if (toggleLayoutView2.isSelected()) {
            ViewMoreGroupView viewMoreGroupView = (ViewMoreGroupView) findCachedViewById(R.id.viewAutoLock);
            // Visibility 0 is View.VISIBLE and 8, used in onCertEvent, is View.GONE.
            viewMoreGroupView.setVisibility(0);
            // If the lock is on but no password is saved, the empty default does not start with
            // "1:", so the gesture rows are shown.
            String savedPwd = PrefsUtils.getString2(this, "certPwd" + App.uid, "");
            // "1:" marks a number password, anything else a gesture password
            if (StringsKt.startsWith(savedPwd, "1:", false)) {
                ViewMoreGroupView viewMoreGroupView2 = (ViewMoreGroupView) findCachedViewById(R.id.viewChangeNumber);
                viewMoreGroupView2.setVisibility(0);
                ViewMoreGroupView viewMoreGroupView3 = (ViewMoreGroupView) findCachedViewById(R.id.viewForgetNumber);
                viewMoreGroupView3.setVisibility(0);
            } else {
                ViewMoreGroupView viewMoreGroupView4 = (ViewMoreGroupView) findCachedViewById(R.id.viewChangeGesture);
                viewMoreGroupView4.setVisibility(0);
                ViewMoreGroupView viewMoreGroupView5 = (ViewMoreGroupView) findCachedViewById(R.id.viewForgetGesture);
                viewMoreGroupView5.setVisibility(0);
            }
            ViewMoreGroupView viewMoreGroupView6 = (ViewMoreGroupView) findCachedViewById(R.id.viewAutoLock);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("autoLockTime");
            sb2.append(App.uid);
            // The delay is stored in seconds; a missing key reads as 0, which has no case in
            // formatAutoLockTime and so shows the one-minute label "后台1分钟后".
            viewMoreGroupView6.setMsgCount(formatAutoLockTime(PrefsUtils.getLong2(this, sb2.toString(), 0L)));
        }
    }

    @Override // com.ixnelin.moment.core.BaseAct
    public void initListener() {
        ((ToggleLayoutView) findCachedViewById(R.id.toggleSecrecy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A selected toggle means the lock is currently on, so this tap is a request to
                // turn it off.
                ToggleLayoutView toggleLayoutView = (ToggleLayoutView) SecrecyActivity.this.findCachedViewById(R.id.toggleSecrecy);
                if (toggleLayoutView.isSelected()) {
                    // Turning the lock off is blocked for a day after too many failed attempts
                    long unlockTime = PrefsUtils.getLong2(SecrecyActivity.this, "pwd_close_verify_error_date" + App.uid, 0L) + 86400000L;
                    long currentTimeMillis = System.currentTimeMillis();
                    SecrecyActivity secrecyActivity = SecrecyActivity.this;
                    // The block lasts 86,400,000 ms (24 hours) from the stored failure time. A
                    // stored 0 means no block, because 0 plus one day is long past. Example: a
                    // failure stored at time T followed by a tap at T plus one hour takes the else
                    // branch and shows the daily-limit toast.
                    if (unlockTime < currentTimeMillis) {
                        // A used-up counter is reset to 5 here so that VerifyCodeActivity starts
                        // with five tries; in close mode onVerifyError counts down this same key.
                        if (PrefsUtils.getInt2(secrecyActivity, "pwd_close_verify_error_count" + App.uid, 0) <= 0) {
                            PrefsUtils.putInt(SecrecyActivity.this, "pwd_close_verify_error_count" + App.uid, 5);
                        }
                        ViewMoreGroupView viewMoreGroupView = (ViewMoreGroupView) SecrecyActivity.this.findCachedViewById(R.id.viewChangeNumber);
                        // The password kind is inferred from which rows initView or onCertEvent
                        // made visible. Visible number rows give type 1 (number pad), otherwise
                        // type 2 (gesture). isClose true tells VerifyCodeActivity to clear the
                        // lock after a match.
                        if (viewMoreGroupView.getVisibility() == 0) {
                            AnkoInternals.internalStartActivity(SecrecyActivity.this, VerifyCodeActivity.class,
                                    new Pair[]{TuplesKt.to("type", 1), TuplesKt.to("isClose", Boolean.TRUE)});
                        } else {
                            AnkoInternals.internalStartActivity(SecrecyActivity.this, VerifyCodeActivity.class,
                                    new Pair[]{TuplesKt.to("type", 2), TuplesKt.to("isClose", Boolean.TRUE)});
                        }
                    } else {
                        secrecyActivity.showToast("当天输入错误已达5次");
                    }
                } else {
                    // Turning the lock on starts with a warning; the setup screen is opened only
                    // from the dialog's confirm listener.
                    TipDialog tipDialog = new TipDialog(SecrecyActivity.this);
                    tipDialog.setMessage("开启安全锁后，如果您在启动178时忘记了密码，需要清除账户的聊天记录才能继续使用，请牢记您的安全锁密码。",
                            "确定");
                    tipDialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            AnkoInternals.internalStartActivity(SecrecyActivity.this, NumberSecrecyActivity.class, new Pair[0]);
                        }
                    });
                    tipDialog.show();
                }
            }
        });
        ((RelativeLayout) findCachedViewById(R.id.layoutBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes this screen and returns to the previous one.
                SecrecyActivity.this.finish();
            }
        });
        ((ViewMoreGroupView) findCachedViewById(R.id.viewAutoLock)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // After confirm, the row label is rebuilt from the autoLockTime preference, not
                // from a value handed back by the dialog.
                AutoLockDialog autoLockDialog = new AutoLockDialog(SecrecyActivity.this);
                autoLockDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ViewMoreGroupView viewMoreGroupView = (ViewMoreGroupView) SecrecyActivity.this.findCachedViewById(R.id.viewAutoLock);
                        SecrecyActivity secrecyActivity = SecrecyActivity.this;
                        StringBuilder sb = new StringBuilder();
                        sb.append("autoLockTime");
                        sb.append(App.uid);
                        viewMoreGroupView.setMsgCount(SecrecyActivity.accessFormatAutoLockTime(secrecyActivity, PrefsUtils.getLong2(secrecyActivity, sb.toString(), 0L)));
                    }
                });
                autoLockDialog.show();
            }
        });
        ((ViewMoreGroupView) findCachedViewById(R.id.viewChangeNumber)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Uses pwdErrorStatusDate, the key onVerifyError writes outside close mode, with
                // the same one-day window. No type extra is passed, so VerifyCodeActivity falls
                // back to its default of 1, the number pad.
                if (PrefsUtils.getLong2(SecrecyActivity.this, "pwdErrorStatusDate" + App.uid, 0L) + 86400000 < System.currentTimeMillis()) {
                    AnkoInternals.internalStartActivity(SecrecyActivity.this, VerifyCodeActivity.class, new Pair[0]);
                    return;
                }
                SecrecyActivity secrecyActivity = SecrecyActivity.this;
                secrecyActivity.showToast("当天输入错误已达5次");
            }
        });
        ((ViewMoreGroupView) findCachedViewById(R.id.viewForgetNumber)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Type 1 asks ForgetSecrecyActivity for the number-password path.
                AnkoInternals.internalStartActivity(SecrecyActivity.this, ForgetSecrecyActivity.class, new Pair[]{TuplesKt.to("type", 1)});
            }
        });
        ((ViewMoreGroupView) findCachedViewById(R.id.viewChangeGesture)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same one-day check as the number row, but type 2 makes VerifyCodeActivity show
                // the gesture panel.
                if (PrefsUtils.getLong2(SecrecyActivity.this, "pwdErrorStatusDate" + App.uid, 0L) + 86400000 < System.currentTimeMillis()) {
                    AnkoInternals.internalStartActivity(SecrecyActivity.this, VerifyCodeActivity.class, new Pair[]{TuplesKt.to("type", 2)});
                    return;
                }
                SecrecyActivity secrecyActivity = SecrecyActivity.this;
                secrecyActivity.showToast("当天输入错误已达5次");
            }
        });
        ((ViewMoreGroupView) findCachedViewById(R.id.viewForgetGesture)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Type 2 asks ForgetSecrecyActivity for the gesture-password path.
                AnkoInternals.internalStartActivity(SecrecyActivity.this, ForgetSecrecyActivity.class, new Pair[]{TuplesKt.to("type", 2)});
            }
        });
    }

    @Override // com.ixnelin.moment.core.BaseAct
    public void initData() {
    }

    /**
     * Creates the map on first call, returns the cached view when one exists, and otherwise calls
     * findViewById and stores the result. A null result is stored too, but because get then
     * returns null, the id is looked up again on the next call.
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

    /** Text for the auto lock delay given in seconds; unknown values show as one minute. */
    public final String formatAutoLockTime(long time) {
        // Matches the stored seconds exactly. Example: 1800 gives "后台30分钟后", while 1200 matches no
        // case and gives "后台1分钟后".
        StringBuilder sb = new StringBuilder();
        sb.append("后台");
        sb.append(time == 300 ? "5分钟" : time == 600 ? "10分钟" : time == 900 ? "15分钟" : time == 1800 ? "30分钟" : time == 3600 ? "1小时" : time == 18000 ? "5小时" : time == 43200 ? "12小时" : "1分钟");
        sb.append("后");
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the EventBus registration made in initView, so a finished screen gets no more
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode runs this on the UI thread even when the event is posted from another
     * thread, so it can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCertEvent(CertChangeEvent certEvent) {
        // A true status means the lock was turned on; type 1 then selects the number rows and any
        // other type selects the gesture rows.
        if (certEvent.getStatus()) {
            ViewMoreGroupView viewMoreGroupView = (ViewMoreGroupView) findCachedViewById(R.id.viewAutoLock);
            viewMoreGroupView.setVisibility(0);
            ToggleLayoutView toggleLayoutView = (ToggleLayoutView) findCachedViewById(R.id.toggleSecrecy);
            // A newly enabled lock starts with a five minute delay
            if (!toggleLayoutView.isSelected()) {
                // App.lastActiveTime gets the same 300 seconds that is stored under autoLockTime.
                // This check runs before setSelected(true) below, so a toggle that is already
                // selected keeps its saved delay.
                App.lastActiveTime = 300L;
                StringBuilder sb = new StringBuilder();
                sb.append("autoLockTime");
                sb.append(App.uid);
                PrefsUtils.putLong2(this, sb.toString(), 300L);
            }
            ToggleLayoutView toggleLayoutView2 = (ToggleLayoutView) findCachedViewById(R.id.toggleSecrecy);
            toggleLayoutView2.setSelected(true);
            if (certEvent.getType() == 1) {
                ViewMoreGroupView viewMoreGroupView2 = (ViewMoreGroupView) findCachedViewById(R.id.viewChangeNumber);
                viewMoreGroupView2.setVisibility(0);
                ViewMoreGroupView viewMoreGroupView3 = (ViewMoreGroupView) findCachedViewById(R.id.viewForgetNumber);
                viewMoreGroupView3.setVisibility(0);
            } else {
                ViewMoreGroupView viewMoreGroupView4 = (ViewMoreGroupView) findCachedViewById(R.id.viewChangeGesture);
                viewMoreGroupView4.setVisibility(0);
                ViewMoreGroupView viewMoreGroupView5 = (ViewMoreGroupView) findCachedViewById(R.id.viewForgetGesture);
                viewMoreGroupView5.setVisibility(0);
            }
            ViewMoreGroupView viewMoreGroupView6 = (ViewMoreGroupView) findCachedViewById(R.id.viewAutoLock);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("autoLockTime");
            sb2.append(App.uid);
            viewMoreGroupView6.setMsgCount(formatAutoLockTime(PrefsUtils.getLong2(this, sb2.toString(), 0L)));
            return;
        }
        // A false status turns the toggle off and hides all five lock rows; VerifyCodeActivity
        // posts this after a successful close.
        ToggleLayoutView toggleLayoutView3 = (ToggleLayoutView) findCachedViewById(R.id.toggleSecrecy);
        toggleLayoutView3.setSelected(false);
        ViewMoreGroupView viewMoreGroupView7 = (ViewMoreGroupView) findCachedViewById(R.id.viewChangeNumber);
        viewMoreGroupView7.setVisibility(8);
        ViewMoreGroupView viewMoreGroupView8 = (ViewMoreGroupView) findCachedViewById(R.id.viewForgetNumber);
        viewMoreGroupView8.setVisibility(8);
        ViewMoreGroupView viewMoreGroupView9 = (ViewMoreGroupView) findCachedViewById(R.id.viewChangeGesture);
        viewMoreGroupView9.setVisibility(8);
        ViewMoreGroupView viewMoreGroupView10 = (ViewMoreGroupView) findCachedViewById(R.id.viewForgetGesture);
        viewMoreGroupView10.setVisibility(8);
        ViewMoreGroupView viewMoreGroupView11 = (ViewMoreGroupView) findCachedViewById(R.id.viewAutoLock);
        viewMoreGroupView11.setVisibility(8);
    }
}
