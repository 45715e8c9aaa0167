/*
 * Fills a locally created MsgBean: orientation and msgStatus become 0, from becomes the
 * constructor's id, and if the database holds a user row for that id, avatar and nickname (remark,
 * else name) are copied from it.
 */
package com.ixnelin.moment.server

import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean

/**
 * 本地消息填充：方向、发送状态、发送者，以及发送者的头像和昵称
 */
internal class LocalMsgFiller(private val from: String) : (MsgBean) -> Unit {
    override fun invoke(msg: MsgBean) {
        fillLocalMsg(msg)
    }

    fun fillLocalMsg(msg: MsgBean) {
        msg.orientation = 0
        msg.msgStatus = 0
        msg.from = from
        val dbDao = DbDao.getOrCreate(SocketThread.getAppContext()!!)
        val findUserTable = dbDao.findUserTable(from)
        if (findUserTable != null) {
            msg.avatar = findUserTable.avatar
            msg.nickname = findUserTable.remark ?: findUserTable.name
        }
    }
}
