/*
 * Receives actions on individual MsgBean messages (send results, edits, sharing, playback), plus a
 * clear action and navigation by string id.
 */
package i.f.a.decor;

import com.ixnelin.moment.entity.msg.MsgBean;

public interface MessageActions {
    void onSendResult(MsgBean message, int resultCode);
    void onResend(MsgBean message);
    void onClear();
    void onDelete(MsgBean message);
    void onCopy(MsgBean bean);
    void onForward(MsgBean bean);
    void onNavigate(String id);
    void onRecall(MsgBean message);
    void onPlay(MsgBean message);
}
