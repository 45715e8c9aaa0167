/*
 * Lets the user set a gesture lock by drawing a pattern twice on the lock view. PatternListener
 * keeps the first drawing of at least four cells in selectedPattern, and the null or non-null
 * state of that field decides how the next drawing is handled. When the second drawing equals the
 * first, it writes the enable flag, the "2:"-prefixed cell indices, a zero error date and a count
 * of 5 into preferences keyed by App.uid. It then finishes any live NumberSecrecyActivity, posts a
 * CertChangeEvent and closes. The reset button clears selectedPattern so that the next drawing
 * counts as a first drawing again.
 */
package com.ixnelin.moment.module.user.userInfo.secrecy;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.core.BaseBackActivity;
import com.ixnelin.moment.widget.lock.LockPatternIndicator;
import com.ixnelin.moment.widget.lock.LockPatternView;

import org.greenrobot.eventbus.EventBus;

import app.ui.dialog.VerifyTypeDialog;
import com.ixnelin.moment.event.CertChangeEvent;
import app.util2.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class GestureActivity extends BaseAct {
    /**
     * Created on first use by findCachedView and maps a view id to its View.
     */
    public HashMap viewCache;
    public final PatternListener patternListener = new PatternListener();
    /**
     * Read from the intent extra "type" and 0 when that extra is absent; when it is 1, tvOther is
     * hidden in initExtras and the reset button never shows it again.
     */
    public int type;
    /**
     * Null while waiting for a first drawing; after that it holds a copy of the first accepted
     * drawing until the activity closes or reset is pressed.
     */
    public List<? extends LockPatternView.Cell> selectedPattern;

    /**
     * Each id is looked up with findViewById once and then served from viewCache; a null result is
     * stored, but the null check treats it as a miss and looks it up again on the next call.
     */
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
        return R.layout.activity_gesture_finger;
    }

    @Override
    public void initExtras() {
        this.type = getIntent().getIntExtra("type", 0);
        int currentType = this.type;
        if (currentType == 1) {
            TextView textView = (TextView) findCachedView(R.id.tvOther);
            textView.setVisibility(8);
        }
    }

    @Override
    public void bindListeners() {
        ((RelativeLayout) findCachedView(R.id.rlBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GestureActivity.this.finish();
            }
        });
        ((LockPatternView) findCachedView(R.id.lockPatternView)).setOnPatternListener(this.patternListener);
        ((TextView) findCachedView(R.id.tvReset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clearing the stored pattern sends the next onPatternDetected call back into the
                // first-drawing branch.
                GestureActivity.this.selectedPattern = null;
                ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.DEFAULT);
                ((LockPatternIndicator) GestureActivity.this.findCachedView(R.id.lockIndicator)).clearIndicator();
                // Only type 0 shows tvOther again, so type 1 keeps it hidden as initExtras left
                // it.
                if (GestureActivity.this.type == 0) {
                    TextView textView = (TextView) GestureActivity.this.findCachedView(R.id.tvOther);
                    textView.setVisibility(0);
                }
                TextView textView2 = (TextView) GestureActivity.this.findCachedView(R.id.tvReset);
                textView2.setVisibility(8);
            }
        });
        ((TextView) findCachedView(R.id.tvOther)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The dialog's option is labelled as a numeric password, and choosing it only
                // finishes this activity.
                VerifyTypeDialog dialog = new VerifyTypeDialog(GestureActivity.this);
                dialog.setOptionText("数字密码");
                dialog.setOnOptionClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        GestureActivity.this.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onViewsBound() {
    }

    /**
     * Handles the three cases of onPatternDetected in order: an accepted first drawing, a first
     * drawing that is too short, or a confirmation drawing compared with selectedPattern.
     */
    private final class PatternListener implements LockPatternView.OnPatternListener {
        public PatternListener() {
        }

        @Override
        public void onPatternStart() {
            ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).cancelClearPattern();
            ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> list) {
            // A null list counts as size 0, so it falls into the too-short branch; for example, a
            // first drawing of 3 cells shows the error and leaves selectedPattern null. The kept
            // value is a new ArrayList, so later changes to the list passed in do not alter it.
            if (GestureActivity.this.selectedPattern == null && (list != null ? list.size() : 0) >= 4) {
                // first drawing accepted, ask for confirmation
                GestureActivity.this.selectedPattern = new ArrayList<>(list);
                ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.DEFAULT);
                List pattern = GestureActivity.this.selectedPattern;
                if (!(pattern == null || pattern.isEmpty())) {
                    ((LockPatternIndicator) GestureActivity.this.findCachedView(R.id.lockIndicator)).setIndicator(pattern);
                }
                // The colour is set back to the normal one because an earlier short drawing may
                // have turned this text red.
                TextView textView = (TextView) GestureActivity.this.findCachedView(R.id.tvCanvas);
                textView.setTextColor(ContextCompat.getColor(GestureActivity.this, R.color.color222222));
                TextView textView2 = (TextView) GestureActivity.this.findCachedView(R.id.tvCanvas);
                textView2.setText("再次绘制手势图案");
                TextView textView3 = (TextView) GestureActivity.this.findCachedView(R.id.tvOther);
                textView3.setVisibility(8);
                TextView textView4 = (TextView) GestureActivity.this.findCachedView(R.id.tvReset);
                textView4.setVisibility(0);
            } else if (GestureActivity.this.selectedPattern == null && (list != null ? list.size() : 0) < 4) {
                ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.ERROR);
                ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).clearPatternDelayed(300L);
                TextView textView5 = (TextView) GestureActivity.this.findCachedView(R.id.tvCanvas);
                textView5.setText("请至少绘制4个点");
                ((TextView) GestureActivity.this.findCachedView(R.id.tvCanvas)).setTextColor(ContextCompat.getColor(GestureActivity.this, R.color.colorFF433B));
            } else if (GestureActivity.this.selectedPattern != null) {
                // List equality is element by element and order matters, so drawing cells 0,1,2,5
                // and then 0,1,2,5 matches, but 5,2,1,0 does not.
                if (Objects.equals(GestureActivity.this.selectedPattern, list)) {
                    List confirmedPattern = GestureActivity.this.selectedPattern;
                    if (!(confirmedPattern == null || confirmedPattern.isEmpty())) {
                        ((LockPatternIndicator) GestureActivity.this.findCachedView(R.id.lockIndicator)).setIndicator(confirmedPattern);
                    }
                    ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.DEFAULT);
                    TextView textView6 = (TextView) GestureActivity.this.findCachedView(R.id.tvCanvas);
                    textView6.setTextColor(ContextCompat.getColor(GestureActivity.this, R.color.color222222));
                    TextView textView7 = (TextView) GestureActivity.this.findCachedView(R.id.tvCanvas);
                    textView7.setText("手势绘制成功");
                    // Every key is suffixed with App.uid, so each user id has its own lock
                    // settings.
                    PrefsUtils.putBoolean(GestureActivity.this, "certEnable" + App.uid, true);
                    GestureActivity gestureActivity = GestureActivity.this;
                    String str = "certPwd" + App.uid;
                    // stored as "2:" followed by the concatenated cell indices
                    StringBuilder sb = new StringBuilder();
                    sb.append("2:");
                    // For cells with indices 0, 1, 2 and 5 the stored value is "2:0125".
                    for (LockPatternView.Cell cell : GestureActivity.this.selectedPattern) {
                        sb.append(cell.getIndex());
                    }
                    PrefsUtils.putString(gestureActivity, str, sb.toString());
                    // A new secret starts with an error date of 0 and 5 remaining verify attempts.
                    PrefsUtils.putLong2(GestureActivity.this, "pwdErrorStatusDate" + App.uid, 0L);
                    PrefsUtils.putInt(GestureActivity.this, "pwdSurplusVerifyCount" + App.uid, 5);
                    // The numeric setup screen stays on the back stack when it opens this one;
                    // here it is finished through its static instance so it does not reappear
                    // after the gesture is saved.
                    NumberSecrecyActivity activity = NumberSecrecyActivity.companion.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    // The 2 here pairs with the "2:" prefix stored above, as 1 pairs with "1:" for
                    // the numeric password.
                    EventBus.getDefault().post(new CertChangeEvent(true, 2));
                    GestureActivity.this.finish();
                    return;
                }
                // On a mismatch selectedPattern is kept, so the user only needs to repeat the
                // confirmation drawing, which is cleared after 600 ms.
                TextView textView8 = (TextView) GestureActivity.this.findCachedView(R.id.tvCanvas);
                textView8.setText("与首次绘制不一致, 请再次绘制");
                ((TextView) GestureActivity.this.findCachedView(R.id.tvCanvas)).setTextColor(ContextCompat.getColor(GestureActivity.this, R.color.colorFF433B));
                ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).setPattern(LockPatternView.DisplayMode.ERROR);
                ((LockPatternView) GestureActivity.this.findCachedView(R.id.lockPatternView)).clearPatternDelayed(600L);
            }
        }
    }
}
