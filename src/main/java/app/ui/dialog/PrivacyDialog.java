/*
 * Shows a non-cancelable privacy prompt whose body text gets two orange, underline-free clickable
 * ranges, each opening PrivacyWebAct with a title and a page address. Agreeing stores
 * "privacy_status" as true and then notifies the click listener. The other button notifies the
 * same listener without storing anything, so the listener has to tell the two apart by the clicked
 * view.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.module.other.PrivacyWebAct;

import app.common.ui.BaseDialog;
import app.util2.PrefsUtils;

import androidx.core.content.ContextCompat;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;

public final class PrivacyDialog extends BaseDialog {

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_privacy;
    }

    @Override
    public void initView() {

        setCancelable(false);

        // 同意
        ((TextView) findViewById(R.id.tvAgree)).setOnClickListener((View v) -> {
            PrefsUtils.putBoolean(getContext(), "privacy_status", true);
            if (getClickListener() != null) getClickListener().onClick(v);
            dismiss();
        });
        // 取消
        ((TextView) findViewById(R.id.tvConnected)).setOnClickListener((View v) -> {
            // No preference is written here, so the prompt is not recorded as accepted.
            if (getClickListener() != null) getClickListener().onClick(v);
            dismiss();
        });

        SpannableStringBuilder stb = new SpannableStringBuilder();

        // The spans are laid over the layout's own text, so the fixed offsets below only line up
        // with that exact string.
        stb.append(((TextView) findViewById(R.id.tvPrivacyContent)).getText());

        // Span ends are exclusive: 4 to 10 covers the six characters at indexes 4 through 9.
        int startIndex = 4;
        int endIndex = 10;
        stb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AnkoInternals.internalStartActivity(getContext(), PrivacyWebAct.class, new Pair[]{new Pair<String, String>("title", "用户协议"), new Pair<String, String>("url", "https://docs.example/user_protocol.html")});
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The parent call applies link styling; the underline is then turned off so the
                // range is marked only by the colour span.
                super.updateDrawState(ds);
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        //设置字体颜色

        stb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color
                .color_orange_text)),
                startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // The second range, 11 to 17, covers indexes 11 through 16; index 10 between the two
        // ranges stays plain.
        startIndex = 11;
        endIndex = 17;
        //设置字体颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color
                .color_orange_text));


        stb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AnkoInternals.internalStartActivity(getContext(), PrivacyWebAct.class, new Pair[]{new Pair<String, String>("title", "隐私政策"), new Pair<String, String>("url", "https://docs.example/privacy.html")});
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // The text is then put on the view with LinkMovementMethod, without which the
        // ClickableSpan onClick methods never receive taps, and a transparent highlight so a tap
        // leaves no coloured box behind.
        stb.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        ((TextView) findViewById(R.id.tvPrivacyContent)).setText(stb);
//        手动设置点击
        ((TextView) findViewById(R.id.tvPrivacyContent)).setAutoLinkMask(Linkify.WEB_URLS);
        ((TextView) findViewById(R.id.tvPrivacyContent)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.tvPrivacyContent)).setHighlightColor(Color.TRANSPARENT);


        adjustWidth();


    }


}
