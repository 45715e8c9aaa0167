/*
 * Long-press action panel that switches between two layouts. Mode 0 reveals report_layout, with
 * member-management rows chosen by showExtra, variant, showDelete, operatorRole and operatorLevel.
 * Any other mode reveals msg_layout, with message rows chosen by showExtra, recallFlag, sendTime
 * and msgType. setOptions and setMessage, or their $default counterparts, fill these shared
 * fields, and initView reads them once to set visibility and attach listeners. Each row except
 * close_tv passes the tapped view to the listener from getClickListener and then dismisses, so the
 * caller identifies the action by view id.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;

import app.common.ui.BaseDialog;

import kotlin.jvm.internal.Intrinsics;

/**
 * 消息长按操作面板
 * 功能：根据模式、角色和消息类型显示不同操作项
 */
public final class OperatorGroupDialog extends BaseDialog {
    /**
     * Defaults to true, so mute_tv keeps its layout visibility unless setOptions passes false; it
     * is read only in mode 0.
     */
    public boolean showDelete = true;              // 为 false 时隐藏 mute_tv
    /**
     * In mode 0 it reveals tvPutUser plus one of tvForbidden or tvCancelForbidden; in any other
     * mode it reveals delete_tv.
     */
    public boolean showExtra;                      // 是否显示扩展选项
    /**
     * Only the value 1 counts as an admin-capable role; in mode 0 every other value hides both
     * admin rows.
     */
    public int operatorRole;                       // 操作者角色（为 1 时显示 save_tv 或 reply_tv）
    /**
     * Its meaning in mode 0 depends on operatorRole, so the same level is read differently for
     * role 1 and for any other role.
     */
    public int operatorLevel;                      // 级别（为 2 时显示 save_tv）
    public int mode;                               // 模式（0=管理员模式，其他=消息模式）
    /**
     * Read only outside mode 0. The value 1 allows recall_tv within the time window and hides the
     * file download row.
     */
    public int recallFlag;                         // 撤回标记
    public int sendTime;                           // 发送时间（秒）
    public String msgType = "txt";                 // 消息类型（txt/img/file/call等）
    public int variant;                            // 变体（0=collect_tv，其他=share_tv）

    public OperatorGroupDialog(Context context) {
        super(context, R.style.FullDialogTheme);
    }

    /**
     * 配置基础选项
     * @param extra 是否显示扩展选项
     * @param role 操作者角色
     * @param delete 为 false 时隐藏 mute_tv
     * @param level 级别
     * @param variant 变体类型
     */
    public final OperatorGroupDialog setOptions(boolean extra, int role, boolean delete, int level, int variant) {
        // Plain stores with no checks. initView reads these once, so changes made after it has run
        // do not alter the panel.
        showDelete = delete;
        showExtra = extra;
        operatorRole = role;
        operatorLevel = level;
        this.variant = variant;
        return this;
    }

    /**
     * 配置消息信息
     * @param mode 模式
     * @param recall 撤回标记
     * @param time 发送时间
     * @param type 消息类型
     * @param isTemp 未使用
     */
    public final OperatorGroupDialog setMessage(int mode, int recall, int time, String type, boolean isTemp) {
        // Rejects a null type before any field is written, so a failed call leaves the previous
        // message settings intact.
        Intrinsics.checkNotNullParameter(type, "msgType");
        this.mode = mode;
        recallFlag = recall;
        sendTime = time;
        this.msgType = type;
        return this;
    }

    @Override
    public void initView() {
        // 管理员模式
        if (mode == 0) {
            // Mode 0 only ever reveals report_layout and leaves msg_layout as the layout sets it;
            // the other branch does the reverse.
            LinearLayout report_layout = (LinearLayout) findViewById(R.id.report_layout);
            report_layout.setVisibility(View.VISIBLE);
            // 显示收藏和转发
            if (showExtra) {
                // Exactly one of the two forbid rows is revealed here: variant 0 picks
                // tvForbidden, and any other value picks tvCancelForbidden.
                if (variant == 0) {
                    TextView collect_tv = (TextView) findViewById(R.id.tvForbidden);
                    collect_tv.setVisibility(View.VISIBLE);
                } else {
                    TextView share_tv = (TextView) findViewById(R.id.tvCancelForbidden);
                    share_tv.setVisibility(View.VISIBLE);
                }

                TextView top_tv = (TextView) findViewById(R.id.tvPutUser);
                top_tv.setVisibility(View.VISIBLE);
            }
            // Runs even when showExtra is false; hiding mute_tv does not depend on role or level.
            if (!showDelete) {
                TextView mute_tv = (TextView) findViewById(R.id.mute_tv);
                mute_tv.setVisibility(View.GONE);
            }
            // Role 1 reveals exactly one admin row by level: level 2 shows tvDeleteAdmin, and any
            // other level shows tvSetAdmin.
            if (operatorRole == 1) {
                if (operatorLevel == 2) {
                    TextView save_tv = (TextView) findViewById(R.id.tvDeleteAdmin);
                    save_tv.setVisibility(View.VISIBLE);
                } else {
                    TextView reply_tv = (TextView) findViewById(R.id.tvSetAdmin);
                    reply_tv.setVisibility(View.VISIBLE);
                }
            } else {
                TextView reply_tv2 = (TextView) findViewById(R.id.tvSetAdmin);
                reply_tv2.setVisibility(View.GONE);
                TextView save_tv2 = (TextView) findViewById(R.id.tvDeleteAdmin);
                save_tv2.setVisibility(View.GONE);
                // This check runs after the showExtra block and overrides it. With role 0, level 1
                // and showExtra true, tvForbidden (or tvCancelForbidden) and tvPutUser are first
                // revealed and then hidden again. Level 0 keeps them.
                if (operatorLevel != 0) {
                    TextView collect_tv2 = (TextView) findViewById(R.id.tvForbidden);
                    collect_tv2.setVisibility(View.GONE);
                    TextView share_tv2 = (TextView) findViewById(R.id.tvCancelForbidden);
                    share_tv2.setVisibility(View.GONE);
                    TextView top_tv2 = (TextView) findViewById(R.id.tvPutUser);
                    top_tv2.setVisibility(View.GONE);
                }
            }
        }else {
            // 消息模式
            if (showExtra) {
                // delete_tv is revealed here, but a call, group_notice or VOICE_CALL message hides
                // it again further down.
                TextView delete_tv = (TextView) findViewById(R.id.delete_tv);
                delete_tv.setVisibility(View.VISIBLE);
            }
            // 界面布局
            LinearLayout msg_layout = (LinearLayout) findViewById(R.id.msg_layout);
            msg_layout.setVisibility(View.VISIBLE);

            // copy_tv and forward_tv are revealed for every message type and are hidden again only
            // in the call-type branch.
            TextView copy_tv = (TextView) findViewById(R.id.copy_tv);
            copy_tv.setVisibility(View.VISIBLE);
            TextView forward_tv = (TextView) findViewById(R.id.forward_tv);
            forward_tv.setVisibility(View.VISIBLE);
            // 在 3 分钟内 可以撤回
            long now = System.currentTimeMillis();
            // Recall is offered only when recallFlag is 1 and fewer than 180 seconds have passed.
            // With now/1000 at 1,250 and sendTime 1,100 the gap is 150, so recall_tv shows. At
            // 1,280 the gap is 180, so recall_tv keeps its layout visibility. A sendTime ahead of
            // the clock gives a negative gap, which also passes.
            if (recallFlag == 1 && (now / 1000 - sendTime) < 180) {
                TextView recall_tv = (TextView) findViewById(R.id.recall_tv);
                recall_tv.setVisibility(View.VISIBLE);
            }

            // For images the emoji row is relabelled and revealed. This check is separate from the
            // chain below, and "img" matches none of that chain's branches, so the new label
            // stands.
            if (Intrinsics.areEqual(msgType, "img")) {
                TextView emoji_tv = (TextView) findViewById(R.id.emoji_tv);
                emoji_tv.setText("添加到表情");
                TextView emoji_tv2 = (TextView) findViewById(R.id.emoji_tv);
                emoji_tv2.setVisibility(View.VISIBLE);
            }

            // Plain text reveals emoji_tv with the layout's own label.
            if (Intrinsics.areEqual(msgType, "txt")) {
                TextView emoji_tv = (TextView) findViewById(R.id.emoji_tv);
                emoji_tv.setVisibility(View.VISIBLE);
            } else if (Intrinsics.areEqual(msgType, "file")) {
                // For files the row becomes a download action. It is hidden again when recallFlag
                // is 1, so a recallable file shows no download row.
                TextView emoji_tv = (TextView) findViewById(R.id.emoji_tv);
                emoji_tv.setVisibility(View.VISIBLE);
                TextView emoji_tv2 = (TextView) findViewById(R.id.emoji_tv);
                emoji_tv2.setText("下载");
                if (recallFlag == 1) {
                    TextView emoji_tv3 = (TextView) findViewById(R.id.emoji_tv);
                    emoji_tv3.setVisibility(View.GONE);
                }
            } else if (Intrinsics.areEqual(msgType, "call") || Intrinsics.areEqual(msgType, "group_notice") || Intrinsics.areEqual(msgType, "VOICE_CALL")) {
                // Call-type and group-notice messages strip every message action, including
                // recall_tv and delete_tv even if the checks above revealed them. Because this
                // runs last, the type wins over recallFlag and showExtra. Matching is
                // case-sensitive, so "voice_call" does not match.
                TextView emoji_tv4 = (TextView) findViewById(R.id.emoji_tv);
                emoji_tv4.setVisibility(View.GONE);
                TextView quote_tv = (TextView) findViewById(R.id.quote_tv);
                quote_tv.setVisibility(View.GONE);
                TextView delete_tv2 = (TextView) findViewById(R.id.delete_tv);
                delete_tv2.setVisibility(View.GONE);
                TextView recall_tv2 = (TextView) findViewById(R.id.recall_tv);
                recall_tv2.setVisibility(View.GONE);
                TextView forward_tv2 = (TextView) findViewById(R.id.forward_tv);
                forward_tv2.setVisibility(View.GONE);
                TextView copy_tv2 = (TextView) findViewById(R.id.copy_tv);
                copy_tv2.setVisibility(View.GONE);
                TextView report_tv = (TextView) findViewById(R.id.report_tv);
                report_tv.setVisibility(View.GONE);
            }
        }

        // Listeners are attached to every row in both modes regardless of visibility; rows left
        // GONE receive no taps.
        TextView close_tv = (TextView) findViewById(R.id.close_tv);
        close_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onCloseClick(this, view);});


        TextView mute_tv_setOnClickListener = (TextView) findViewById(R.id.mute_tv);
        mute_tv_setOnClickListener.setOnClickListener((View.OnClickListener) (view) -> {this.onPositiveClick(this, view);});


        TextView mute_tv2 = (TextView) findViewById(R.id.mute_tv);
        mute_tv2.setOnClickListener((View.OnClickListener) (view) -> {this.onMuteClick(this, view);});


        // Every forwarding handler below has the same body, so the caller can rely only on the
        // view id it receives, whichever handler a row is bound to.
        TextView reply_tv = (TextView) findViewById(R.id.tvSetAdmin);
        reply_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onReplyClick(this, view);});


        TextView save_tv = (TextView) findViewById(R.id.tvDeleteAdmin);
        save_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onEmojiClick(this, view);});


        TextView collect_tv = (TextView) findViewById(R.id.tvForbidden);
        collect_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onSaveClick(this, view);});


        TextView share_tv = (TextView) findViewById(R.id.tvCancelForbidden);
        share_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onShareClick(this, view);});


        TextView top_tv = (TextView) findViewById(R.id.tvPutUser);
        top_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onTopClick(this, view);});


        TextView emoji_tv = (TextView) findViewById(R.id.emoji_tv);
        emoji_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onAddEmojiClick(this, view);});


        TextView copy_tv = (TextView) findViewById(R.id.copy_tv);
        copy_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onQuoteClick(this, view);});


        TextView recall_tv = (TextView) findViewById(R.id.recall_tv);
        recall_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onRecallClick(this, view);});


        TextView watch_tv = (TextView) findViewById(R.id.watch_tv);
        watch_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onDeleteClick(this, view);});


        TextView quote_tv = (TextView) findViewById(R.id.quote_tv);
        quote_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onForwardClick(this, view);});


        TextView report_tv = (TextView) findViewById(R.id.report_tv);
        report_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onCopyClick(this, view);});


        TextView delete_tv = (TextView) findViewById(R.id.delete_tv);
        delete_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onCollectClick(this, view);});


        TextView forward_tv = (TextView) findViewById(R.id.forward_tv);
        forward_tv.setOnClickListener((View.OnClickListener) (view) -> {this.onRevokeClick(this, view);});

        // getWindow can return null when the dialog has no window, and in that case the background
        // is left unchanged.
        setBottomFullWidth();
        Window window = getWindow();
        if (window != null) {
           window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_admin_operator_group;
    }

    /**
     * The only handler that does not call the listener, so closing tells the caller nothing.
     */
    public static final void onCloseClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }


    /**
     * Calls the listener before dismiss, while the panel is still showing; with no listener set
     * the tap only closes the panel. Each forwarding handler below repeats this body.
     */
    public static final void onPositiveClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onRecallClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onDeleteClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onForwardClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onCopyClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onCollectClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onRevokeClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onMuteClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onReplyClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onEmojiClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onSaveClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onShareClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onTopClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onAddEmojiClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }


    public static final void onQuoteClick(OperatorGroupDialog this$0,  View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View.OnClickListener clickListener = this$0.getClickListener();
        if (clickListener != null) {
            clickListener.onClick(it);
        }
        this$0.dismiss();
    }

    // 带默认参数的配置方法
    public static OperatorGroupDialog configure$default(OperatorGroupDialog instance, boolean z, int i, boolean z2, int i2, int i3, int i4, Object obj) {
        // Each set bit of i4 replaces one argument with its default: bit 2 sets role 0, bit 4 sets
        // delete true, bit 8 sets level 0 and bit 16 sets variant 0. No bit covers z, so it is
        // always taken as given. With i4 = 30, the call becomes setOptions(z, 0, true, 0, 0).
        if ((i4 & 2) != 0) {
            i = 0;
        }
        if ((i4 & 4) != 0) {
            z2 = true;
        }
        if ((i4 & 8) != 0) {
            i2 = 0;
        }
        if ((i4 & 16) != 0) {
            i3 = 0;
        }
        return instance.setOptions(z, i, z2, i2, i3);
    }

    public static OperatorGroupDialog configureMessage$default(OperatorGroupDialog instance, int i, int i2, int i3, String str, boolean z, int i4, Object obj) {
        // Uses the same bit scheme as configure$default: bit 2 sets recall 0, bit 4 sets time 0,
        // bit 8 sets type "txt" and bit 16 sets isTemp false; mode i has no default. With i4 = 8
        // and a null str, the type becomes "txt" and setMessage's null check passes.
        if ((i4 & 2) != 0) {
            i2 = 0;
        }
        if ((i4 & 4) != 0) {
            i3 = 0;
        }
        if ((i4 & 8) != 0) {
            str = "txt";
        }
        return instance.setMessage(i, i2, i3, str, (i4 & 16) != 0 ? false : z);
    }
}
