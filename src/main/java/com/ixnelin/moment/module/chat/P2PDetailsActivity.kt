/*
 * Detail page for a one-to-one chat with the friend whose id arrives as the "uid" intent extra.
 * initData reads toggle states from preferences and the local database, seeds a five-column grid
 * with the friend's cached profile plus an add-member tile, then fetches fresh friend info to
 * update that grid and the stored user row. Toggle clicks either call the server (do-not-disturb),
 * flip locally and broadcast over EventBus (pin to top), or edit a per-account preference list
 * (auto clean). Clearing history deletes local messages and notifies other screens, and a result
 * from the history search is passed back to the caller.
 */
package com.ixnelin.moment.module.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.FriendInfo
import app.event.PositionedEvent
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.OperatorGroupDialog2
import app.util.ChatHelper
import app.util2.PrefsUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.module.chat.group.SearchChatHistoryActivity
import com.ixnelin.moment.module.chat.newFriends.SelectFriendsActivity
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.ToggleLayoutView
import com.ixnelin.moment.widget.ViewMoreGroupView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 单聊资料页
 */
class P2PDetailsActivity : BaseAct() {

    /**
     * Friend id from the intent; also used to build the conversation key "friend<uid>" for the
     * database, preferences and history search.
     */
    private var uid: String? = null
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>

    /**
     * Backing list of the grid; initData always adds the add tile, so when a profile row exists it
     * sits at index 0 and the tile comes last.
     */
    private val mData: ArrayList<ExtUserBean> by lazy { ArrayList() }

    companion object {

        /**
         * Points at the live page between initData and onDestroy so other code can reach it
         * through getInstance; null otherwise.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: P2PDetailsActivity? = null

        fun getInstance(): P2PDetailsActivity? {
            return instance
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_p2p_details
    }

    override fun initData() {
        instance = this
        uid = intent.getStringExtra("uid")
        // The preference holds a comma-separated list such as ",friend42,friend7"; any read or
        // split error counts as not selected.
        val isSelected = try {
            val s = PrefsUtils.getString2(this, "devautoCleanArrays${App.uid}", "")
            s.split(",").contains("friend$uid")
        } catch (e: Exception) {
            false
        }
        findViewById<ToggleLayoutView>(R.id.autoCleanToggle)!!.isSelected = isSelected

        // Mute and pin states come from the stored chat relation, where 1 means on; with no
        // relation both toggles keep their layout default.
        DbDao.getOrCreate(applicationContext).getChatRelation("friend$uid")?.let { data ->
            findViewById<ToggleLayoutView>(R.id.disturbToggle)!!.isSelected = data.isDisturb == 1
            findViewById<ToggleLayoutView>(R.id.topToggle)!!.isSelected = data.isTop == 1
        }
        // The cached user row, if any, gives the first tile; its remark wins over the original
        // name when the remark is not empty.
        DbDao.getOrCreate(applicationContext).findUserTable(uid)?.let {
            mData.add(ExtUserBean().apply {
                avatar = it.avatar
                nickname = if (TextUtils.isEmpty(it.remark)) it.originalName else it.remark
                uid = it.uid
            })
        }

        mData.add(ExtUserBean().apply {
            nickname = ""
            isGroupMenu = true
            resource = R.mipmap.icon_group_add_user_3
            state = "add" //add 表示加号，其他表示用户头像
        })

        // Tiles are told apart by state: "add" shows the bundled icon with no name, anything else
        // loads the avatar through the CDN host rewrite, cropped to a circle with a default image
        // on error.
        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(this, R.layout.item_group_user, mData) {
            override fun convert(helper: SparseViewHolder?, item: ExtUserBean?) {
                if (item!!.state == "add") {
                    helper!!.getTextView(R.id.tvName).text = ""
                    helper.getImageView(R.id.ivAvatar).setImageResource(item.resource)
                } else {
                    helper!!.getTextView(R.id.tvName).text = item.nickname
                    Glide.with(this@P2PDetailsActivity)
                        .load(ChatHelper.replaceCdnHosts(item.avatar))
                        .apply(RequestOptions.bitmapTransform(CircleCrop())
                            .error(R.mipmap.icon_default_avatar))
                        .into(helper.getImageView(R.id.ivAvatar))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        // Fetches fresh friend info after the grid is bound, so the reply can update or fill
        // mData.
        loadData(1)
    }

    /**
     * Uses the lateinit adapter, so initData must have run before this.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.backImage)!!.setOnClickListener { onBackClicked(it) }
        adapter.setOnItemClickListener { v, position -> onItemClicked(v, position) }
        findViewById<ToggleLayoutView>(R.id.disturbToggle)!!.setOnClickListener { onDisturbClicked(it) }
        findViewById<ToggleLayoutView>(R.id.topToggle)!!.setOnClickListener { onTopClicked(it) }
        findViewById<ViewMoreGroupView>(R.id.clearHistoryView)!!.setOnClickListener { showMoreMenu(it) }
        findViewById<ViewMoreGroupView>(R.id.searchHistoryView)!!.setOnClickListener { openChatHistory(it) }
        findViewById<ToggleLayoutView>(R.id.autoCleanToggle)!!.setOnClickListener { toggleAutoClean(it) }
    }

    override fun initView() {
        initStatusBar(true)
        // Five tiles per row; one friend plus the add tile fills a single row with two tiles.
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = GridLayoutManager(this, 5)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0, used by openChatHistory, is handled: a RESULT_OK with data is
        // forwarded unchanged to this page's caller and the page closes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0 && data != null) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference so getInstance stops returning a destroyed page.
        instance = null
    }

    // 0：切换免打扰；1：获取好友信息
    fun loadData(flagType: Int) {
        // flagType 0 asks the server to switch do-not-disturb for this friend (type 1 in the
        // form); 1 loads friend info; other values do nothing.
        when (flagType) {
            0 -> {
                // Progress stays visible until either callback runs; both return the layout to its
                // content.
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                val body = FormBody.Builder()
                    .add("type", "1")
                    .add("id", uid!!)
                    .build()
                OkClientHelper.post(this, "disturb_chat", body, BaseResData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(result: Any?) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }

                        override fun onFailure(result: Any?) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                            val data = result as BaseResData
                            // Only code 200 flips the mute toggle and broadcasts FriendInfo 8 for
                            // this friend; any other code shows the server message and leaves the
                            // toggle as it was.
                            if (data.code == 200) {
                                findViewById<ToggleLayoutView>(R.id.disturbToggle)!!.isSelected =
                                    !findViewById<ToggleLayoutView>(R.id.disturbToggle)!!.isSelected
                                EventBus.getDefault().post(FriendInfo(8, uid!!))
                            } else {
                                showToast(data.msg)
                            }
                        }
                    })
            }
            1 -> {
                OkClientHelper.get(this, "get_friend_info/$uid", UserInfoData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(result: Any?) {
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showEmpty()
                        }

                        override fun onFailure(result: Any?) {
                            val data = result as UserInfoData
                            if (data.code == 200) {
                                // Size 1 means only the add tile exists, so the fetched user is
                                // inserted in front of it; otherwise the cached row stays and only
                                // its avatar is refreshed below.
                                if (mData.size == 1) {
                                    mData.add(0, data.data)
                                }
                                // A non-empty remark replaces the nickname shown in the tile.
                                if (!TextUtils.isEmpty(data.data.remark)) {
                                    data.data.nickname = data.data.remark
                                }
                                // Writes the fetched remark and avatar back to the local user
                                // table, so the next open starts from this data.
                                DbDao.getOrCreate(applicationContext).updateUser(
                                        data.data.uid,
                                        data.data.user_remark,
                                        avatar = data.data.avatar
                                )
                                if (mData.size > 1) {
                                    mData[0].avatar = data.data.avatar
                                }
                                adapter.notifyDataSetChanged()
                            }
                        }
                    })
            }
        }
    }

    /**
     * 清空聊天记录
     */
    private fun clearFriendChat(view: View) {
        // Removes every local message under the "friend<uid>" key before other screens are told
        // through PositionedEvent.
        DbDao.getOrCreate(applicationContext).deleteMessagesByKey("friend$uid")
        showToast("清除成功")
        EventBus.getDefault().post(PositionedEvent(1, uid, "friend"))
        // Builds a JSON array with one entry; for uid 42 it is [{"type":1,"id":42}], with the id
        // left unquoted.
        applicationContext.deleteMultiChats(
                "[{\"type\":1,\"id\":$uid}]"
        )
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onItemClicked(v: View, position: Int) {
        // The add tile opens friend selection and any other tile opens user details; both pass
        // this friend's uid.
        if ("add" == mData[position].state) {
            startActivity<SelectFriendsActivity>("uid" to uid)
        } else {
            startActivity<UserDetailsActivity>("uid" to uid)
        }
    }

    private fun onDisturbClicked(view: View) {
        loadData(0)
    }

    private fun onTopClicked(view: View) {
        // No request is sent from here; the pin change travels only as FriendInfo 9 on EventBus
        // after the toggle flips.
        if (uid != null) {
            findViewById<ToggleLayoutView>(R.id.topToggle)!!.isSelected =
                !findViewById<ToggleLayoutView>(R.id.topToggle)!!.isSelected
            EventBus.getDefault().post(FriendInfo(9, uid!!))
        }
    }

    private fun showMoreMenu(view: View) {
        val dialog = OperatorGroupDialog2(this)
        // The dialog's click listener runs clearFriendChat.
        dialog.setClickListener { clearFriendChat(it) }
        dialog.show()
    }

    private fun openChatHistory(view: View) {
        // Request code 0 is the one onActivityResult checks before forwarding the result.
        startActivityForResult<SearchChatHistoryActivity>(0, "id" to "friend$uid")
    }

    private fun toggleAutoClean(view: View) {
        // view is this same toggle, so after this line view.isSelected already holds the new state
        // used below.
        findViewById<ToggleLayoutView>(R.id.autoCleanToggle)!!.isSelected = !view.isSelected
        if (view.isSelected) {
            // Turning on appends ",friend<uid>" to the stored list; for example, an empty value
            // becomes ",friend42".
            PrefsUtils.putString(
                    this, "devautoCleanArrays${App.uid}",
                    PrefsUtils.getString2(this, "devautoCleanArrays${App.uid}", "") + ",friend${uid}"
            )
        } else {
            // Turning off drops every matching entry at once, while other friends' entries keep
            // their order.
            PrefsUtils.putString(
                    this, "devautoCleanArrays${App.uid}",
                    PrefsUtils.getString2(this, "devautoCleanArrays${App.uid}", "")
                        .split(",").filter { it != "friend${uid}" }.joinToString(",")
            )
        }
    }


}
