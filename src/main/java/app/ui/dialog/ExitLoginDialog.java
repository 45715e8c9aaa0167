/*
 * Non-cancelable confirm dialog whose title comes from setTexts or, when that title is empty, from
 * setLightTitle formatted into a string resource and rendered as HTML. Confirm calls the
 * getClickListener listener then dismisses; cancel only dismisses. setTextsWithDefaults can force
 * the button text to null through a mask bit.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.extension.OreoKt;

import app.common.ui.BaseDialog;

public final class ExitLoginDialog extends BaseDialog {
    public String mTitle;
    public String mBtnText;
    public String mLightTitle;

    public ExitLoginDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    public static final void onCancelClick(ExitLoginDialog dialog, View view) {
        dialog.dismiss();
    }

    public static final void onConfirmClick(ExitLoginDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    // bit 2 of mask leaves the button text at its default (null)
    public static ExitLoginDialog setTextsWithDefaults(ExitLoginDialog dialog, String title, String btnText, int mask,
            Object marker) {
        // Example: mask 2 or 3 passes null, so initView keeps the layout's confirm text; mask 0 or
        // 1 passes btnText through.
        dialog.setTexts(title, (mask & 2) != 0 ? null : btnText);
        return dialog;
    }

    @Override
    public void initView() {
        // A non-empty mTitle wins; mLightTitle is used only when mTitle is null or empty, and if
        // both are empty the layout title stays.
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.tvTitle)).setText(mTitle);
        } else if (!TextUtils.isEmpty(mLightTitle)) {
            TextView titleView = (TextView) findViewById(R.id.tvTitle);
            String format = getContext().getResources().getString(R.string.string_transfer_group);
            String text = String.format(format, mLightTitle);
            Spanned spanned;
            // On N and later the flags overload of Html.fromHtml is used with 0; older releases
            // only offer the single-argument form.
            if (OreoKt.isAtLeastN()) {
                spanned = Html.fromHtml(text, 0);
            } else {
                spanned = Html.fromHtml(text);
            }
            titleView.setText(spanned);
        }
        if (!TextUtils.isEmpty(mBtnText)) {
            ((TextView) findViewById(R.id.tvConfirm)).setText(mBtnText);
        }
        // Not cancelable, so back press and outside touches do not close it; the two buttons do.
        setCancelable(false);
        ((TextView) findViewById(R.id.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        ((TextView) findViewById(R.id.tvConfirm)).setOnClickListener(view -> onConfirmClick(this, view));
        adjustWidth();
    }

    public final ExitLoginDialog setLightTitle(String lightTitle) {
        mLightTitle = lightTitle;
        return this;
    }

    public final ExitLoginDialog setTexts(String title, String btn1) {
        mTitle = title;
        mBtnText = btn1;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_exit_login;
    }
}
