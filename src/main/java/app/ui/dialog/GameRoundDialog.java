package app.ui.dialog;

import android.view.ViewGroup;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

/**
 * Picks how many recent games the analysis history shows. Each option carries its count as its
 * tag; a tap goes to the click listener and closes the sheet.
 */
public final class GameRoundDialog extends BaseDialog {
    private static final int[] COUNTS = {5, 10, 15, 20};
    private int selection;

    public GameRoundDialog(Context context) {
        super(context, R.style.FullDialogTheme);
    }

    /** The count shown as chosen. */
    public final void setSelection(int count) {
        selection = count;
    }

    @Override
    public void initView() {
        ViewGroup options = (ViewGroup) findViewById(R.id.llRounds);
        for (int i = 0; i < options.getChildCount() && i < COUNTS.length; i++) {
            TextView option = (TextView) options.getChildAt(i);
            option.setTag(COUNTS[i]);
            option.setText("近" + COUNTS[i] + "场");
            option.setSelected(COUNTS[i] == selection);
            option.setTextColor(COUNTS[i] == selection ? 0xFF3364E5 : 0xFF222222);
            option.setOnClickListener(view -> {
                if (getClickListener() != null) {
                    getClickListener().onClick(view);
                }
                dismiss();
            });
        }
        findViewById(R.id.tvCancel).setOnClickListener(view -> dismiss());
        adjustWidth();
        setBottomFullWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_game_round;
    }
}
