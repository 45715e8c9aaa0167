/*
 * Shows a tag name in a centered dialog that closes from its close button; setTagName must run
 * before the view is built because initView reads the field.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

public final class TagNameDialog extends BaseDialog {

    public TagNameDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_show_tag_name;
    }

    /**
     * A null value leaves the text view empty.
     */
    public String tagName;

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tvContent)).setText(tagName);

        // 关闭
        ((TextView) findViewById(R.id.tvClose)).setOnClickListener((View v) -> dismiss());
        adjustWidth();
    }

    public final TagNameDialog setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }
}
