/*
 * Holds an id, a relation key, a MsgBean and an int type.
 */
package com.ixnelin.moment.db;

import com.ixnelin.moment.entity.msg.MsgBean;

public class AllMsgTable {

    private Long id;
    String relationKey;
    private MsgBean bean;
    private int type;
}
