/*
 * Builds an outgoing friend MsgBean from a type code, content and user id. It fills in status,
 * time, ids and content type, then lets the caller's function adjust the bean before returning it.
 */
package i.f.a.update.message;

import com.ixnelin.moment.entity.msg.MsgBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MessageFactory {
    public static final MsgBean createMessage(int type, String con, String uid, Function1<? super MsgBean, Unit> function) {
        Intrinsics.checkNotNullParameter(con, "con");
        Intrinsics.checkNotNullParameter(uid, "uid");
        Intrinsics.checkNotNullParameter(function, "function");

        MsgBean msgBean = new MsgBean();
        msgBean.setType("friend");

        // For types 1 to 4, the content is also stored through setLocalAudioPath.
        if (type == 1 || type == 2 || type == 3 || type == 4) {
            msgBean.setLocalAudioPath(con);
        }

        msgBean.setContent(con);

        // Seconds since the epoch, narrowed to int.
        msgBean.setTimestamp((int) (System.currentTimeMillis() / 1000));
        msgBean.setMsgStatus(1);

        msgBean.setOrientation(1);

        // Uid, a colon and the current milliseconds, so two calls for one uid within the same
        // millisecond give equal ids.
        msgBean.setMid(uid + ':' + System.currentTimeMillis());

        // Any type outside 1 to 5, including 0, maps to txt.
        String str = "txt";
        if (type == 1) {
            str = "img";
        } else if (type == 2) {
            str = "voice";
        } else if (type == 3) {
            str = "video";
        } else if (type == 4) {
            str = "file";
        } else if (type == 5) {
            str = "call";
        }
        msgBean.setContent_type(str);
        msgBean.setIsRead(true);
        msgBean.setSendId(Intrinsics.stringPlus("verify:", Long.valueOf(System.currentTimeMillis())));

        // Runs after every default has been set, so the function can override any of them.
        function.invoke(msgBean);

        return msgBean;
    }
}
