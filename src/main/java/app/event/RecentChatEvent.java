/*
 * Wraps one RecentChatBean, rejected at construction if null, and exposes that same reference
 * through getChat.
 */
package app.event;

import com.ixnelin.moment.entity.msg.RecentChatBean;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class RecentChatEvent {
    public final RecentChatBean chat;

    public RecentChatEvent(RecentChatBean bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        this.chat = bean;
    }

    public final RecentChatBean getChat() {
        return this.chat;
    }
}
