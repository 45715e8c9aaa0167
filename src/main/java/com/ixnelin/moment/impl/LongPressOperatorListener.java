/*
 * Callbacks for per-message actions, most taking the MsgBean acted on; addMoreSelected takes
 * nothing, toast takes only text, and clickMedia also takes a position.
 */
package com.ixnelin.moment.impl;

import com.ixnelin.moment.entity.msg.MsgBean;

public interface LongPressOperatorListener {
    void at(MsgBean msgBean);

    void quote(MsgBean msgBean);

    void addMoreSelected();

    void toast(String str);

    void forward(MsgBean msgBean);

    void collection(MsgBean msgBean);

    void withdraw(MsgBean msgBean);

    void delete(MsgBean msgBean);

    void groupDelete(MsgBean msgBean);

    void clickMedia(MsgBean msgBean, int position);

}
