/*
 * Shows every member of one chat group, with the owner and administrators listed first under
 * sticky headers, and lets owners and administrators manage members. initView builds the adapter
 * over data and calls loadMembers, whose callback tags members by identity (1 owner, 2
 * administrator, 0 member), fills data, snapshots it into originalData and derives role and
 * isManager. Search filters originalData into data, and clearing the query copies originalData
 * back, so setAdmin, deleteAdmin and kickMember edit both lists to keep them in step.
 * Long-pressing a row, when role allows, checks the member's mute state and opens an operator
 * dialog whose choices call the group helpers, and an EventBus subscriber updates a row's
 * add-friend flag.
 */
package com.ixnelin.moment.module.chat.group

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.group.AllGroupUserData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.chat.cancelSuperAdmin
import com.ixnelin.moment.module.chat.queryForbiddenState
import com.ixnelin.moment.module.chat.removeGroupMembers
import com.ixnelin.moment.module.chat.setSuperAdmin
import com.ixnelin.moment.module.chat.setUserForbidden
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StickyHeaderDecoration
import app.ui.dialog.DeleteFriendsDialog
import app.ui.dialog.GroupMoreMenuDialog
import app.ui.dialog.OperatorGroupDialog
import com.ixnelin.moment.event.CrudGroupEvent
import app.event.NamedSwitchEvent
import app.util.ChatHelper
import app.net.ResultCallback
import app.util2.TimeUtils
import app.util2.Utils
import org.greenrobot.eventbus.ThreadMode

class GroupAllUserActivity : BaseAct() {

    /**
     * Assigned in initView; bindListeners and the load callback use it, so they must not run
     * before initView.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>

    /**
     * The list the adapter renders, in the order owner rows, administrator rows, then ordinary
     * members; during a search it holds only the matches.
     */
    private val data:ArrayList<ExtUserBean> by lazy {
        arrayListOf()
    }

    /**
     * 是否允许添加好友
     */
    var isAllowAdd: Boolean = true
    /**
     * Read from the "gid" extra; the calls that use it with !! throw if the extra was absent.
     */
    var groupId: String? = null
    /**
     * Stays 0 when the current user is neither owner nor administrator, which disables the
     * long-press menu.
     */
    private var role: Int = 0//1群主 2管理员
    /**
     * True when App.uid is in the owner or administrator list; it decides whether ivAddMenu stays
     * visible and is passed to UserDetailsActivity.
     */
    private var isManager: Boolean = false

    /**
     * 超管id列表
     */
    private val adminUids: ArrayList<String> = arrayListOf()

    /**
     * The full unfiltered member list, holding the same objects as data, so identity changes made
     * through one list show in the other.
     */
    private val originalData: ArrayList<ExtUserBean> by lazy {
        arrayListOf()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {
        // Paired with the unregister in onDestroy; onUpdateAddStatus only receives events while
        // registered.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        // Defaults to true when the caller passes no "isAllowAdd" extra, and is forwarded
        // unchanged to UserDetailsActivity.
        isAllowAdd = intent.getBooleanExtra("isAllowAdd",true)
        groupId = intent.getStringExtra("gid")

        adapter = object : BaseHeaderQuickAdapter<ExtUserBean>(
            this, R.layout.item_contact, data
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(
                helper: SparseViewHolder?, item: ExtUserBean?
            ) {
                // The avatar URL goes through ChatHelper.replaceCdnHosts first; the default avatar
                // is used both while loading and when loading fails.
                com.bumptech.glide.Glide.with(this@GroupAllUserActivity).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(item!!.avatar))
                    .apply(
                        com.bumptech.glide.request.RequestOptions().centerCrop().error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    )
                    .into(helper!!.getImageView(R.id.ivAvatar))
                helper.itemView.setBackgroundColor(Color.WHITE)
                // Picks the first non-empty of name, remarks, user_remark and nickname;
                // TextUtils.isEmpty treats null and "" alike, so nickname is shown even if it is
                // empty.
                helper.getTextView(R.id.tvName).text = if (!TextUtils.isEmpty(item.name)) {
                    item.name
                } else if (!TextUtils.isEmpty(item.remarks)) {
                    item.remarks
                } else if (!TextUtils.isEmpty(item.user_remark)) {
                    item.user_remark
                } else {
                    item.nickname
                }
                // The selector is selected for any state other than "online", so an unknown state
                // renders as offline.
                helper.getView(R.id.viewOnline).isSelected =
                    item.state != "online"//选择器 0:在线 1:离线
                helper.getView(R.id.viewOnline).visibility = View.VISIBLE
                helper.getView(R.id.viewOnline).isSelected =
                    item.state != "online"//选择器 0:在线 1:离线
                helper.getView(R.id.viewOnline).visibility = View.VISIBLE
                helper.getTextView(R.id.tvOriginalName).visibility =
                    View.VISIBLE
                // logout_timestamp is compared against seconds, not milliseconds: with now at
                // 1000000 s and a logout at 999400, formatOnlineStatus receives 600.
                helper.getTextView(R.id.tvOriginalName).text = if (item.state == "online") {
                    "在线"
                } else {
                    TimeUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - item.logout_timestamp)
                }
                // Identity 1 shows the owner label and 2 the administrator label; any other value
                // hides the badge below.
                helper.getTextView(R.id.tvIdentity).text =
                    if (item.identity == 1) {
                        "群主"
                    } else if (item.identity == 2) {
                        "管理员"
                    } else ""
                helper.getTextView(R.id.tvIdentity).visibility =
                    if (item.identity == 1 || item.identity == 2) {
                        View.VISIBLE
                    } else View.GONE
                // The background is set on every bind, so a recycled row never keeps the owner
                // drawable from an earlier item.
                helper.getTextView(R.id.tvIdentity)
                    .setBackgroundResource(if (item.identity == 1) R.drawable.shape_r_2_group_owner else R.drawable.shape_r_2_group_manager)
                helper.getView(R.id.ivAllowAdd).visibility = if (item.isIs_allow) View.VISIBLE else View.GONE
                helper.getTextView(R.id.tvIsSelf).visibility =
                    if (item.uid == App.uid) View.VISIBLE else View.GONE

                // The tag is cast to Int and used as this row's index into data for looking at its
                // neighbours.
                val tag = helper.itemView.tag as Int
                try {
                    // The top line marks the start of the list and the step from staff to members:
                    // with data = [owner, admin, m1], row 2 sees data[1].identity = 2 and its own
                    // 0, so its line shows.
                    if (tag == 0) {
                        //说明是第一个
                        helper.getView(R.id.viewTopLine).visibility = View.VISIBLE
                    } else if (data[tag-1].identity != 0 && item.identity == 0) {
                        //群主到群成员的分界线
                        helper.getView(R.id.viewTopLine).visibility = View.VISIBLE
                    } else {
                        helper.getView(R.id.viewTopLine).visibility = View.GONE
                    }
                }catch (e:Exception){

                }

                try {
                    // The bottom divider shows on the last staff row before a member; for the
                    // final row data[tag+1] throws and the catch hides the divider.
                    if (data[tag+1].identity == 0 && item.identity != 0) {
                        helper.getView(R.id.viewSbDividing).visibility = View.VISIBLE
                    } else {
                        helper.getView(R.id.viewSbDividing).visibility = View.GONE
                    }
                }catch (e:Exception){
                    helper.getView(R.id.viewSbDividing).visibility = View.GONE
                }
                // Owners may act on anyone but the owner, administrators only on identity 0; an
                // administrator pressing another administrator gets nothing. Returning true
                // consumes the press either way.
                helper.itemView.setOnLongClickListener {
                    if (role != 0){
                        if (item.identity != 1) {
                            if ((role == 2 && item.identity == 0) || role == 1) {
                                showOperatorDialog(item)
                            }
                        }
                    }
                    true
                }
            }
        }

        findViewById<RecyclerView>(R.id.rvMembers)!!.layoutManager = LinearLayoutManager(this)
        // Rows with identity 1 or 2 share the "群管理员" header and all others the group-member
        // string; a position outside data returns null through the catch.
        val decoration = object : StickyHeaderDecoration(this) {
            override fun getHeaderText(pos: Int): String? {
                return try {
                    if (data[pos].identity == 1 || data[pos].identity == 2) {
                        "群管理员"
                    }else{
                        getString(R.string.string_group_member)
                    }
                } catch (e: Exception) {
                    null
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvMembers)!!.adapter = adapter
        decoration.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_f3f3f5))
        decoration.setTextOffset(Utils.dpToPx(this@GroupAllUserActivity, 12f).toInt())
        findViewById<RecyclerView>(R.id.rvMembers)!!.addItemDecoration(decoration)

        // The page argument is not used in the request path, which only carries groupId.
        loadMembers(0)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun loadMembers(page:Int){
        // The response is parsed into AllGroupUserData; onSuccess only switches the layout to its
        // error state when no network is available.
        OkClientHelper.request(this@GroupAllUserActivity,
            "lists_member_group/${this@GroupAllUserActivity.groupId}",
            AllGroupUserData::class.java,
            object : ResultCallback {
                override fun onSuccess(response: Any?) {
                    if (!Utils.isNetworkAvailable(this@GroupAllUserActivity)) {
                        findViewById<MultipleLayout>(R.id.transLayout)!!.showError()
                    }
                }

                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun onFailure(response: Any?) {
                    findViewById<MultipleLayout>(R.id.transLayout)!!.showContent()
                    // The member list is read here: the response is cast to AllGroupUserData and
                    // its data, when non-null, is merged into the lists.
                    val tmp = response as AllGroupUserData
                    tmp.data?.let { result ->
                        try {
                            // Owner entries get identity 1 and administrator entries identity 2
                            // before being added, which is what the adapter, the headers and the
                            // long-press rules read.
                            result.manager?.let { manager ->
                                adminUids.addAll(manager.map { it.uid })
                                manager.forEach {
                                    it.identity = 1
                                }
                                data.addAll(manager)

                                val uids = manager.map { it.uid }
                                isManager = uids.contains(App.uid)
                            }
                            // isManager is only rechecked here when the owner list did not already
                            // match App.uid.
                            result.supervise?.let { supervise ->
                                adminUids.addAll(supervise.map { it.uid })
                                supervise.forEach {
                                    it.identity = 2
                                }
                                data.addAll(supervise)
                                if (!isManager) {
                                    val superviseUids = supervise.map { it.uid }
                                    isManager = superviseUids.contains(App.uid)
                                }
                            }
                            // Hides the add menu that initToolbar made visible unless the current
                            // user is owner or administrator.
                            findViewById<ImageView>(R.id.ivAddMenu)!!.visibility = if (this@GroupAllUserActivity.isManager) {
                                View.VISIBLE
                            }else View.GONE
                            // result.total comes straight from the server, so it can differ from
                            // the number of rows shown.
                            findViewById<TextView>(R.id.tvMemberCount)!!.text = "群组成员(${result.total})"
                            result.lists?.let {
                                //判断有没有群主
                                val managersId = result.manager?.map { it.uid }
                                // role is 1 when App.uid is an owner, otherwise 2 when it is among
                                // owners plus administrators; the administrator check only happens
                                // when the supervise list is non-empty.
                                if (managersId?.contains(App.uid) == true) {
                                    role = 1
                                }
                                var adminIdList = managersId
                                val superviseId = result.supervise
                                if (superviseId?.isNotEmpty() == true) {
                                    adminIdList = managersId?.plus(superviseId.map { it.uid })
                                    if (role == 0) {
                                        if (adminIdList?.contains(App.uid) == true) {
                                            role = 2
                                        }
                                    }
                                }
                                // Staff already added above are dropped from lists so no one
                                // appears twice: manager [A], supervise [B], lists [A, B, C] gives
                                // data [A, B, C] with identities 1, 2, 0.
                                if (adminIdList.isNullOrEmpty()) {
                                    data.addAll(it)
                                } else {
                                    //把群主和管理员过滤掉 再添加进来
                                    data.addAll(it.filterNot { item ->
                                        adminIdList?.contains(item.uid) == true
                                    })
                                }
                            }
                        } catch (e: Exception) {
                        }

                        // Runs even when parsing above threw, so originalData snapshots whatever
                        // rows were added before the exception.
                        originalData.addAll(data)
                        adapter.notifyDataSetChanged()
                    }
                }

            })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdmin(item:ExtUserBean){
        // On code 200 the member is moved rather than left in place, so the staff block stays
        // contiguous and the divider logic keeps working.
        setSuperAdmin(item.uid,groupId!!){ code, msg ->
            if (code == 200) {
                //添加成功
                showToast("成功设置管理员")
                data.remove(item)
                //插入到第一个普通成员前面
                val firstMember = data.firstOrNull {
                    it.identity == 0
                }
                if (firstMember != null) {
                    val index = data.indexOf(firstMember)
                    item.identity = 2
                    data.add(index,item)
                }else{
                    data.add(item)
                    item.identity = 2
                }
                // adminUids decides the "isAdmin" extra sent to UserDetailsActivity, so it must
                // track promotions.
                adminUids.add(item.uid)
                originalData.remove(item)
                // The same insertion is repeated on originalData so clearing a search restores the
                // new order.
                val firstOriginal = originalData.indexOfFirst { it.identity == 0 }
                if (firstOriginal >= 0) originalData.add(firstOriginal, item) else originalData.add(item)
                adapter.notifyDataSetChanged()
            }else{
                showToast(msg)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun deleteAdmin(item:ExtUserBean){
        // On success the demoted member is moved to the end of both lists with identity 0 and
        // dropped from adminUids; any other code only shows the message.
        cancelSuperAdmin(item.uid,groupId!!){ code, msg ->
            if (code == 200) {
                showToast("取消管理员成功")
                // Removing then appending puts the member last, so [owner, admin, m1] becomes
                // [owner, m1, admin] with admin now identity 0.
                data.remove(item)
                data.add(item)
                item.identity = 0
                adminUids.remove(item.uid)
                originalData.remove(item)
                originalData.add(item)
                adapter.notifyDataSetChanged()
            }else{
                showToast(msg)
            }
        }
    }

    /**
     * 搜索
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun searchMembers(query: String) {
        // Matches case-insensitively as a substring of nickname, remarks or user_remark; null
        // fields count as no match.
        val filteredData = originalData.filter {
            try {
                it.nickname?.contains(query, ignoreCase = true) == true ||
                        it.remarks?.contains(query, ignoreCase = true) == true ||
                        it.user_remark?.contains(query, ignoreCase = true) == true
            } catch (e: Exception) {
                false
            }
        }
        data.clear()
        data.addAll(filteredData)
        adapter.notifyDataSetChanged()
        // The query is HTML-encoded before being formatted into the message, so characters such as
        // < in the query are shown as text rather than parsed as markup.
        if (data.isEmpty()) {
            findViewById<TextView>(R.id.tvEmptySearch)!!.apply {
                visibility = View.VISIBLE
                // From API 24 the two-argument Html.fromHtml is used with flags 0, which is the
                // legacy mode; older versions use the one-argument form.
                text = if (isAtLeastN()) {
                    Html.fromHtml(
                        String.format(
                            resources.getString(R.string.string_search_empty_user),
                            TextUtils.htmlEncode(query)
                        ), 0
                    )
                } else {
                    Html.fromHtml(
                        String.format(
                            resources.getString(R.string.string_search_empty_user),
                            TextUtils.htmlEncode(query)
                        )
                    )
                }
            }
        } else {
            findViewById<TextView>(R.id.tvEmptySearch)!!.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_group_all_user

    @SuppressLint("NotifyDataSetChanged")
    override fun bindListeners() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener {
            finish()
        }

        // position indexes the current data, so during a search it refers to the filtered list,
        // not originalData.
        adapter.setOnItemClickListener { view, position ->
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                this,
                UserDetailsActivity::class.java,
                arrayOf(
                    "uid" to data[position].uid,
                    "isManager" to isManager,
                    "isAdmin" to adminUids.contains(data[position].uid),
                    "isAllowAdd" to isAllowAdd,
                    "gid" to groupId
                )
            )
        }

        // Retry calls loadMembers(0) again, which appends to data, originalData and adminUids
        // without clearing them first.
        findViewById<MultipleLayout>(R.id.transLayout)!!.findViewById<View>(R.id.tvRetry)!!
            .setOnClickListener {
                loadMembers(0)
            }

        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search only runs when Utils.isInputValid(..., 0) returns false; returning
                // true consumes the action, while false lets the editor handle it normally.
                if (!Utils.isInputValid(findViewById(R.id.etContent)!!, 0)) {
                    searchMembers(
                        findViewById<EditText>(R.id.etContent)!!.text.toString().trim()
                            .toString()
                    )
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object : SimpleTextWatcher() {

            @SuppressLint("NotifyDataSetChanged")
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.ivClear)!!.visibility =
                        if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    // Emptying the field restores the full list from originalData and hides the
                    // no-result message, whether the user deleted the text or ivClear cleared it.
                    if (s.isEmpty()) {
                        data.clear()
                        data.addAll(originalData)
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tvEmptySearch)!!.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            }

        })

        // setText("") already triggers afterTextChanged, which restores the list; the restore here
        // repeats the same steps.
        findViewById<ImageView>(R.id.ivClear)!!.setOnClickListener {
            findViewById<EditText>(R.id.etContent)!!.setText("")
            data.clear()
            data.addAll(originalData)
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tvEmptySearch)!!.visibility = View.GONE
        }

        // The menu is only reachable while ivAddMenu is visible, which loadMembers limits to
        // owners and administrators.
        findViewById<ImageView>(R.id.ivAddMenu)!!.setOnClickListener {
            val dialog = GroupMoreMenuDialog(this@GroupAllUserActivity)
            dialog.setClickListener {
                when (it.id) {
                    R.id.tvInvite -> {
                        // tvInvite opens GroupOperateMemberActivity with type 0 and tvPutUser with
                        // type 1, both passing the group id and the current role.
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this,GroupOperateMemberActivity::class.java,
                            arrayOf(
                                "type" to 0,
                                "gid" to groupId,
                                "role" to role
                            ))
                    }
                    R.id.tvPutUser -> {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this,GroupOperateMemberActivity::class.java,
                            arrayOf(
                                "type" to 1,
                                "gid" to groupId,
                                "role" to role
                            ))
                    }
                }
            }
            dialog.show()
        }
    }

    /**
     * Makes ivAddMenu visible unconditionally; the load callback later hides it for non-managers.
     */
    override fun initToolbar() {
        initStatusBar(true)
        findViewById<RelativeLayout>(R.id.layoutTitle)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivAddMenu)!!.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the subscriber registered in initView so events stop reaching a finished
        // activity.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Rebinding recomputes each row's time since logout from the current clock, so returning
        // to the screen refreshes those labels.
        if (data.isNotEmpty()) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 管理员禁言群成员
     */
    private fun forbidMember(uid:String,time:Int) {
        // The message returned by setUserForbidden is shown whatever the outcome; the list is not
        // changed.
        setUserForbidden(groupId!!,uid,time) { msg, code ->
           showToast(msg)
        }
    }

    /**
     * 管理员设置某个群成员的状态
     */
    private fun showOperatorDialog(item: ExtUserBean){
        //先判断该用户是否被禁言了
        findViewById<MultipleLayout>(R.id.transLayout)!!.showLoading()
        // The loading state covers the mute-state query, and the callback switches back to content
        // before building the dialog.
        queryForbiddenState(groupId,item.uid){ isSlogan ->
            findViewById<MultipleLayout>(R.id.transLayout)!!.showContent()
            val dialog = OperatorGroupDialog(this@GroupAllUserActivity)
            dialog.setMessage(0, 0, 0, "txt", false)
            // Which options appear is decided by the dialog from the current role, the target's
            // identity and whether the target is muted.
            dialog.setOptions(true,role,false,item.identity,isSlogan)
            dialog.setClickListener {
                when (it.id) {
                    R.id.tvSetAdmin->setAdmin(item)//设置为管理员
                    R.id.tvDeleteAdmin->deleteAdmin(item)//删除管理员
                    R.id.tvPutUser->confirmKick(item)//踢出群聊
                    // Integer.MAX_VALUE is passed as the duration for muting, and 0 for lifting
                    // the mute.
                    R.id.tvForbidden->forbidMember(item.uid,Integer.MAX_VALUE)//禁言
                    R.id.tvCancelForbidden->forbidMember(item.uid,0)//取消禁言
                }
            }
            dialog.show()
        }
    }


    /**
     * 踢某个群成员
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun kickMember(item: ExtUserBean,view: View){
        // The uid is sent as a one-element JSON array string, e.g. ["42"].
        removeGroupMembers(
            groupId!!,
            "[\"${item.uid}\"]"
        ){code,msg ->
            if (code == 200) {
                data.remove(item)
                originalData.remove(item)
                adapter.notifyDataSetChanged()
                // On success the member leaves both lists, and CrudGroupEvent is posted to other
                // subscribers so they can react to the change in membership; the server message is
                // shown in every case.
                org.greenrobot.eventbus.EventBus.getDefault().post(CrudGroupEvent())
            }
            showToast(msg)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun confirmKick(item: ExtUserBean){
        val dialog = DeleteFriendsDialog(this@GroupAllUserActivity)
        dialog.setTexts(
            "是否将用户踢出群聊", getString(
                R.string.string_confirm
            )
        )
        // The member is only removed after the confirm button in this dialog is pressed.
        dialog.setClickListener {
            kickMember(item,it)
        }
        dialog.show()
    }


    /**
     * Delivered on the main thread, since it touches the adapter.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateAddStatus(event:NamedSwitchEvent){
        data.firstOrNull { it.uid == event.name }?.let {
            it.isIs_allow = event.isEnabled
            // Only the matching row is rebound; a user not present in the current data, for
            // example hidden by a search, is not updated.
            adapter.notifyItemChanged(data.indexOf(it))
        }
    }

}
