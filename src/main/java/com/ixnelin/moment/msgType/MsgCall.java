/*
 * Builds the chat row for a call message by reusing the text-bubble layout. The constructor styles
 * the bubble and arrows by orientation, adds a voice icon span before or after the content, and
 * wires click and long-click to the static handlers. A click on a "friend" message opens
 * VoiceCallActivity with uid as "id". A long click shows a PopMenu whose only handled item is
 * Delete, which is sent to the context as MessageActions. Both handlers do nothing when readOnly
 * is TRUE, and a null readOnly counts as not read-only. Child views are fetched through
 * findCachedViewById, which fills viewCache on first lookup.
 */
package com.ixnelin.moment.msgType;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.widget.BaseLayout;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.VoiceCallActivity;
import com.ixnelin.moment.widget.EmojiTextView;
import com.ixnelin.moment.widget.chatPop.PopType;

import i.f.a.decor.MessageActions;
import app.util.ChatHelper;
import app.util2.span.CenteredImageSpan;
import app.chat.pop.PopItem;
import app.chat.pop.PopItemListener;
import app.chat.pop.PopMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.ContextCompat;

@SuppressLint("ViewConstructor")
public final class MsgCall extends BaseLayout {
    /**
     * Holds views already found by id. findCachedViewById fills it lazily, so an entry exists only
     * after its first successful lookup.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;
    public final String uid;

    // Default-argument constructor: bits of mask select the defaults for uid and readOnly.
    public MsgCall(Context context, MsgBean msgBean, String uid, Boolean readOnly, int mask,
            DefaultConstructorMarker marker) {
        // Mask bit 4 defaults uid and bit 8 defaults readOnly, both to null, while context and
        // msgBean always pass through. For example, mask 12 gives a call row with no uid and no
        // read-only gate.
        this(context, msgBean, (mask & 4) != 0 ? null : uid, (mask & 8) != 0 ? null : readOnly);
    }

    public static final void handleClick(Boolean readOnly, MsgCall self, Context context, View view) {
        // Comparing with areEqual against TRUE makes a null readOnly behave like false.
        if (Intrinsics.areEqual(readOnly, Boolean.TRUE)) {
            return;
        }
        if (Intrinsics.areEqual(self.msgBean.getType(), "friend")) {
            // This needs an Activity context, because the next line casts it for the transition.
            // Flags 805306368 are 0x30000000, which is FLAG_ACTIVITY_NEW_TASK plus
            // FLAG_ACTIVITY_SINGLE_TOP.
            context.startActivity(new Intent(context, VoiceCallActivity.class).putExtra("id", self.uid)
                    .putExtra("type", "friend").addFlags(805306368));
            ((Activity) context).overridePendingTransition(R.anim.act_enter_alpha, 0);
        }
    }

    public static final boolean handleLongClick(Boolean readOnly, Context context, MsgCall self, View view) {
        if (Intrinsics.areEqual(readOnly, Boolean.TRUE)) {
            // Returning true even when read-only consumes the long press, so no other long-click
            // handling runs.
            return true;
        }
        PopMenu menu = new PopMenu(context);
        menu.setList(ChatHelper.buildPopMenu(context, self.msgBean, false));
        menu.setListener(new PopItemListener() {
            @Override
            public void onItemSelected(PopItem pop) {
                PopType type = pop.getType();
                // The context must implement MessageActions, and every menu type other than Delete
                // is ignored.
                switch (type) {
                    case Delete:
                        ((MessageActions) context).onDelete(self.getMsgBean());
                        break;
                    default:
                        break;
                }
            }
        });
        // Under Kotlin's $default convention, mask 2 marks popAbove as defaulted, so show uses its
        // own default in place of the false passed here. The menu is anchored to this row and
        // follows the message orientation.
        PopMenu.show$default(menu, self, false, self.msgBean.getOrientation(), 2, null);
        return true;
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    public final String getUid() {
        return uid;
    }

    public MsgCall(Context context, MsgBean msgBean, String uid, Boolean readOnly) {
        super(context);
        this.msgBean = msgBean;
        this.uid = uid;
        int contentId = R.id.tvContent;
        ((EmojiTextView) findCachedViewById(contentId)).setTextIsSelectable(false);
        // Orientation 1 selects the right-hand bubble, white text and the right arrow, and any
        // other value, including 0, gets the left styling. Visibility 0 is VISIBLE and 8 is GONE.
        if (msgBean.getOrientation() == 1) {
            ((EmojiTextView) findCachedViewById(contentId)).setBackgroundResource(R.drawable.shape_r_8_bubble_right);
            ((EmojiTextView) findCachedViewById(contentId)).setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            ((ImageView) findCachedViewById(R.id.ivTextRight)).setVisibility(0);
            ((ImageView) findCachedViewById(R.id.ivTextLeft)).setVisibility(8);
        } else {
            ((EmojiTextView) findCachedViewById(contentId)).setBackgroundResource(R.drawable.shape_r_8_bubble_left);
            ((EmojiTextView) findCachedViewById(contentId)).setTextColor(ContextCompat.getColor(context, R.color.color_1e1e20));
            ((ImageView) findCachedViewById(R.id.ivTextLeft)).setVisibility(0);
            ((ImageView) findCachedViewById(R.id.ivTextRight)).setVisibility(8);
        }
        CenteredImageSpan iconSpan = new CenteredImageSpan(context,
                msgBean.getOrientation() == 1 ? R.mipmap.icon_chat_voice_to : R.mipmap.icon_chat_voice_from);
        // Two spaces pad each side so the icon span can replace one of them. Content "Hi" gives "
        // Hi  " of length 6, the span covers [5,6) or [0,1), and one space stays between icon and
        // text.
        SpannableStringBuilder builder = new SpannableStringBuilder("  " + msgBean.getContent() + "  ");
        // Sent messages show the icon after the text, received ones before it.
        if (msgBean.getOrientation() == 1) {
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not join
            // the icon span.
            builder.setSpan(iconSpan, builder.length() - 1, builder.length(), 33);
        } else {
            builder.setSpan(iconSpan, 0, 1, 33);
        }
        ((EmojiTextView) findCachedViewById(contentId)).setText(builder);
        MsgCall call = this;
        // The listeners go on the whole row and capture the readOnly and context passed to this
        // constructor.
        setOnClickListener(view -> handleClick(readOnly, call, context, view));
        setOnLongClickListener(view -> handleLongClick(readOnly, context, call, view));
    }

    // Looks up a child view once and keeps it by id.
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        // A null from findViewById is not cached, so a missing id is searched again on every call.
        if (view == null) {
            view = findViewById(id);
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
        // This layout must contain tvContent, ivTextLeft and ivTextRight, which the constructor
        // looks up; otherwise the calls there are made on null.
        return R.layout.msg_chat_text;
    }
}
