package com.ixnelin.moment.event

/**
 * The first four fields stay mutable, while remark and verify default to null.
 */
class UpFileMessageEvent(var type: String, var contentType: String, var path: String, var mid: String, val uid: String, val remark: String? = null, val verify: String? = null)
/*
* type
* contentType 消息类型
* path 文件路径
* mid 消息id
* uid
* remark
* verify  好友验证消息
* */
