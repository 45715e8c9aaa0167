package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Confirm dialog with optional title and button text, shown centred. Only the confirm button
 * reaches the click listener, unless setTexts was given a cancel text too.
 */
public final class DeleteFriendsDialog extends BaseDialog {
    public String mTitle;
    public String mBtnText;
    /** Set by the three-text form: the cancel button's text; cancel then reaches the listener too. */
    public String mCancelText;

    public DeleteFriendsDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog open. Without a listener,
     * confirm just closes.
     */
    public static final void onConfirmClick(DeleteFriendsDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    /**
     * Cancel closes without notifying the listener, unless the three-text form set a cancel text.
     */
    public static final void onCancelClick(DeleteFriendsDialog dialog, View view) {
        View.OnClickListener listener = dialog.getClickListener();
        if (dialog.mCancelText != null && listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    @Override
    public void initView() {
        // A null or empty title keeps the layout's own text, and the same holds for the button
        // below.
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.tvTitle)).setText(mTitle);
        }
        if (!TextUtils.isEmpty(mBtnText)) {
            ((TextView) findViewById(R.id.tvSure)).setText(mBtnText);
        }
        if (!TextUtils.isEmpty(mCancelText)) {
            ((TextView) findViewById(R.id.tvCancel)).setText(mCancelText);
        }
        ((TextView) findViewById(R.id.tvSure)).setOnClickListener(view -> onConfirmClick(this, view));
        ((TextView) findViewById(R.id.tvCancel)).setOnClickListener(view -> onCancelClick(this, view));
        adjustWidth();
    }

    /**
     * Must be called before initView runs, because the texts are only read there.
     */
    public final DeleteFriendsDialog setTexts(String title, String btn) {
        mTitle = title;
        mBtnText = btn;
        return this;
    }

    /**
     * A question with its confirm and cancel texts, for a choice (e.g. save or not): the listener
     * is told of both buttons and tells them apart by id (tvSure, tvCancel).
     */
    public final DeleteFriendsDialog setTexts(String title, String btn, String cancel) {
        mCancelText = cancel;
        return setTexts(title, btn);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_friends;
    }
}
