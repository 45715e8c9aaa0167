/*
 * Centered, non-cancelable update prompt. setUpdateInfo stores the type, change log, version name
 * and minimum version. initView uses them to decide whether close_tv stays, to title the dialog
 * and to render the change log with tappable links. confirm_tv and download_tv both hand a
 * confirm_tv view to the listener from getClickListener. confirm_tv's selected state blocks
 * repeated starts until resetSelection clears it. The caller drives the download display through
 * updateProgress, which swaps the buttons for a progress bar.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;
import app.util2.Utils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateDialog extends BaseDialog {
    /**
     * The value 1 always hides close_tv; any other value lets minVersion decide.
     */
    public int updateType;

    public String changeLog;

    public String versionName;

    public String minVersion;

    public UpdateDialog(Context context) {
        super(context, R.style.CenterDialog);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public void initView() {
        setCancelable(false);
        // With close_tv hidden and the dialog non-cancelable, nothing in this class can dismiss
        // it.
        if (this.updateType == 1) {
            ImageView close_tv = (ImageView) findViewById(R.id.close_tv);
            close_tv.setVisibility(View.GONE);
        } else {
            // 最低版本高于 1.7.9 时不允许关闭
            if (!TextUtils.isEmpty(this.minVersion)) {
                // Dot-separated components are compared numerically. "1.8.0" and "1.10.0"
                // hide close_tv, while "1.7.9" keeps it.
                if (Utils.compareVersions(this.minVersion, "1.7.9") > 0) {
                    ImageView close_tv2 = (ImageView) findViewById(R.id.close_tv);
                    close_tv2.setVisibility(View.GONE);
                }
            }
        }
        if (!TextUtils.isEmpty(this.versionName)) {
            TextView update_top_tv = (TextView) findViewById(R.id.update_top_tv);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("发现新版本");
            stringBuilder.append(this.versionName);
            update_top_tv.setText(stringBuilder.toString());
        }
        TextView confirm_tv = (TextView) findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener((view) -> {this.onUpdateClick(this, view);});

        TextView download_tv = (TextView) findViewById(R.id.download_tv);
        download_tv.setOnClickListener((view) -> {this.onDownloadClick(this, view);});

        if (!TextUtils.isEmpty(this.changeLog)) {
            TextView update_tv_anchor = (TextView) findViewById(R.id.update_tv_anchor);
            // Newlines become <br> first because fromHtml treats a plain newline as whitespace, so
            // "a\nb" would otherwise render as "a b".
            update_tv_anchor.setText(toClickableHtml(StringsKt.replace(this.changeLog, "\n", "<br>", false)));
        }
        TextView update_tv_anchor2 = (TextView) findViewById(R.id.update_tv_anchor);
        // Without LinkMovementMethod the ClickableSpans from toClickableHtml would not receive
        // taps; the method is set even when changeLog is empty.
        update_tv_anchor2.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView close_tv3 = (ImageView) findViewById(R.id.close_tv);
        close_tv3.setOnClickListener((view) -> {this.onLaterClick(this, view);});

        adjustWidth();
    }

    /**
     * The first tap marks confirm_tv selected and forwards it. Later taps do nothing until
     * resetSelection clears the flag, so one start is reported per reset, and the dialog stays
     * open.
     */
    public static final void onUpdateClick(UpdateDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (!((TextView) this$0.findViewById(R.id.confirm_tv)).isSelected()) {
            ((TextView) this$0.findViewById(R.id.confirm_tv)).setSelected(true);
            View.OnClickListener clickListener = this$0.getClickListener();
            if (clickListener != null) {
                clickListener.onClick(it);
            }
        }
    }


    /**
     * Forwards only while confirm_tv is unselected, so after an update tap this stays silent until
     * resetSelection runs.
     */
    public static final void onDownloadClick(UpdateDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (!((TextView) this$0.findViewById(R.id.confirm_tv)).isSelected()) {
            View.OnClickListener clickListener = this$0.getClickListener();
            if (clickListener != null) {
                // 以更新按钮作为点击来源回调
                clickListener.onClick(this$0.findViewById(R.id.confirm_tv));
            }
        }
    }


    public static final void onLaterClick(UpdateDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }

    public final int getUpdateType() {
        return this.updateType;
    }

    /**
     * Parses the HTML and copies it into an editable builder. For each URLSpan it adds a
     * ClickableSpan over the same range, with the same flags, that opens the URL through an
     * ACTION_VIEW intent from the dialog's context; the URLSpans are kept alongside. Any exception
     * ends the loop, and the builder is returned with the spans added so far.
     */
    public final Spanned toClickableHtml(String html) {
        Spanned sequence = Html.fromHtml(html);
        SpannableStringBuilder ssb = new SpannableStringBuilder(sequence);
        try {
            URLSpan[] urls = ssb.getSpans(0, sequence.length(), URLSpan.class);
            Intrinsics.checkNotNullExpressionValue(urls, "urls");

            for (URLSpan span : urls) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                int flags = ssb.getSpanFlags(span);


                ClickableSpan clickable =  new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intrinsics.checkNotNullParameter(widget, "widget");
                        Context context = UpdateDialog.this.getContext();
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(span.getURL()));
                        context.startActivity(intent);
                    }
                };
                ssb.setSpan(clickable, start, end, flags);
            }
        } catch (Exception e) {
        }

        return ssb;
    }


    /**
     * Returns this for chaining; initView reads the values once, so they must be set before it
     * runs. Null strings are allowed, and the TextUtils.isEmpty checks treat them as empty.
     */
    public final UpdateDialog setUpdateInfo(int updateType, String changeLog, String versionName, String minVersion) {
        this.updateType = updateType;
        this.changeLog = changeLog;
        this.versionName = versionName;
        this.minVersion = minVersion;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update;
    }

    /**
     * Clears the flag set by onUpdateClick so that confirm_tv and download_tv forward taps again.
     */
    public final void resetSelection() {
        ((TextView) findViewById(R.id.confirm_tv)).setSelected(false);
    }

    /**
     * Expects progress as a fraction: 0.456 becomes (int) 45.6 = 45, which is set on the bar and
     * shown as "45%". The cast truncates rather than rounds. Every call hides bottom_ll and shows
     * download_ll.
     */
    @SuppressLint({"SetTextI18n"})
    public final void updateProgress(float progress) {
    ((LinearLayout) findViewById(R.id.bottom_ll)).setVisibility(View.GONE);
    ((RelativeLayout) findViewById(R.id.download_ll)).setVisibility(View.VISIBLE);
    ((ProgressBar) findViewById(R.id.progressBar)).setProgress((int) (progress * 100.0f));
    ((TextView) findViewById(R.id.progress_tv)).setText(((int) (progress * 100.0f)) + "%");
    // At 1.0 or more the bar and percentage text are hidden and download_tv is revealed, which
    // lets onDownloadClick reach the listener again once the flag is cleared.
    if (progress >= 1.0f) {
        ((TextView) findViewById(R.id.progress_tv)).setVisibility(View.GONE);
        ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.download_tv)).setVisibility(View.VISIBLE);
    }
}
}
