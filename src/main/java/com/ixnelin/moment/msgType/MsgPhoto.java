/*
 * Builds the chat row for an image message. The constructor loads the picture into ivPhoto only
 * when that view has no load path yet, and puts the click and long-click listeners on the image
 * rather than the whole row. A click asks the context, as MessageActions, to preview the message
 * with kind 1, and falls back to ShowPicActivity. Unless readOnly is TRUE, a long click shows a
 * PopMenu whose choices go to MessageActions callbacks, or for AddEmoji to the upload and emoji
 * helpers in GroupExtKt. adminBean decides whether the menu is built with admin rights.
 */
package com.ixnelin.moment.msgType;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.AdminBean;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.GroupExtKt;
import com.ixnelin.moment.module.chat.ShowPicActivity;
import com.ixnelin.moment.widget.BaseLayout;
import com.ixnelin.moment.widget.MsgThumbImageView;
import com.ixnelin.moment.widget.chatPop.PopType;

import i.f.a.decor.MessageActions;
import app.common.ui.AppConfig;
import app.util.ChatHelper;
import app.net.UrlChecker;
import app.util2.Utils;
import app.chat.pop.PopItem;
import app.chat.pop.PopItemListener;
import app.chat.pop.PopMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class MsgPhoto extends BaseLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    // Default-argument constructor: bits of mask select the defaults for the optional parameters.
    public MsgPhoto(Context context, MsgBean msgBean, boolean popAbove, boolean showOriginal, Boolean readOnly,
            AdminBean adminBean, int mask, DefaultConstructorMarker marker) {
        // Bits 4 and 8 default popAbove and showOriginal to false, and bits 0x10 and 0x20 default
        // readOnly and adminBean to null. For example, mask 0x30 keeps the given flags but drops
        // readOnly and adminBean.
        this(context, msgBean, (mask & 4) != 0 ? false : popAbove, (mask & 8) != 0 ? false : showOriginal,
                (mask & 0x10) != 0 ? null : readOnly, (mask & 0x20) != 0 ? null : adminBean);
    }

    /**
     * This handler is not gated by readOnly, unlike handleLongClick, so read-only rows still open
     * the preview.
     */
    public static final void handleClick(Context context, MsgPhoto self, View view) {
        // If the context is not a MessageActions, or onSendResult throws, ShowPicActivity opens
        // with the content as "path". That fallback needs an Activity context.
        try {
            ((MessageActions) context).onSendResult(self.msgBean, 1);
        } catch (Exception e) {
            context.startActivity(new Intent(context, ShowPicActivity.class).putExtra("path", self.msgBean.getContent()));
            ((Activity) context).overridePendingTransition(R.anim.act_enter_alpha, 0);
        }
    }

    public static final boolean handleLongClick(Boolean readOnly, Context context, MsgPhoto self, AdminBean adminBean,
            boolean popAbove, View view) {
        // A null readOnly is treated as false, and returning true consumes the long press either
        // way.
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
                // Each case passes this row's MsgBean to a MessageActions callback on the context,
                // which must implement that interface. MultipleSelect also marks the message
                // checked before calling onClear.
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
                    case AddEmoji:
                        {
                            // Image size from the remark JSON, with fallbacks.
                            int width = 154;
                            // Width and height are parsed separately, and each keeps its fallback
                            // on any failure. Remark {"imgParams":{"width":300}} yields 300 by 86,
                            // and a missing or non-JSON remark yields 154 by 86.
                            try {
                                width = new JSONObject(self.getMsgBean().getRemark()).getJSONObject("imgParams")
                                        .getInt("width");
                            } catch (Exception e) {}
                            int height = 86;
                            try {
                                height = new JSONObject(self.getMsgBean().getRemark()).getJSONObject("imgParams")
                                        .getInt("height");
                            } catch (Exception e) {}
                            UrlChecker.Companion checker = UrlChecker.Companion;
                            // If neither content nor localAudioPath is a web URL, the local
                            // content is uploaded with these dimensions and nothing else happens.
                            // Otherwise an emoji is created from whichever of the two is a web
                            // URL, checking content first.
                            if (!checker.isWebUrl(self.getMsgBean().getContent()) && !checker.isWebUrl(self.getMsgBean().getLocalAudioPath())) {
                                if (!checker.isWebUrl(self.getMsgBean().getContent())) {
                                    Context appContext = AppConfig.getAppContext();
                                    String content = self.getMsgBean().getContent();
                                    GroupExtKt.uploadFileToOss(appContext, content, width, height);
                                }
                                break;
                            }
                            GroupExtKt.createEmoji(AppConfig.getAppContext(),
                                    checker.isWebUrl(self.getMsgBean().getContent()) ? self.getMsgBean().getContent()
                                    : self.getMsgBean().getLocalAudioPath(), width, height);
                            break;
                        }
                    default:
                        break;
                }
            }
        });
        // popAbove goes straight to show here, anchoring the menu on the image's row with the
        // message orientation.
        menu.show(self, popAbove, self.msgBean.getOrientation());
        return true;
    }

    private final int getImageMaxEdge() {
        Utils.Companion screen = Utils.Companion;
        Context context = getContext();
        // A 1080 px wide screen gives 1080 × 0.40625 = 438.75, truncated to 438.
        return (int) (screen.getScreenWidth(context) * 0.40625);
    }

    private final int getImageMinEdge() {
        Utils.Companion screen = Utils.Companion;
        Context context = getContext();
        // A 1080 px wide screen gives 1080 × 0.2375 = 256.5, truncated to 256.
        return (int) (screen.getScreenWidth(context) * 0.2375);
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    public MsgPhoto(Context context, MsgBean msgBean, boolean popAbove, boolean showOriginal, Boolean readOnly,
            AdminBean adminBean) {
        super(context);
        this.msgBean = msgBean;
        int photoId = R.id.ivPhoto;
        // A null load path means nothing has been loaded yet. The image is then loaded from the
        // CDN-adjusted content URL, with the raw content as the second path, sizes 0 and 0, and
        // showOriginal passed through.
        if (((MsgThumbImageView) findCachedViewById(photoId)).getLoadPath() == null) {
            ((MsgThumbImageView) findCachedViewById(photoId))
                    .loadImage(ChatHelper.replaceCdnHosts(msgBean.getContent()), msgBean.getContent(), 0, 0,
                    R.drawable.message_item_round_bg, showOriginal);
        } else {
            String content = msgBean.getContent();
            // When a load path is already set, the view keeps its image, and non-.gif content only
            // starts a center-cropped Glide bitmap request through submit().
            if (!content.contains(".gif")) {
                Glide.with(context).asBitmap().load(ChatHelper.replaceCdnHosts(msgBean.getContent())).apply(new com.bumptech.glide.request.RequestOptions().centerCrop()).submit();
            }
        }
        MsgPhoto photo = this;
        ((MsgThumbImageView) findCachedViewById(photoId)).setOnClickListener(view -> handleClick(context, photo, view));
        ((MsgThumbImageView) findCachedViewById(photoId))
                .setOnLongClickListener(view -> handleLongClick(readOnly, context, photo, adminBean, popAbove, view));
    }

    // Looks up a child view once and keeps it by id.
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            // Null results are not cached, so a missing id is looked up again on each call.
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
        // This layout must contain ivPhoto as a MsgThumbImageView.
        return R.layout.msg_chat_img;
    }
}
