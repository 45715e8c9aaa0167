/*
 * Bottom action sheet for a saved message whose visible rows depend on mediaType, which
 * setMediaType stores before initView reads it. Image and video hide copy and edit but reveal
 * save. Voice and file hide copy, edit and forward. Any other type, including the default "txt",
 * keeps the layout's own visibility. Every row except tvCancel passes the tapped view to the
 * listener from getClickListener and then dismisses, so the caller tells actions apart by view id.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

import kotlin.jvm.internal.Intrinsics;

/**
 * 收藏消息操作面板
 * 功能：根据媒体类型显示收藏消息的操作选项
 */
public final class CollectionDialog extends BaseDialog {
    /**
     * Matched case-sensitively in initView, so a value such as "IMG", or null, takes neither
     * branch.
     */
    public String mediaType = "txt";  // 媒体类型（txt/img/video/voice/file）

    public CollectionDialog(Context context) {
        super(context, R.style.FullDialogTheme);
    }

    /**
     * 初始化视图
     * 根据媒体类型显示不同的操作选项
     */
    @Override
    public void initView() {
        // 图片和视频：显示 save_media_tv
        if (Intrinsics.areEqual(mediaType, "img") || Intrinsics.areEqual(mediaType, "video")) {
            ((TextView) findViewById(R.id.tvCopy)).setVisibility(View.GONE);
            // Only this image/video branch makes tvSave visible; the voice/file branch and
            // unmatched types leave tvSave as the layout sets it.
            TextView remove_tv = (TextView) findViewById(R.id.tvEdit);
            remove_tv.setVisibility(View.GONE);
            TextView save_media_tv = (TextView) findViewById(R.id.tvSave);
            save_media_tv.setVisibility(View.VISIBLE);

        } else if (Intrinsics.areEqual(mediaType, "voice") || Intrinsics.areEqual(mediaType, "file")) {
            // Voice and file messages lose the copy, edit and forward rows, and tvSave is left as
            // the layout sets it.
            TextView emoji_tv = (TextView) findViewById(R.id.tvCopy);
            emoji_tv.setVisibility(View.GONE);
            TextView remove_tv = (TextView) findViewById(R.id.tvEdit);
            remove_tv.setVisibility(View.GONE);
            TextView copy_tv = (TextView) findViewById(R.id.tvForward);
            copy_tv.setVisibility(View.GONE);
        }

        // Listeners are attached to every row regardless of the branch above; rows left GONE
        // receive no taps.
        TextView emoji_tv = (TextView) findViewById(R.id.tvCopy);
        emoji_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onForwardClick(this, view);});

        TextView copy_tv = (TextView) findViewById(R.id.tvForward);
        copy_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onDeleteClick(this, view);});

        TextView remove_tv = (TextView) findViewById(R.id.tvEdit);
        remove_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onSaveClick(this, view);});

        TextView watch_tv = (TextView) findViewById(R.id.tvDelete);
        watch_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onCollectClick(this, view);});

        TextView save_media_tv = (TextView) findViewById(R.id.tvSave);
        save_media_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onShareClick(this, view);});

        TextView close_tv = (TextView) findViewById(R.id.tvCancel);
        close_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onDismissClick(this, view);});

        TextView check_tv = (TextView) findViewById(R.id.tvSend);
        check_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onRecallClick(this, view);});

        setBottomFullWidth();
    }

    /**
     * Returns this for chaining and rejects null. The type only takes effect if set before
     * initView runs, since initView reads it once.
     */
    public final CollectionDialog setMediaType(String type) {
        Intrinsics.checkNotNullParameter(type, "type");
        mediaType = type;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_collection;
    }


    /**
     * Forwards the tapped view to the shared listener and then dismisses. The six forwarding
     * handlers in this class share this body, so the view id, not the handler, identifies the
     * action.
     */
    public static final void onForwardClick(CollectionDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onDeleteClick(CollectionDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onSaveClick(CollectionDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onCollectClick(CollectionDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onShareClick(CollectionDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    /**
     * The only handler that skips the listener, so tapping tvCancel tells the caller nothing.
     */
    public static final void onDismissClick(CollectionDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }


    public static final void onRecallClick(CollectionDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }
}
