/*
 * Builds the chat row for a video message. The constructor loads the thumbnail named by the
 * message remark into ivVideo, with size bounds derived from screen width, and puts the click and
 * long-click listeners on that image. A click asks the context, as MessageActions, to preview the
 * message with kind 2, and falls back to ShowVideoActivity with the content as "video". A long
 * click shows a PopMenu whose choices go to MessageActions callbacks. Both handlers are skipped
 * when readOnly is TRUE, and loadThumbnail repeats the constructor's thumbnail load while
 * swallowing any exception.
 */
package com.ixnelin.moment.msgType;

import android.content.Context;
import android.view.View;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.AdminBean;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.ShowVideoActivity;
import com.ixnelin.moment.widget.BaseLayout;
import com.ixnelin.moment.widget.MsgThumbImageView;
import com.ixnelin.moment.widget.chatPop.PopType;

import i.f.a.decor.MessageActions;
import app.util.ChatHelper;
import app.util2.Utils;
import app.chat.pop.PopItem;
import app.chat.pop.PopItemListener;
import app.chat.pop.PopMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

public final class MsgVideo extends BaseLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    // Default-argument constructor: bits of mask select the defaults for the optional parameters.
    public MsgVideo(Context context, MsgBean msgBean, boolean popAbove, AdminBean adminBean, Boolean readOnly, int mask,
            DefaultConstructorMarker marker) {
        // Bits 4, 8 and 0x10 default popAbove to false and adminBean and readOnly to null, so mask
        // 0x1C uses all three defaults.
        this(context, msgBean, (mask & 4) != 0 ? false : popAbove, (mask & 8) != 0 ? null : adminBean,
                (mask & 0x10) != 0 ? null : readOnly);
    }

    public static final void handleClick(Boolean readOnly, Context context, MsgVideo self, View view) {
        // A null readOnly counts as false.
        if (Intrinsics.areEqual(readOnly, Boolean.TRUE)) {
            return;
        }
        // Preview kind 2 here versus 1 for photos. If the cast or onSendResult throws,
        // ShowVideoActivity opens with the content as "video".
        try {
            ((MessageActions) context).onSendResult(self.msgBean, 2);
        } catch (Exception e) {
            AnkoInternals.internalStartActivity(context, ShowVideoActivity.class,
                    new Pair[]{TuplesKt.to("video", self.msgBean.getContent())});
        }
    }

    public static final boolean handleLongClick(Boolean readOnly, Context context, MsgVideo self, AdminBean adminBean,
            boolean popAbove, View view) {
        // Read-only rows still consume the long press by returning true.
        if (Intrinsics.areEqual(readOnly, Boolean.TRUE)) {
            return true;
        }
        PopMenu menu = new PopMenu(context);
        // A null adminBean builds the menu as non-admin.
        menu.setList(ChatHelper.buildPopMenu(context, self.msgBean, adminBean == null ? false : adminBean.isAdmin()));
        menu.setListener(new PopItemListener() {
            @Override
            public void onItemSelected(PopItem pop) {
                PopType type = pop.getType();
                // The context must implement MessageActions. The choices match MsgPhoto's, except
                // that AddEmoji has no case and falls to default.
                switch (type) {
                    case Delete:
                        ((MessageActions) context).onDelete(self.getMsgBean());
                        break;
                    case DeleteAll:
                        ((MessageActions) context).onRecall(self.getMsgBean());
                        break;
                    case WithDraw:
                        ((MessageActions) context).onResend(self.getMsgBean());
                        break;
                    case Forward:
                        ((MessageActions) context).onForward(self.getMsgBean());
                        break;
                    case Collection:
                        ((MessageActions) context).onCopy(self.getMsgBean());
                        break;
                    case Quote:
                        ((MessageActions) context).onPlay(self.getMsgBean());
                        break;
                    case MultipleSelect:
                        self.getMsgBean().setChecked(true);
                        ((MessageActions) context).onClear();
                        break;
                    default:
                        break;
                }
            }
        });
        // popAbove goes straight to show, anchoring the menu on this row with the message
        // orientation.
        menu.show(self, popAbove, self.msgBean.getOrientation());
        return true;
    }

    private final int getImageMaxEdge() {
        Utils.Companion screen = Utils.Companion;
        Context context = getContext();
        // A 1080 px wide screen gives 1080 × 0.515625 = 556.875, truncated to 556.
        return (int) (screen.getScreenWidth(context) * 0.515625);
    }

    private final int getImageMinEdge() {
        Utils.Companion screen = Utils.Companion;
        Context context = getContext();
        // Based on screen width, like the max edge: a 1080 px wide screen gives 1080 × 0.2375 = 256.5, truncated to 256.
        return (int) (screen.getScreenWidth(context) * 0.2375);
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    public final void loadThumbnail() {
        // Any exception from the view lookup or loadImage is caught and dropped, leaving the
        // thumbnail as it was.
        try {
            ((MsgThumbImageView) findCachedViewById(R.id.ivVideo))
                    .loadImage(ChatHelper.replaceCdnHosts(this.msgBean.getRemark()), this.msgBean.getRemark(), getImageMinEdge(), getImageMaxEdge(),
                    R.drawable.message_item_round_bg, false);
        } catch (Exception e) {}
    }

    public MsgVideo(Context context, MsgBean msgBean, boolean popAbove, AdminBean adminBean, Boolean readOnly) {
        super(context);
        this.msgBean = msgBean;
        // The remark serves as the thumbnail path. replaceCdnHosts gives the load URL, the raw
        // remark is passed alongside, and the min edge and then the max edge are given as size
        // bounds.
        int videoId = R.id.ivVideo;
        ((MsgThumbImageView) findCachedViewById(videoId))
                .loadImage(ChatHelper.replaceCdnHosts(msgBean.getRemark()), msgBean.getRemark(), getImageMinEdge(), getImageMaxEdge(),
                R.drawable.message_item_round_bg, false);
        MsgVideo video = this;
        ((MsgThumbImageView) findCachedViewById(videoId)).setOnClickListener(view -> handleClick(readOnly, context, video, view));
        ((MsgThumbImageView) findCachedViewById(videoId))
                .setOnLongClickListener(view -> handleLongClick(readOnly, context, video, adminBean, popAbove, view));
    }

    // Looks up a child view once and keeps it by id.
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            // Only views that are found are cached, and a null result is returned without being
            // stored.
            if (view == null) {
                view = null;
            } else {
                cache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        // This layout must contain ivVideo as a MsgThumbImageView.
        return R.layout.msg_chat_video;
    }
}
