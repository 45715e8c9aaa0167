/*
 * Shows a plain notice row: the constructor writes the message content into tvNotify of the
 * msg_chat_notify layout and sets no click or long-click handlers, so the row is display-only.
 */
package com.ixnelin.moment.msgType;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.widget.BaseLayout;


import java.util.LinkedHashMap;
import java.util.Map;

public final class MsgNotify extends BaseLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;

    public MsgNotify(Context context, MsgBean msgBean) {
        super(context);
        this.msgBean = msgBean;
        ((TextView) findCachedViewById(R.id.tvNotify)).setText(msgBean.getContent());
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    // Looks up a child view once and keeps it by id.
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            // Null results are not cached, and only views that are found enter viewCache.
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
        return R.layout.msg_chat_notify;
    }
}
