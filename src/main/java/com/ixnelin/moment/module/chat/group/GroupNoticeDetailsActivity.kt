/*
 * Shows one group notice passed as the "data" parcelable extra, with the author's avatar,
 * nickname, content and time, and then fetches the group's details to label the author's role.
 * groupId comes from the notice's to field in initData, so loadGroupDetail must run after it. If
 * the notice is missing, or binding throws before groupId is set, groupId stays null and the
 * request path contains "null". The detail callback compares the owner uid and the supervise_uid
 * list against both the notice's from and uid fields to pick the title text and badge background.
 */
package com.ixnelin.moment.module.chat.group

import android.widget.ImageView
import android.widget.TextView
import app.net.ResultCallback
import app.util.ChatHelper
import app.util2.TimeUtils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseEmptyActivity
import com.ixnelin.moment.entity.group.GroupInfoData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.CustomRoundImageView

/*
 * 群公告详情
 */
class GroupNoticeDetailsActivity : BaseEmptyActivity() {

    private var notice: MsgBean? = null
    private var groupId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_group_notice_details
    }

    override fun initData() {
        notice = intent.getParcelableExtra("data")
        notice?.let {
            try {
                com.bumptech.glide.Glide.with(this@GroupNoticeDetailsActivity).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(it.avatar))
                    .into(findViewById<CustomRoundImageView>(R.id.imageViewAvatar)!!)
                findViewById<TextView>(R.id.textViewNick)!!.text = it.nickname
                findViewById<TextView>(R.id.textViewContent)!!.text = it.content
                // A timestamp of 0 counts as missing; for timestamp 0 and time T, T is what gets
                // formatted.
                val time = if (it.timestamp == 0) it.time else it.timestamp
                findViewById<TextView>(R.id.textViewTime)!!.text = TimeUtils.formatTime(time)
                // groupId is assigned last, so an exception in any earlier binding step leaves it
                // null.
                groupId = it.to
            } catch (e: Exception) {
            }
        }
        // Runs even when no notice was passed.
        loadGroupDetail(0)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        initStatusBar(true)
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }

    /*
     * 获取群信息
     */
    private fun loadGroupDetail(page: Int) {
        OkClientHelper.get(this@GroupNoticeDetailsActivity, "detail_group/$groupId", GroupInfoData::class.java, object : ResultCallback {

            override fun onSuccess(model: Any?) {}

            override fun onFailure(model: Any?) {
                model as GroupInfoData
                model.data?.let {
                    it.group?.let { group ->
                        if (group.owner_uid == notice?.from || group.owner_uid == notice?.uid) {
                            findViewById<TextView>(R.id.tvTitle)!!.text = "群主"
                            findViewById<TextView>(R.id.tvTitle)!!.setBackgroundResource(R.drawable.shape_r_4_round_ecc149)
                        } else if (it.supervise_uid != null && it.supervise_uid.isNotEmpty() && (it.supervise_uid.contains(notice?.from) || it.supervise_uid.contains(notice?.uid))) {
                            findViewById<TextView>(R.id.tvTitle)!!.text = "管理员"
                            findViewById<TextView>(R.id.tvTitle)!!.setBackgroundResource(R.drawable.shape_r_4_round_6cd9a3)
                        } else {
                            // Every other author, including one whose from and uid are both null,
                            // gets the ordinary badge.
                            findViewById<TextView>(R.id.tvTitle)!!.setBackgroundResource(R.drawable.shape_r_4_round_74b3ff)
                            findViewById<TextView>(R.id.tvTitle)!!.text = "普通"
                        }
                    }
                }
            }
        })
    }
}
