/*
 * A keypad that collects a four-digit PIN twice, a first entry and a confirmation, and shows
 * progress on a NumberCountView. Digit and delete keys feed appendDigit and pressDelete, which
 * work on pinBuffer while stage is 0 and on verifyBuffer while it is 1. After the first four
 * digits the optional PinVerifier can stop the flow; otherwise PinCallback.onFirstEntry fires and
 * the confirmation stage starts, ending with onComplete. Views come from the layout given by
 * getLayoutId and are looked up once through findCachedView.
 */
package com.ixnelin.moment.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnelin.moment.R;


import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class NumberInputView extends  BaseLayout{
    /**
     * Memo of id to view for findCachedView; only views that were found are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public NumberInputView(Context context, @Nullable  AttributeSet attrs) {
        // The keys are wired right after super, so the layout must already hold every key id here,
        // or setOnClickListener is called on null.
        super(context, attrs);
        ((RectTextView)findCachedView(R.id.btnNumber0)).setOnClickListener(v -> pressDigit0(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber1)).setOnClickListener(v -> pressDigit1(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber2)).setOnClickListener(v -> pressDigit2(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber3)).setOnClickListener(v -> pressDigit3(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber4)).setOnClickListener(v -> pressDigit4(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber5)).setOnClickListener(v -> pressDigit5(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber6)).setOnClickListener(v -> pressDigit6(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber7)).setOnClickListener(v -> pressDigit7(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber8)).setOnClickListener(v -> pressDigit8(NumberInputView.this,v));
        ((RectTextView)findCachedView(R.id.btnNumber9)).setOnClickListener(v -> pressDigit9(NumberInputView.this,v));
        ((ImageView)findCachedView(R.id.ivDelete)).setOnClickListener(v -> pressDelete(NumberInputView.this,v));
    }

    public int stage = 0;                      // 0: 第一次输入 1: 确认
    public final StringBuilder pinBuffer = new StringBuilder();
    public final StringBuilder verifyBuffer = new StringBuilder();
    public PinCallback inputListener;
    public PinVerifier verifyListener;

    /* ---------- 数字键 ---------- */

    public static final void pressDigit0( NumberInputView t,View v) {
        t.appendDigit("0");
    }

    public static final void pressDigit1( NumberInputView t,View v) {
        t.appendDigit("1");
    }

    public static final void pressDigit2( NumberInputView t,View v) {
        t.appendDigit("2");
    }

    public static final void pressDigit3( NumberInputView t,View v) {
        t.appendDigit("3");
    }

    public static final void pressDigit4( NumberInputView t,View v) {
        t.appendDigit("4");
    }

    public static final void pressDigit5( NumberInputView t,View v) {
        t.appendDigit("5");
    }

    public static final void pressDigit6( NumberInputView t,View v) {
        t.appendDigit("6");
    }

    public static final void pressDigit7( NumberInputView t,View v) {
        t.appendDigit("7");
    }

    public static final void pressDigit8( NumberInputView t,View v) {
        t.appendDigit("8");
    }

    public static final void pressDigit9( NumberInputView t,View v) {
        t.appendDigit("9");
    }


    @NonNull
    public final String getPwd() {
        // Returns the first entry, whatever the stage.
        return pinBuffer.toString();
    }
    /**
     * In stage 0 a fourth digit asks the verifier; a true result returns at once, leaving stage 0
     * with four digits so later digits are ignored until clearInput or reset. Otherwise
     * onFirstEntry fires, the dots are emptied and stage becomes 1.
     */
    public final void appendDigit(String d) {
        if (stage == 0) {
            if (pinBuffer.length() < 4) {
                pinBuffer.append(d);
                ((NumberCountView) findCachedView(R.id.numberCountView)).setInputText( pinBuffer.toString());
                if (pinBuffer.length() == 4) {
                    boolean isContinue = false;
                    if (verifyListener!=null) {
                        isContinue = verifyListener.verify(pinBuffer.toString());
                    }
                      if (isContinue) {return;}
                    if (inputListener!=null) { inputListener.onFirstEntry();}
                    ((NumberCountView) findCachedView(R.id.numberCountView)).setInputText( "");
                    stage = 1;
                }
            }
        } else {
            if (verifyBuffer.length() < 4) {
                verifyBuffer.append(d);
                ((NumberCountView) findCachedView(R.id.numberCountView)).setInputText(verifyBuffer.toString());
                // On a match onComplete gets the PIN and true and both buffers stay full, so more
                // digits do nothing. On a mismatch, for example 1234 then 1243, verifyBuffer is
                // emptied, stage stays 1 and onComplete gets a message in place of the PIN with
                // false; the dots still show four until the next key.
                if (verifyBuffer.length() == 4) {
                    if (pinBuffer.toString().contentEquals(verifyBuffer.toString())) {
                        if (inputListener!=null) {inputListener.onComplete(pinBuffer.toString(),true);}
                    }else {
                        StringsKt.clear(verifyBuffer);
                        stage = 1;
                        if (inputListener!=null) { inputListener.onComplete("两次输入不一致", false);}
                    }
                }
            }
        }
    }

    /* ---------- 删除 ---------- */
    public static final void pressDelete( NumberInputView t,View v) {
        // Removes the last digit of the active stage only, so in stage 1 the first entry cannot be
        // edited; an empty buffer is left unchanged.
        if (t.stage == 0) {
            if (t.pinBuffer.length() > 0) {
                t.pinBuffer.deleteCharAt(t.pinBuffer.length() - 1);
                ((NumberCountView) t.findCachedView(R.id.numberCountView)).setInputText(t.pinBuffer.toString());
            }
        } else {
            if (t.verifyBuffer.length() > 0) {
                t.verifyBuffer.deleteCharAt(t.verifyBuffer.length() - 1);
                ((NumberCountView) t.findCachedView(R.id.numberCountView)).setInputText( t.verifyBuffer.toString());
            }
        }
    }



    /* ---------- 接口 ---------- */
    public interface PinVerifier {
         /**
          * Gets the first four digits; returning true keeps the keypad from moving to the
          * confirmation stage.
          */
         boolean verify(String pin);

    }

    public interface PinCallback {

        void onFirstEntry();

       void onComplete(String pin,boolean match);

    }




    public final void setOnInputChange(@NotNull PinCallback inputChange) {
        this.inputListener = inputChange;
    }

    public final void setOnVerifyListener(@NotNull PinVerifier listener) {
        this.verifyListener = listener;
    }

    /** Empties the active stage's entry and the dots; the stage stays. */
    public final void clearInput() {
        (stage == 0 ? pinBuffer : verifyBuffer).setLength(0);
        ((NumberCountView) findCachedView(R.id.numberCountView)).setInputText("");
    }

    /** Starts over: both entries emptied, back to the first entry. */
    public final void reset() {
        pinBuffer.setLength(0);
        verifyBuffer.setLength(0);
        stage = 0;
        ((NumberCountView) findCachedView(R.id.numberCountView)).setInputText("");
    }

    /** Shakes the dots sideways to show a wrong entry. */
    public final void shake() {
        // Moves the dot view right, left and back with smaller swings over 300ms, ending at its
        // original position.
        ObjectAnimator.ofFloat(findCachedView(R.id.numberCountView), "translationX", 0f, 20f, -20f, 12f, -12f, 0f)
                .setDuration(300).start();
    }




    /**
     * Checks the cache first, then findViewById; a miss returns null and is not cached, so a later
     * call searches again.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        if (view==null){
            view = this.findViewById(id);
            if (view==null){
                return null;
            }else {
                map.put(id,view);
                return view;
            }
        }else {
            return view;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_number_view;
    }


}
