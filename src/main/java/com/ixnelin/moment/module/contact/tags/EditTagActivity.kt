/*
 * Lets the user create a contact tag or edit an existing one, made of a title and a grid of
 * members. In create mode the title and a comma-separated uid list come from the launching intent,
 * and members are looked up in the local database. In edit mode request(1) loads the tag from the
 * server, and the screen also offers sending and deleting. Once filled, _list ends with two action
 * entries flagged isChecked, an add cell and a delete cell, and getUids skips them when it builds
 * the member ids sent to the server. Member changes made elsewhere come back through onNewIntent.
 * There, and on title edits or removals, hasChanges is set, and it decides whether saving posts
 * tag/save and whether leaving asks to save first.
 */
package com.ixnelin.moment.module.contact.tags

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.DeleteFriendsDialog
import app.util2.utils
import app.event.TypedValueEvent
import app.net.DataConverter
import app.net.ResultCallback
import i.f.a.decor.SimpleTextWatcher
import app.util.ChatHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.SingleTagData
import com.ixnelin.moment.entity.TagBean
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.net.OkClientHelper
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlinx.android.synthetic.main.activit_edit_tag.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class EditTagActivity : BaseAct() {
    /**
     * Members in display order, followed by two action entries with isChecked set to true. Here
     * isChecked marks those action cells, not a selection, and both the adapter and getUids rely
     * on it to tell them apart.
     */
    private val _list by lazy { ArrayList<BaseUserBean>() }
    /**
     * Comma-joined uids of the members loaded by request(1); it is only written there.
     */
    private var uids: String? = null
    private var tagId: String? = null
    private lateinit var _adapter: BaseHeaderQuickAdapter<BaseUserBean>
    /**
     * Read from the isCreate extra; it chooses tag/create over tag/save and turns off title change
     * tracking.
     */
    private var isCreate = false
    /**
     * Entered only from the delete cell in edit mode, and left when an action cell that opens
     * CreateTagActivity is tapped.
     */
    private var isDeleteMode = false  // 删除模式状态
    /**
     * Set by removing a member, by typing a title that differs from originalTitle, or by new uids
     * in onNewIntent. It is never cleared, so one change keeps the save prompts active.
     */
    private var hasChanges = false    // 是否有修改
    private var originalTitle: String? = null  // 原始标题
    /**
     * Tag returned by tag/detail; null until that request succeeds, and passed on to
     * TagSendActivity.
     */
    private var tag: TagBean? = null

    fun getUids(): String {
        // Only entries with isChecked false count as members. For example, [uid 7, uid 9, add
        // cell, delete cell] gives "7,9", and a list holding only the two action cells gives "".
        return _list.filter { it.isChecked.not() }.joinToString(",") { it.uid }
    }

    /**
     * 0 创建
     * 1 标签详情
     * 2 删除标签
     * 3 修改标签
     */
    private fun request(type: Int) {
        // Every branch shows the progress layout first, and each callback returns it to content.
        // Branches 0 and 3 also re-enable tvSave, which the save listener disabled before calling
        // here.
        when (type) {
            0 -> {
                multipleLayout.showProgress()
                OkClientHelper.post(
                        this,
                        "tag/create",
                        FormBody.Builder()
                                .add("title", etTitle.text.toString().trim())
                                .add("user_ids", getUids())
                                .build(),
                        BaseResData::class.java,
                        object : ResultCallback {
                            override fun onFailure(data: Any?) {
                                tvSave.isEnabled = true
                                multipleLayout.showContent()
                                showToast(DataConverter.toMessage(data))
                            }

                            override fun onSuccess(data: Any?) {
                                multipleLayout.showContent()
                                val baseResData = data as BaseResData
                                tvSave.isEnabled = true
                                when (baseResData.code) {
                                    200 -> {
                                        // After a successful create, an add event is posted and
                                        // TagActivity is opened before this screen finishes.
                                        EventBus.getDefault().post(TypedValueEvent("add", null))
                                        startActivity<TagActivity>()
                                        finish()
                                    }

                                    else -> {
                                        showToast(baseResData.msg)
                                    }
                                }
                            }
                        })
            }

            1 -> {
                multipleLayout.showProgress()
                OkClientHelper.get(
                        this,
                        "tag/detail?tag_id=$tagId",
                        SingleTagData::class.java,
                        object : ResultCallback {
                            override fun onFailure(data: Any?) {
                                multipleLayout.showContent()
                            }

                            override fun onSuccess(data: Any?) {
                                data as SingleTagData
                                if (data.code == 200) {
                                    tag = data.data
                                    // The title is set before originalTitle is assigned, so the
                                    // text watcher still sees originalTitle as null and does not
                                    // count this load as a change.
                                    etTitle.setText(data.data.title)
                                    originalTitle = data.data.title  // 保存原始标题
                                    _list.addAll(data.data.users)
                                    // Needs _adapter to have been assigned in initData by the time
                                    // this callback runs, since it is lateinit.
                                    _adapter.notifyDataSetChanged()
                                    uids = _list.joinToString(",") { it.uid }

                                    // Action entries go after the members. nickname is the cell
                                    // label, and role holds a drawable id that the adapter loads
                                    // instead of an avatar.
                                    val item = BaseUserBean().apply {
                                        isChecked = true
                                        state = "add"
                                        role = R.mipmap.icon_group_add_user_3
                                        nickname = "添加成员"
                                    }
                                    _list.add(item)

                                    val item2 = BaseUserBean().apply {
                                        isChecked = true
                                        state = "delete"
                                        role = R.mipmap.icon_group_delete_user_3
                                        nickname = "删除成员"
                                    }
                                    _list.add(item2)
                                }
                                multipleLayout.showContent()
                            }
                        })
            }

            2 -> {
                multipleLayout.showProgress()
                OkClientHelper.post(
                        this,
                        "tag/delete",
                        FormBody.Builder()
                                .add("tag_id", tagId.toString())
                                .build(),
                        BaseResData::class.java,
                        object : ResultCallback {
                            override fun onFailure(data: Any?) {
                                multipleLayout.showContent()
                                showToast(DataConverter.toMessage(data))
                            }

                            override fun onSuccess(data: Any?) {
                                val baseResData = data as BaseResData
                                multipleLayout.showContent()
                                when (baseResData.code) {
                                    200 -> {
                                        // Unlike the add and refresh events, this one carries
                                        // tagId as its value.
                                        EventBus.getDefault().post(TypedValueEvent("delete", tagId))
                                        finish()
                                    }

                                    else -> {
                                        showToast(baseResData.msg)
                                    }
                                }
                            }
                        })
            }

            3 -> {
                multipleLayout.showProgress()
                OkClientHelper.post(
                        this,
                        "tag/save",
                        FormBody.Builder()
                                .add("user_ids", getUids())
                                .add("title", etTitle.text.toString().trim())
                                .add("tag_id", tagId.toString())
                                .build(),
                        BaseResData::class.java,
                        object : ResultCallback {
                            override fun onFailure(data: Any?) {
                                tvSave.isEnabled = true
                                showToast(DataConverter.toMessage(data))
                                multipleLayout.showContent()
                            }

                            override fun onSuccess(data: Any?) {
                                data as BaseResData
                                multipleLayout.showContent()
                                tvSave.isEnabled = true
                                when (data.code) {
                                    200 -> {
                                        EventBus.getDefault().post(TypedValueEvent("refresh", null))
                                        finish()
                                    }

                                    else -> {
                                        showToast(data.msg)
                                    }
                                }
                            }
                        })
            }
        }
    }

    override fun getLayoutId() = R.layout.activit_edit_tag
    override fun initData() {
        val intent = intent
        // Create mode takes the title and the members from extras; edit mode takes the tag id and
        // fetches the rest.
        isCreate = intent.getBooleanExtra("isCreate", false)
        if (isCreate) {
            val title = intent.getStringExtra("title")
            if (!title.isNullOrEmpty()) {
                etTitle.setText(title)
            }
            // Stays empty when the uids extra is absent. For example, "3,5" splits into ["3","5"].
            var uids: List<String> = ArrayList()
            val uidd = intent.getStringExtra("uids")
            if (uidd != null) {
                uids = uidd.split(",")
            }
            val all = DbDao.getInstance(applicationContext).getAllBaseUsers()
            if (all != null) {
                // Keeps the database order, not the order of the uid string, and drops any uid
                // with no matching local user.
                _list.addAll(all.filter { uids.contains(it.uid) })
            }

            // These create-mode action entries carry no nickname, unlike the ones request(1) adds.
            val item = BaseUserBean().apply {
                isChecked = true
                state = "add"
                role = R.mipmap.icon_group_add_user_3
            }
            _list.add(item)

            val item2 = BaseUserBean().apply {
                isChecked = true
                state = "delete"
                role = R.mipmap.icon_group_delete_user_3
            }
            _list.add(item2)
        } else {
            tvSave.text = getString(R.string.string_save)
            tagId = intent.getStringExtra("id")
            tvSend.visibility = View.VISIBLE
            tvDelete.visibility = View.VISIBLE
            // The title and members arrive asynchronously, so _list stays empty until this request
            // succeeds.
            request(1)
        }
        _adapter = object : BaseHeaderQuickAdapter<BaseUserBean>(this, R.layout.item_group_user, _list) {
            override fun convert(helper: SparseViewHolder?, bean: BaseUserBean?) {
                // Action entries load the drawable id stored in role; members load their avatar
                // URL after ChatHelper.replaceCdnHosts. Both are circle-cropped with the default
                // avatar as placeholder and error image.
                Glide.with(this@EditTagActivity).asBitmap().load(if (bean?.isChecked == true) bean.role else ChatHelper.replaceCdnHosts(bean?.avatar))
                        .apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.icon_default_avatar).placeholder(R.mipmap.icon_default_avatar))
                        .into(helper!!.getImageView(R.id.ivAvatar))

                // 设置删除按钮可见性
                helper.getView(R.id.ivDelete).visibility = if (isDeleteMode && bean?.isChecked == false) View.VISIBLE else View.GONE
                helper.getView(R.id.viewLayer)?.setBackgroundResource(R.drawable.shape_stroke_circle_f4b73f)
                // The ring layer shows only on member cells, never on the add or delete cells.
                helper.getView(R.id.viewLayer).visibility = if (bean?.isChecked == true) View.GONE else View.VISIBLE
                // A non-empty remark is shown in place of the nickname.
                helper.getTextView(R.id.tvName).text = if (TextUtils.isEmpty(bean?.remark)) bean?.nickname else bean?.remark

                helper.getView(R.id.ivDelete).setOnClickListener {
                    // Action entries cannot be removed this way; removing a member marks the edit
                    // as changed.
                    if (bean?.isChecked == true) return@setOnClickListener
                    hasChanges = true
                    _list.remove(bean)
                    _adapter.notifyDataSetChanged()
                }
            }
        }
        rvMembers.adapter = _adapter

        // One fifth of the screen width less 26dp gives a cell width, and the grid height is 2.2
        // rows of cell plus 20dp. For example, with a 1080px screen and dpToPx giving 78 and 60,
        // (1080 - 78) / 5 = 200.4, and (200.4 + 60) * 2.2 = 572.88, which becomes 572.
        val screenWidth = (utils.getScreenWidth(this@EditTagActivity) - utils.dpToPx(this@EditTagActivity, 26f)) / 5f
        rvMembers.layoutParams.height = ((screenWidth + utils.dpToPx(this@EditTagActivity, 20f)) * 2.2).toInt()
    }

    override fun initOther() {
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initListener() {
        // Action cells either switch to delete mode or open CreateTagActivity; member cells open
        // that user's details.
        _adapter.setOnItemClickListener { _, position ->
            if (_list[position].isChecked) {
                // In create mode the delete cell does not enter delete mode and goes to
                // CreateTagActivity like the add cell.
                if (_list[position].state == "delete" && !isCreate) {
                    // 进入删除状态
                    isDeleteMode = true
                    tvSend.visibility = View.GONE
                    tvDelete.visibility = View.GONE
                    _adapter.notifyDataSetChanged()
                } else {
                    // 添加或删除成员
                    isDeleteMode = false
                    _adapter.notifyDataSetChanged()
                    // Passes the action cell's state as type, together with the current trimmed
                    // title, mode, member ids and tag id.
                    startActivity<CreateTagActivity>("title" to etTitle.text.toString().trim(), "type" to _list[position].state, "isCreate" to isCreate, "uids" to getUids(), "id" to tagId)
                }
            } else {
                startActivity<UserDetailsActivity>("uid" to _list[position].uid)
            }
        }

        ivBack.setOnClickListener {
            // In create mode the prompt always appears. tvSure saves as tvSave does, and tvCancel
            // closes without saving.
            if (isCreate || hasChanges) {
                val dialog = DeleteFriendsDialog(this)
                dialog.setTexts("是否保存此次编辑？", getString(R.string.string_save), "不保存")
                dialog.setClickListener {
                    when (it.id) {
                        R.id.tvSure -> {
                            tvSave.performClick()
                        }

                        R.id.tvCancel -> {
                            finish()
                        }
                    }
                }
                dialog.show()
            } else {
                finish()
            }
        }

        // Validation failures return before tvSave is disabled, so the button stays usable.
        tvSave.setOnClickListener {
            val content = etTitle.text.toString().trim()
            // Checks the trimmed title, which is also what request(0) and request(3) send.
            if (content.isEmpty()) {
                showToast("请输入标签名")
                return@setOnClickListener
            }
            // getUids ignores the action cells, so a list holding only them counts as empty.
            if (getUids().isEmpty()) {
                showToast("标签成员不能为空")
                return@setOnClickListener
            }
            // Disabled to block repeat taps while the request runs; the request callbacks enable
            // it again.
            tvSave.isEnabled = false
            //创建
            if (isCreate) {
                request(0)
            } else {
                //修改
                if (hasChanges) {
                    request(3)
                } else {
                    // Edit mode with nothing changed just closes the screen, without a request.
                    finish()
                }
            }
        }

        tvSend.setOnClickListener {
            // tag is null here until tag/detail has succeeded.
            startActivity<TagSendActivity>("id" to tagId, "data" to tag)
        }

        tvDelete.setOnClickListener {
            val dialog = DeleteFriendsDialog(this)
            val finalGetName = getString(R.string.string_delete)
            dialog.setTexts("删除标签时，好友不会被删除", finalGetName)
            // This listener does not check which view was clicked, so every click the dialog
            // passes to it sends the delete request.
            dialog.setClickListener { request(2) }
            dialog.show()
        }

        etTitle.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // 标记有修改
                if (!isCreate && originalTitle != null) {
                    // A differing title sets hasChanges; an earlier change is kept when the
                    // original text is typed back. The comparison uses the
                    // untrimmed text, while saving sends the trimmed title.
                    hasChanges = hasChanges || originalTitle != s?.toString()
                }
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike ivBack, the back key prompts only when hasChanges is set, even in create
            // mode. Returning true consumes the key, so the activity stays open while the dialog
            // is shown.
            if (hasChanges) {
                val dialog = DeleteFriendsDialog(this)
                dialog.setTexts("是否保存此次编辑？", getString(R.string.string_save), "不保存")
                dialog.setClickListener {
                    when (it.id) {
                        // tvSure in this dialog is the save button and saves as tvSave does.
                        R.id.tvSure -> {
                            tvSave.performClick()
                        }

                        R.id.tvCancel -> {
                            finish()
                        }
                    }
                }
                dialog.show()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val uidsString = intent?.getStringExtra("uids")
        // An intent without a non-empty uids extra changes nothing here.
        if (!uidsString.isNullOrEmpty()) {
            tvSend.visibility = View.GONE
            tvDelete.visibility = View.GONE
            hasChanges = true  // 标记有修改
            val uids = uidsString.split(",")
            // The whole list is rebuilt from the local database, so earlier removals and any
            // loaded members not in the new uid string are discarded. The two action entries are
            // then appended again at the end.
            _list.clear()
            val all = DbDao.getInstance(applicationContext).getAllBaseUsers()
            if (all != null) {
                _list.addAll(all.filter { uids.contains(it.uid) })
            }

            val item = BaseUserBean().apply {
                isChecked = true
                state = "add"
                role = R.mipmap.icon_group_add_user_3
            }
            _list.add(item)

            val item2 = BaseUserBean().apply {
                isChecked = true
                state = "delete"
                role = R.mipmap.icon_group_delete_user_3
            }
            _list.add(item2)
            _adapter.notifyDataSetChanged()
        }
    }
}
