/*
 * Builds the chat row for a group notice. The constructor styles the notice bubble, arrow, title
 * icon and text colors by orientation, then fills tvNoticeContent with the message content. A
 * click opens GroupNoticeDetailsActivity with the whole MsgBean as the "data" extra. A long click
 * shows a PopMenu where only Delete is acted on, through the context as MessageActions. There is
 * no read-only flag, so both handlers act whenever they are triggered.
 */
package com.ixnelin.moment.msgType;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.widget.BaseLayout;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.group.GroupNoticeDetailsActivity;
import com.ixnelin.moment.widget.chatPop.PopType;

import i.f.a.decor.MessageActions;
import app.util.ChatHelper;
import app.chat.pop.PopItem;
import app.chat.pop.PopItemListener;
import app.chat.pop.PopMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import androidx.core.content.ContextCompat;

import org.jetbrains.anko.internals.AnkoInternals;

public final class MsgGroupNotice extends BaseLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    public MsgGroupNotice(Context context, MsgBean msgBean) {
        super(context);
        this.msgBean = msgBean;
        // Orientation 1 gets the right-hand bubble, white title and content text (-1 is
        // 0xFFFFFFFF) and white icons. Any other value gets the left bubble, dark text and blue
        // arrow. Visibility 0 is VISIBLE and 8 is GONE.
        if (msgBean.getOrientation() == 1) {
            ((LinearLayout) findCachedViewById(R.id.llNoticeContent)).setBackgroundResource(R.drawable.shape_r_8_bubble_right);
            ((ImageView) findCachedViewById(R.id.ivNoticeArrow)).setImageResource(R.mipmap.icon_chat_notice_arrow_white);
            ((TextView) findCachedViewById(R.id.tvNoticeContent)).setTextColor(-1);
            // The title icon is set as the title's left compound drawable, at its intrinsic size.
            int titleId = R.id.tvNoticeTitle;
            ((TextView) findCachedViewById(titleId))
                    .setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.icon_chat_group_notice_white),
                    null, null, null);
            ((TextView) findCachedViewById(titleId)).setTextColor(-1);
            ((ImageView) findCachedViewById(R.id.ivNoticeLeft)).setVisibility(8);
            ((ImageView) findCachedViewById(R.id.ivNoticeRight)).setVisibility(0);
        } else {
            int titleId = R.id.tvNoticeTitle;
            ((TextView) findCachedViewById(titleId)).setTextColor(ContextCompat.getColor(context, R.color.colorPrimeText));
            ((TextView) findCachedViewById(titleId))
                    .setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.icon_chat_group_notice), null,
                    null, null);
            ((TextView) findCachedViewById(R.id.tvNoticeContent)).setTextColor(Color.parseColor("#222222"));
            ((ImageView) findCachedViewById(R.id.ivNoticeArrow)).setImageResource(R.mipmap.icon_chat_notice_arrow_blue);
            ((LinearLayout) findCachedViewById(R.id.llNoticeContent)).setBackgroundResource(R.drawable.shape_r_8_bubble_left);
            ((ImageView) findCachedViewById(R.id.ivNoticeLeft)).setVisibility(0);
            ((ImageView) findCachedViewById(R.id.ivNoticeRight)).setVisibility(8);
        }
        ((TextView) findCachedViewById(R.id.tvNoticeContent)).setText(msgBean.getContent());
        // The listeners cover the whole row, not only the bubble.
        MsgGroupNotice notice = this;
        setOnClickListener(view -> handleClick(context, notice, view));
        setOnLongClickListener(view -> handleLongClick(context, notice, view));
    }

    public static final void handleClick(Context context, MsgGroupNotice self, View view) {
        // Anko's internalStartActivity builds the intent from the pair list, putting the MsgBean
        // under "data".
        AnkoInternals.internalStartActivity(context, GroupNoticeDetailsActivity.class,
                new Pair[]{TuplesKt.to("data", self.msgBean)});
    }

    public static final boolean handleLongClick(Context context, MsgGroupNotice self, View view) {
        PopMenu menu = new PopMenu(context);
        // The third argument is false here, whereas MsgPhoto and MsgVideo pass
        // adminBean.isAdmin().
        menu.setList(ChatHelper.buildPopMenu(context, self.msgBean, false));
        menu.setListener(new PopItemListener() {
            @Override
            public void onItemSelected(PopItem pop) {
                PopType type = pop.getType();
                // The context must implement MessageActions, and any menu type other than Delete
                // falls through with no action.
                switch (type) {
                    case Delete:
                        ((MessageActions) context).onDelete(self.getMsgBean());
                        break;
                    default:
                        break;
                }
            }
        });
        // Mask 2 marks popAbove as defaulted under Kotlin's $default convention. The menu anchors
        // to this row and follows the message orientation.
        PopMenu.show$default(menu, self, false, self.msgBean.getOrientation(), 2, null);
        return true;
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    // Looks up a child view once and keeps it by id.
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            // Null results are not stored, so a missing id costs a fresh findViewById each time.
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
        // This layout must contain llNoticeContent, ivNoticeArrow, tvNoticeTitle, tvNoticeContent,
        // ivNoticeLeft and ivNoticeRight, which the constructor looks up.
        return R.layout.msg_chat_group_notice;
    }
}
