/*
 * Single-button notice dialog: setTexts stores an optional title and button text, initView applies
 * each only when non-empty, so the layout's own text stays otherwise, and the one button just
 * closes the dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

public final class EmptySearchUserDialog extends BaseDialog {
    public String mTitle;
    public String mBtnText;

    public EmptySearchUserDialog(Context context) {
        super(context);
    }

    /**
     * No listener is consulted here; the button only closes the dialog, whatever getClickListener
     * holds.
     */
    public static final void onButtonClick(EmptySearchUserDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void initView() {
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.tvTitle)).setText(mTitle);
        }
        if (!TextUtils.isEmpty(mBtnText)) {
            ((TextView) findViewById(R.id.tvGotIt)).setText(mBtnText);
        }
        ((TextView) findViewById(R.id.tvGotIt)).setOnClickListener(view -> onButtonClick(this, view));
    }

    /**
     * Returns this so it can be chained after the constructor; a null or empty value leaves that
     * layout text unchanged.
     */
    public final EmptySearchUserDialog setTexts(String title, String btnTitle) {
        mTitle = title;
        mBtnText = btnTitle;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_empty_search_user;
    }
}
