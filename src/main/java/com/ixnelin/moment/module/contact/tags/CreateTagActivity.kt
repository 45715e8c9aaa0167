/*
 * Lets the user pick friends from their friend list and returns the picked uids to the caller.
 * initData reads the "uids" and "type" extras, binds the friend adapter and loads the friend list
 * into both the shown list and the full copy originalRes. Search, the letter side bar and the
 * group panel all work on those two lists. They hold the same bean objects, so a check made on a
 * filtered row stays when the list is restored and is read back from originalRes on confirm. The
 * group panel builds its adapter on first open and loads groups once. Confirming selected groups
 * asks the server for their members and checks the matching friends.
 */
package com.ixnelin.moment.module.contact.tags

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import i.f.a.decor.SimpleTextWatcher
import i.f.a.decor.StickyHeaderDecoration
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.net.DataConverter
import app.net.ResultCallback
import app.util.ChatHelper
import app.util2.TimeUtils
import com.ixnelin.moment.utils.TopSmoothScroller
import app.util2.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.GroupDetailsBean
import com.ixnelin.moment.entity.FriendArraysData
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.entity.user.FriendsRequestData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.SideBar
import com.ixnelin.moment.widget.StatusTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CreateTagActivity : BaseAct() {
    
    /**
     * Shows the rows in list. It is lateinit and assigned in initData, so the search, clear and
     * load callbacks that notify it must run after initData.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<BaseUserBean>
    
    /**
     * Rows currently shown, either the whole friend list or a search result. It holds the same
     * bean objects as originalRes, so toggling isChecked here also updates the full copy.
     */
    private val list : ArrayList<BaseUserBean> by lazy { arrayListOf() }
    /**
     * Full friend list, never filtered. Filtering, restoring and counting checks all read from
     * here, so checked friends hidden by a search still count.
     */
    private val originalRes : ArrayList<BaseUserBean> by lazy { arrayListOf() } // 原始数据副本

    override fun getLayoutId(): Int {
        return R.layout.activity_create_tag
    }

    override fun initData() {
        // The "uids" extra is a comma-separated string, e.g. "7,9" becomes ["7","9"]. Without the
        // extra this stays null, so nothing is preselected or greyed out.
        val uidsStr = intent.getStringExtra("uids")
        selectedUids = uidsStr?.split(",")
        mode = intent.getStringExtra("type")
        adapter = object : BaseHeaderQuickAdapter<BaseUserBean>(this@CreateTagActivity, R.layout.item_contact, list) {
            @SuppressLint("SetTextI18n")
            override fun convert(
                holder: SparseViewHolder?,
                bean: BaseUserBean?
            ) {
                // convert rebinds recycled views, so every visual state below is set on both
                // branches. A row left at alpha 0.5 from an earlier bean would otherwise stay dim.
                holder!!.getView(R.id.checkbox).visibility= View.VISIBLE
                holder.getView(R.id.checkbox).isSelected = bean?.isChecked ?: false
                holder.getView(R.id.tvOriginalName).visibility = View.VISIBLE
                Glide.with(this@CreateTagActivity).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar))
                    .apply(
                        RequestOptions().centerCrop()
                            .error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    )
                    .into(holder.getImageView(R.id.ivAvatar))
                // 在线用户显示“在线”，离线用户展示离线时间
                if (bean.state == "online") {
                    holder.getTextView(R.id.tvOriginalName).text =
                        "在线"
                } else {
                    holder.getTextView(R.id.tvOriginalName).text =
                        TimeUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - bean.logout_timestamp)
                }
                holder.getView(R.id.viewOnline).visibility = if (bean.state == "online") View.VISIBLE else View.GONE
                holder.getTextView(R.id.tvName).text =
                    if (TextUtils.isEmpty(bean.remark)) bean.nickname else bean.remark
                // 添加模式下，置灰已存在的好友
                holder.itemView.isEnabled = !(mode == "add" && selectedUids?.contains(bean.uid) == true)
                if (holder.itemView.isEnabled.not()) {
                    holder.getView(R.id.checkbox).alpha = 0.5f
                    holder.getView(R.id.cardLayout).alpha = 0.5f
                    holder.getView(R.id.tvName).alpha = 0.5f
                } else {
                    holder.getView(R.id.checkbox).alpha = 1f
                    holder.getView(R.id.cardLayout).alpha = 1f
                    holder.getView(R.id.tvName).alpha = 1f
                }
                // Toggles the bean's check and rebuilds the send button label. The button counts
                // as selected exactly when the label differs from the plain confirm text, i.e.
                // when at least one friend is checked. With 2 checked, the label is confirm text
                // plus "(2)".
                holder.itemView.setOnClickListener {
                    bean.isChecked = !bean.isChecked
                    holder.getView(R.id.checkbox).isSelected = bean.isChecked
                    findViewById<StatusTextView>(R.id.sendButton)!!.text = getString(R.string.string_confirm) + getCheckedUserLabel()
                    findViewById<StatusTextView>(R.id.sendButton)!!.isSelected = findViewById<StatusTextView>(R.id.sendButton)!!.text != getString(R.string.string_confirm)
                }
            }
        }
        val headersDecoration = object : StickyHeaderDecoration(this) {
            // Returns the letter of the row at this position. An index outside list yields null
            // through the catch.
            override fun getHeaderText(position: Int): String? {
                return try {
                    list[position].letter
                } catch (e: Exception) {
                    null
                }
            }
        }
        headersDecoration.setBackgroundColor(ContextCompat.getColor(this, R.color.color_new_bg))
        findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(headersDecoration)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // The friend list loads asynchronously; list stays empty until its callback fills it.
        loadData(TYPE_LOAD_USER_LIST)
    }

    // 重写 initEvent 方法，设置事件监听
    override fun initEvent() {
        // 设置返回按钮的点击监听器
        findViewById<ImageView>(R.id.backButton)!!.setOnClickListener { onBackClick(it) }
        // 设置清空按钮的点击监听器
        findViewById<ImageView>(R.id.clearButton)!!.setOnClickListener { onClearClick(it) }
        // 设置搜索框的编辑操作监听器
        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(v, actionId, event)
        }
        // 设置搜索框的文本变化监听器
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // The clear button shows only while there is text. Emptying the field by hand
                    // also restores the full list, not just the clear button. Any exception here
                    // is swallowed.
                    findViewById<ImageView>(R.id.clearButton)!!.visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        // 清空后恢复原始数据
                        list.clear()
                        list.addAll(originalRes)
                        findViewById<TextView>(R.id.searchEmptyTxt)!!.visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                }catch (e: Exception) {

                }
            }
        })
        // Opens the group panel, loading groups on first use.
        findViewById<TextView>(R.id.sendResult)!!.setOnClickListener { onGroupEntryClick(it) }
        findViewById<StatusTextView>(R.id.sendButton)!!.setOnClickListener { onConfirmResult(it) }
        // 设置取消按钮的点击监听器
        findViewById<TextView>(R.id.cancelButton)!!.setOnClickListener { onGroupCancelClick(it) }
        // 设置确定按钮的点击监听器
        findViewById<TextView>(R.id.confirmButton)!!.setOnClickListener { onGroupConfirmClick(it) }
        // Hooks the side bar so touched letters scroll the friend list.
        modifyHint(
            results = findViewById(R.id.sideBar)!!
        )
    }

    // 重写 initView 方法，设置沉浸式状态栏并绑定侧边栏的提示 TextView
    override fun initView() {
        initStatusBar(true)
        // The side bar shows the touched letter in the contactDialog view.
        findViewById<SideBar>(R.id.sideBar)!!.setTextView(findViewById(R.id.contactDialog))
    }

    /**
     * 设置侧边栏的字母触摸监听
     * @param results 使用 SideBar 的 View
     */
    private fun modifyHint(results: SideBar) {
        results.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            // When the finger lifts, waits 100 ms off the main thread, then on the main thread
            // smooth-scrolls so the first row with that letter ends up at the top.
            override fun onUpEvent(s: String?) {
                //定位触摸字符（协程+模拟滑动）
                lifecycleScope.launch(Dispatchers.IO) {
                    // 延迟100ms
                    delay(100)
                    launch(Dispatchers.Main) {
                        try {
                            // 根据 s 到 list 里面找对应的第一个位置
                            if (list.isNotEmpty()) {
                                // Only the first row whose letter matches is used. If no row has
                                // that letter, nothing scrolls.
                                val target = list.firstOrNull { it.letter == s }
                                if (target != null) {
                                    val targetIndex = list.indexOf(target)
                                    val linearSmoothScroller = TopSmoothScroller(this@CreateTagActivity)
                                    // The smooth scroll aims at the same index that
                                    // onTouchingLetterChanged jumps to directly.
                                    linearSmoothScroller.targetPosition = targetIndex
                                    findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager?.startSmoothScroll(linearSmoothScroller)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // Called while dragging over the side bar. It jumps straight to the first matching row
            // without animation.
            override fun onTouchingLetterChanged(s: String?) {
                try {
                    // 根据 s 到 list 里面找对应的第一个位置
                    if (list.isNotEmpty()) {
                        val target = list.firstOrNull { it.letter == s }
                        if (target != null) {
                            val targetIndex = list.indexOf(target)
                            findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager?.scrollToPosition(targetIndex)
                        }
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
        })
    }

    /**
     * Needs at least one group selected. loadData builds the gids string before the flags are
     * cleared on the next line, so the request still carries the selection.
     */
    private fun onGroupConfirmClick(it: View) {
        if (this.getGroupIds().isEmpty()) {
            this.showToast("请先选择群聊")
            return
        }
        loadData(TYPE_LOAD_GROUP_LIST_MEMBER)
        this.groupList.forEach { it.isSelected = false }
    }

    private fun onBackClick(it: View) {
        this.finish()
    }

    // 清空搜索框并恢复原始数据
    private fun onClearClick(it: View) {
        // Setting empty text also fires afterTextChanged, which restores the list too. The lines
        // below restore it again here directly.
        findViewById<EditText>(R.id.etContent)!!.setText("")
        list.clear()
        list.addAll(originalRes)
        findViewById<TextView>(R.id.searchEmptyTxt)!!.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    // 处理搜索框的编辑操作
    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Filters only on the IME search action when Utils.isInputEmpty reports input. It returns
        // true to consume that action and false for every other action.
        return if (actionId == IME_ACTION_SEARCH
            && !Utils.isInputEmpty(findViewById(R.id.etContent)!!, 0)) {
            // 点击搜索按钮
            this.filterUsers(findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
            true
        } else
            false
    }

    // 处理确定按钮的点击事件，返回选中用户的 UID
    private fun onConfirmResult(it: View) {
        // Returns the checked uids under the "uid" extra, comma-joined from originalRes, e.g.
        // "3,8". Friends hidden by a search are included.
        this.setResult(RESULT_OK,
            Intent().putExtra("uid", getCheckedUids())
        )
        this.finish()
    }

    private lateinit var groupAdapter: BaseHeaderQuickAdapter<GroupDetailsBean>

    private val groupList: ArrayList<GroupDetailsBean> by lazy { arrayListOf() }

    // 处理群聊入口的点击事件
    private fun onGroupEntryClick(it: View) {
        // Builds the group adapter on first open. loadGroupList's success callback notifies
        // groupAdapter, so this must happen before that request.
        if (!this::groupAdapter.isInitialized) {
            initGroupAdapter()
        }
        // 没有群聊记录时，加载群聊数据
        if (groupList.isEmpty()) {
            loadData(TYPE_LOAD_GROUP_LIST)
        } else {
            findViewById<View>(R.id.bottomPanel)!!.visibility = View.VISIBLE
            groupAdapter.notifyDataSetChanged()
        }
    }

    // 处理取消按钮的点击事件
    private fun onGroupCancelClick(it: View) {
        // Hides the panel, clears every group's selection and resets the confirm label to the
        // plain text.
        findViewById<View>(R.id.bottomPanel)!!.visibility = View.GONE
        this.groupList.forEach { it.isSelected = false }
        findViewById<TextView>(R.id.confirmButton)!!.text = getString(R.string.string_confirm)
    }

    // 过滤用户列表
    @SuppressLint("NotifyDataSetChanged")
    private fun filterUsers(key: String) {
        // Matches a case-insensitive substring in nickname or remark; a null field never matches.
        // For example, key "an" matches "Daniel". Filtering always starts from originalRes, so a
        // new search does not narrow the previous result.
        val filteredUsers = originalRes.filter { user ->
            // Check if the key exists in nickname or remark (ignore case)
            try {
                user.nickname?.contains(key, ignoreCase = true) == true ||
                        user.remark?.contains(key, ignoreCase = true) == true
            } catch (e: Exception) {
                false
            }
        }
        // Add the filtered users to the list
        list.clear()
        list.addAll(filteredUsers)
        adapter.notifyDataSetChanged()
        // With no match, the empty-result string resource is formatted with the key and parsed as
        // HTML. isAtLeastN chooses the fromHtml overload that takes flags.
        if (list.isEmpty()) {
            findViewById<TextView>(R.id.searchEmptyTxt)!!.apply {
                visibility = View.VISIBLE
                text = if (isAtLeastN()) {
                    Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), key), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), key))
                }
            }
        } else {
            findViewById<TextView>(R.id.searchEmptyTxt)!!.visibility = View.GONE
        }
    }

    // 返回选中用户数量的标签
    private fun getCheckedUserLabel(): String {
        // Counts checks across originalRes, so hidden friends count. Three checked gives "(3)";
        // none gives an empty label.
        val checkedUsers = originalRes.filter { it.isChecked }
        return if (checkedUsers.isEmpty()) {
            ""
        } else {
            "(${checkedUsers.size})"
        }
    }

    // 返回选中用户的 UID 方法
    private fun getCheckedUids(): String {
        // Comma-joins the uid of every checked friend in originalRes order.
        return originalRes.filter { it.isChecked }.joinToString(",") { it.uid }
    }

    // 添加模式下，已存在的好友
    private var selectedUids : List<String>? = null
    // 为 "add" 时禁用已存在的好友
    private var mode: String? = null

    // 初始化群聊适配器
    private fun initGroupAdapter() {
        // Binds each group row's avatar, name and selection checkbox from the shared groupList.
        groupAdapter = object : BaseHeaderQuickAdapter<GroupDetailsBean>(this, R.layout.item_group_details, groupList) {
            @SuppressLint("SetTextI18n")
            override fun convert(
                holder: SparseViewHolder?,
                bean: GroupDetailsBean?
            ) {
                Glide.with(this@CreateTagActivity)
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar))
                    .apply(
                        RequestOptions()
                            .error(R.mipmap.icon_default_group_avatar)
                            .placeholder(R.mipmap.icon_default_group_avatar)
                    )
                    .into(holder!!.getImageView(R.id.ivGroupAvatar))

                holder.getTextView(R.id.tvName).text = bean.groupname
                // 显示多选框并设置选中状态
                holder.getView(R.id.checkImg).visibility = View.VISIBLE
                holder.getView(R.id.checkImg).isSelected = bean.isSelected
                // 设置点击事件
                holder.itemView.setOnClickListener {
                    // Toggles the group's selection and refreshes the confirm label with the
                    // selected count.
                    bean.isSelected = !bean.isSelected
                    holder.getView(R.id.checkImg).isSelected = bean.isSelected
                    findViewById<TextView>(R.id.confirmButton)!!.text = getString(R.string.string_confirm) + getGroupLabel()
                }
            }
        }
        // 设置 RecyclerView 的适配器
        findViewById<RecyclerView>(R.id.groupRecyclerView)!!.adapter = groupAdapter
    }

    // 返回选中群聊数量的标签
    private fun getGroupLabel(): String {
        // Yields "(n)" for n selected groups, or an empty label when none are selected.
        return groupList.filter { it.isSelected }.let {
            if (it.isEmpty()) "" else "(${it.size})"
        }
    }

    private fun getGroupIds(): String {
        val selectedGroups = groupList.filter { it.isSelected }
        // Comma-joins the gid of each selected group, e.g. "12,15". This goes straight into the
        // member request's query string.
        return selectedGroups.joinToString(",") { it.gid }
    }

    // 处理加载数据的操作
    private fun loadData(pos: Int) {
        // Dispatches on the TYPE_ constants; any other value does nothing.
        when (pos) {
            TYPE_LOAD_USER_LIST -> loadUsersList()
            TYPE_LOAD_GROUP_LIST -> loadGroupList()
            TYPE_LOAD_GROUP_LIST_MEMBER -> loadGroupListMember()
        }
    }

    private fun loadGroupListMember() {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        // Captures the selected gids now, before onGroupConfirmClick clears the group selections.
        val allUid = getGroupIds()
        OkClientHelper.request(
            this@CreateTagActivity,
            "tag/choose_friend_list_rev?gids=$allUid",
            FriendsRequestData::class.java,
            object : ResultCallback {
                // On failure the panel stays open and the progress view returns to content.
                override fun onFailure(data: Any?) {
                    this@CreateTagActivity.showToast(DataConverter.toMessage(data))
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }

                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun onSuccess(data: Any?) {
                    // 从群聊导入好友
                    with(data as FriendsRequestData) {
                        // On code 200 the success toast shows even when no members come back. The
                        // panel closes on both the 200 and the non-200 path.
                        if (data.code == 200) {
                            if (!this.data.isNullOrEmpty()) {
                                val uids = this.data.map { it.uid }
                                // Only unchecked users are updated, so an import adds to the
                                // current selection and never clears a check. All friends are
                                // considered, including those hidden by a search.
                                originalRes.filter { !it.isChecked }.forEach {
                                    it.isChecked = uids.contains(it.uid)
                                }
                                findViewById<StatusTextView>(R.id.sendButton)!!.text = getString(R.string.string_confirm) + getCheckedUserLabel()
                                // The button is selected when the label is non-empty, i.e. when
                                // any friend is checked.
                                findViewById<StatusTextView>(R.id.sendButton)!!.isSelected = getCheckedUserLabel().isNotEmpty()
                                // Redraws the shown rows so the new checks appear, including under
                                // an active search.
                                adapter.notifyDataSetChanged()
                            }
                            this@CreateTagActivity.showToast("从群聊导入成功")
                        } else {
                            this@CreateTagActivity.showToast(this.msg)
                        }
                        findViewById<View>(R.id.bottomPanel)!!.visibility = View.GONE
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    }
                }
            }
        )
    }

    private fun loadUsersList() {
        OkClientHelper.request(
            this,
            "get_friend_list",
            FriendArraysData::class.java,
            object : ResultCallback {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(data: Any?) {
                    // A null payload leaves both lists empty and shows no message.
                    val info = (data as FriendArraysData).data
                    if (info != null) {
                        // Prechecks friends whose uid was passed in. In "add" mode those same rows
                        // are also greyed out by convert.
                        selectedUids?.let {
                            info.list.forEach { bean ->
                                bean.isChecked = selectedUids!!.contains(bean.uid)
                            }
                        }
                        // Both lists receive the same bean objects, which keeps checks shared
                        // between the shown rows and the full copy.
                        list.addAll(info.list)
                        originalRes.addAll(info.list)
                        adapter.notifyDataSetChanged()
                        if (list.isNotEmpty()) {
                            // The side bar is made visible only when friends exist.
                            findViewById<SideBar>(R.id.sideBar)!!.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onFailure(data: Any?) {
                    this@CreateTagActivity.showToast(DataConverter.toMessage(data))

                }
            }
        )
    }

    // 处理加载群聊列表的操作
    private fun loadGroupList() {
        // Shows progress while loading; both callbacks return the layout to content.
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        OkClientHelper.request(
            this@CreateTagActivity,
            "lists_group",
            GroupListData::class.java,
            object : ResultCallback {
                override fun onFailure(data: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                }

                override fun onSuccess(data: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    with(data as GroupListData) {
                        if (data.code == 200) {
                            // A 200 with no groups only shows a toast, so groupList stays empty
                            // and the next open requests again.
                            when {
                                // 正常获取群聊列表
                                data.data.isNullOrEmpty().not() -> {
                                    findViewById<View>(R.id.bottomPanel)!!.visibility = View.VISIBLE
                                    // Appends the fetched groups. This runs only when groupList
                                    // was empty on open, so this path adds no duplicates.
                                    groupList.addAll(data.data)
                                    groupAdapter.notifyDataSetChanged()
                                }
                                else -> {
                                    this@CreateTagActivity.showToast("该用没有群聊")
                                }
                            }
                        } else {
                            this@CreateTagActivity.showToast(this.msg)
                        }
                    }
                }
            }
        )
    }

    companion object {
        /**
         * Selectors for loadData; only their distinctness matters to the when dispatch.
         */
        const val TYPE_LOAD_USER_LIST = 0
        const val TYPE_LOAD_GROUP_LIST = 3
        const val TYPE_LOAD_GROUP_LIST_MEMBER = 2
    }

}
