/*
 * Lets the user set a numeric password by entering it twice through NumberInputView, whose
 * PinCallback reports the first entry and then the completed second entry with a match flag. On a
 * match it writes the enable flag, "1:" plus the digits, a zero error date and a count of 5 into
 * preferences keyed by App.uid. It then posts a CertChangeEvent, shows a toast and closes. On a
 * mismatch it clears the input and shows an error. A static instance is set in onViewsBound and
 * cleared in onDestroy, so GestureActivity can finish this screen through Companion.getActivity
 * after a gesture is saved.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.core.SuperActivity;
import com.ixnelin.moment.widget.NumberInputView;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import app.ui.dialog.VerifyTypeDialog;
import com.ixnelin.moment.event.CertChangeEvent;
import app.util2.PrefsUtils;

import java.util.HashMap;

import kotlin.Pair;

public final class NumberSecrecyActivity extends BaseAct {
    @SuppressLint({"StaticFieldLeak"})
    public static NumberSecrecyActivity instance;
    public static final Companion companion = new Companion();
    public HashMap viewCache;
    public int type;

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_number_secrecy;
    }

    @Override
    public void initExtras() {
        // Defaults to 0; the value 1 hides tvOther, and the reset and mismatch paths show tvOther
        // again only for 0.
        this.type = getIntent().getIntExtra("type", 0);
        int currentType = this.type;
        if (currentType == 1) {
            TextView textView = (TextView) findCachedView(R.id.tvOther);
            textView.setVisibility(8);
        }
    }

    @Override
    public void bindListeners() {
        ((TextView) findCachedView(R.id.tvOther)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The dialog's option opens GestureActivity while this activity stays open beneath
                // it.
                VerifyTypeDialog dialog = new VerifyTypeDialog(NumberSecrecyActivity.this);
                dialog.setOnOptionClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AnkoInternals.internalStartActivity(NumberSecrecyActivity.this, GestureActivity.class, new Pair[0]);
                    }
                });
                dialog.show();
            }
        });
        ((RelativeLayout) findCachedView(R.id.rlBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NumberSecrecyActivity.this.finish();
            }
        });
        ((NumberInputView) findCachedView(R.id.numberInputView)).setOnInputChange(new NumberInputView.PinCallback() {

            @Override
            public void onFirstEntry() {
                TextView textView = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvInputTitle);
                textView.setText("再次输入");
                TextView textView2 = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvOther);
                textView2.setVisibility(8);
                TextView textView3 = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvReset);
                textView3.setVisibility(0);
            }

            @Override
            public void onComplete(String str, boolean z) {
                // A false flag is treated as a mismatch, so nothing is written to preferences and
                // the input is cleared for a fresh first entry.
                if (!z) {
                    TextView textView = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvInputTitle);
                    textView.setText("与首次输入不一致，请重新输入");
                    ((TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvInputTitle)).setTextColor(ContextCompat.getColor(NumberSecrecyActivity.this, R.color.colorFF433B));
                    TextView textView2 = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvOther);
                    // tvOther returns only for type 0 and stays hidden for any other type.
                    textView2.setVisibility(NumberSecrecyActivity.this.type == 0 ? 0 : 8);
                    TextView textView3 = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvReset);
                    textView3.setVisibility(8);
                    ((NumberInputView) NumberSecrecyActivity.this.findCachedView(R.id.numberInputView)).clearInput();
                    return;
                }
                PrefsUtils.putBoolean(NumberSecrecyActivity.this, "certEnable" + App.uid, true);
                // An entry of 1234 is stored as "1:1234"; the prefix pairs with the 1 in the
                // CertChangeEvent below.
                PrefsUtils.putString(NumberSecrecyActivity.this, "certPwd" + App.uid, "1:" + str);
                PrefsUtils.putLong2(NumberSecrecyActivity.this, "pwdErrorStatusDate" + App.uid, 0L);
                // A new secret starts with an error date of 0 and 5 remaining verify attempts.
                PrefsUtils.putInt(NumberSecrecyActivity.this, "pwdSurplusVerifyCount" + App.uid, 5);
                EventBus.getDefault().post(new CertChangeEvent(true, 1));
                NumberSecrecyActivity.this.showToast("设置成功");
                NumberSecrecyActivity.this.finish();
            }
        });
        ((TextView) findCachedView(R.id.tvReset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((NumberInputView) NumberSecrecyActivity.this.findCachedView(R.id.numberInputView)).reset();
                TextView textView = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvInputTitle);
                textView.setText("输入数字密码");
                ((TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvInputTitle)).setTextColor(ContextCompat.getColor(NumberSecrecyActivity.this, R.color.color_202020));
                if (NumberSecrecyActivity.this.type == 0) {
                    TextView textView2 = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvOther);
                    textView2.setVisibility(0);
                }
                TextView textView3 = (TextView) NumberSecrecyActivity.this.findCachedView(R.id.tvReset);
                textView3.setVisibility(8);
            }
        });
    }

    public static final NumberSecrecyActivity getInstance() {
        return instance;
    }

    @Override
    public void onViewsBound() {
        // Set here rather than at creation, so getActivity returns this screen only once its views
        // are bound.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so getActivity returns null after destruction, and GestureActivity's null check
        // then skips the finish call.
        instance = null;
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Gives GestureActivity access to the static instance, which may be null.
         */
        public final NumberSecrecyActivity getActivity() {
            return NumberSecrecyActivity.getInstance();
        }
    }
}
