/*
 * Bottom sheet for acting on one chat-room member. setOperator stores a name and two flags.
 * initView later reads them to fill the tip text and to decide which action rows show. The
 * collect_tv and watch_tv rows hand the tapped view to the listener from getClickListener and then
 * dismiss, so the caller tells the actions apart by view id. close_tv only dismisses.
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

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class ChatRoomOperatorDialog extends BaseDialog {
    /**
     * Null until setOperator runs; initView skips the tip text while it is still null.
     */
    public String userName;
    /**
     * Only the value 1 reveals collect_tv; any other value leaves the row as the layout sets it.
     */
    public int roleFlag;
    /**
     * Only the value 1 reveals watch_tv; any other value leaves the row as the layout sets it.
     */
    public int levelFlag;

    public ChatRoomOperatorDialog(Context context) {
        super(context, R.style.FullDialogTheme);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void initView() {
        Spanned spanned;
        String name = this.userName;
        if (name != null) {
            TextView tip_tv = (TextView) findViewById(R.id.tip_tv);
            // Both branches build the same text. Android N and later use the two-argument fromHtml
            // with flags 0 (legacy mode), and older versions use the one-argument form.
            if (OreoKt.isAtLeastN()) {
                StringCompanionObject companion = StringCompanionObject.INSTANCE;
                String string = getContext().getResources().getString(R.string.string_forbidden);
                Intrinsics.checkNotNullExpressionValue(string, "context.resources.getStr….string.string_forbidden)");
                // htmlEncode escapes markup characters so the name shows literally. "Tom & Jerry"
                // becomes "Tom &amp; Jerry" in the format string, and fromHtml renders it back as
                // "Tom & Jerry"; a name containing <b> is shown as text, not as bold.
                String format = String.format(string, Arrays.copyOf(new Object[]{TextUtils.htmlEncode(name)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                spanned = Html.fromHtml(format, 0);
            } else {
                StringCompanionObject companion = StringCompanionObject.INSTANCE;
                String string2 = getContext().getResources().getString(R.string.string_forbidden);
                Intrinsics.checkNotNullExpressionValue(string2, "context.resources.getStr….string.string_forbidden)");
                String format2 = String.format(string2, Arrays.copyOf(new Object[]{TextUtils.htmlEncode(name)}, 1));
                Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
                spanned = Html.fromHtml(format2);
            }
            tip_tv.setText(spanned);
        }
        if (this.levelFlag == 1) {
            TextView watch_tv = (TextView) findViewById(R.id.watch_tv);
            watch_tv.setVisibility(View.VISIBLE);
        }
        if (this.roleFlag == 1) {
            TextView collect_tv = (TextView) findViewById(R.id.collect_tv);
            collect_tv.setVisibility(View.VISIBLE);
        }
        // Listeners are set on collect_tv and watch_tv whatever the flags were; a row left GONE
        // receives no taps.
        TextView collect_tv2 = (TextView) findViewById(R.id.collect_tv);
        collect_tv2.setOnClickListener((View.OnClickListener) (view) -> {this.onSetOperator(this, view);});

        TextView close_tv = (TextView) findViewById(R.id.close_tv);
        close_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onRemove(this, view);});

        TextView watch_tv2 = (TextView) findViewById(R.id.watch_tv);
        watch_tv2.setOnClickListener((View.OnClickListener) (view) -> {this.onWatch(this, view);});

        setBottomFullWidth();
    }


    /**
     * Forwards the tapped view before dismissing, so the listener runs while the dialog is still
     * showing; with no listener set the tap only closes the dialog.
     */
    public static final void onSetOperator(ChatRoomOperatorDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onRemove(ChatRoomOperatorDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }


    public static final void onWatch(ChatRoomOperatorDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }

    /**
     * Returns this for chaining and rejects a null userName. initView reads these fields, so
     * changes made after it has run do not update the views.
     */
    public final ChatRoomOperatorDialog setOperator(String userName, int role, int level) {
        Intrinsics.checkNotNullParameter(userName, "userName");
        this.userName = userName;
        this.roleFlag = role;
        this.levelFlag = level;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_chat_room_operator;
    }
}
