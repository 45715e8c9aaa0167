/*
 * Shows a group's members so one of them can be made the new group owner. The list is fetched from
 * the "lists_member_group/" endpoint, flattened into mData with administrators first, and copied
 * into originalRes so keyword searches can filter mData and the clear button can restore it. The
 * header decoration and the row binding both use managerCount to split the administrator section
 * from the member section. Tapping a row opens a confirmation dialog, then posts to "transfer" and
 * closes the screen when the reply code is 200.
 */
package com.ixnelin.moment.module.chat.group

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.group.AllGroupUserData
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import i.f.a.decor.StickyHeaderDecoration
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.ui.dialog.ExitLoginDialog
import app.event.ReconnectEvent
import app.util.ChatHelper
import app.net.ResultCallback
import app.util2.TimeUtils
import app.util2.utils

import okhttp3.FormBody

class GroupTransferActivity : BaseAct() {
    /**
     * Backing list handed to the adapter by reference, so it is always changed in place (clear,
     * addAll) and never reassigned.
     */
    private val mData: ArrayList<ExtUserBean> by lazy {
        ArrayList()
    }
    /**
     * Number of leading rows in mData that are administrators, set from mData.size once the
     * supervise list has been added; rows 0 until managerCount - 1 form the administrator section.
     */
    private var managerCount = 0
    private lateinit var adapter: BaseHeaderQuickAdapter<ExtUserBean>
    private var groupId: String? = null
    /**
     * Full unfiltered member list, kept so the clear button can restore mData after a search.
     */
    private val originalRes: ArrayList<ExtUserBean> by lazy {
        ArrayList()
    }

    /**
     * Keeps members whose nickname, remarks or user_remark contains the keyword, ignoring case;
     * name is not checked. A null field just fails its test. A keyword of only spaces passes the
     * non-empty check in the search action, trims to "", and then keeps every member with any
     * non-null field of the three, because any string contains "".
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filterUsers(keyword: String) {
        val res = ArrayList<ExtUserBean>()
        for (t in originalRes) {
            try {
                if ((t.nickname?.contains(keyword, ignoreCase = true) == true) || (t.remarks?.contains(
                        keyword, ignoreCase = true
                    ) == true) || (t.user_remark?.contains(keyword, ignoreCase = true) == true)
                ) {
                    res.add(t)
                }
            } catch (e: Exception) {
            }
        }

        // adapter is lateinit and set in initData, so this method needs initData to have run
        // first.
        mData.clear()
        mData.addAll(res)
        adapter.notifyDataSetChanged()
        // The empty-search message is built from a format string taking the keyword and is parsed
        // as HTML, using the mode-taking overload on Android N and later and the older
        // single-argument overload below that.
        if (mData.isEmpty()) {
            findViewById<TextView>(R.id.tvSearchEmpty)!!.visibility = VISIBLE
            findViewById<TextView>(R.id.tvSearchEmpty)!!.text = if (isAtLeastN()) {
                Html.fromHtml(
                    String.format(
                        resources.getString(R.string.string_search_empty_user), keyword
                    ), Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    String.format(
                        resources.getString(R.string.string_search_empty_user), keyword
                    )
                )
            }
        } else {
            findViewById<TextView>(R.id.tvSearchEmpty)!!.visibility = GONE
        }

    }


    fun loadMembers(page: Int) {

        val url = "lists_member_group/" + groupId
        OkClientHelper.get(
            this@GroupTransferActivity, url, AllGroupUserData::class.java, object :
                ResultCallback {
                // This handler only switches the layout to its offline state when no network is
                // available; the list itself is filled in onFailure.
                override fun onSuccess(data: Any?) {
                    if (!utils.isNetworkAvailable(
                            this@GroupTransferActivity
                        )
                    ) {
                        findViewById<MultipleLayout>(R.id.transLayout)!!.showOffline()
                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onFailure(data: Any?) {
                    // Casts the result to AllGroupUserData and rebuilds the list from it; a failed
                    // cast throws here because this part is outside the try block.
                    val res = data as AllGroupUserData
                    findViewById<MultipleLayout>(R.id.transLayout)!!.showContent()
                    val baseRes = res.data
                    if (baseRes != null) {
                        try {
                            // Members in manager are tagged identity 1 (owner) but are not added
                            // to mData; only their uids are used below to leave them out of the
                            // plain member list.
                            val manager = baseRes.manager
                            if (manager != null) {
                                for (bean in manager) {
                                    bean.identity = 1    //群主
                                }
                            }

                            // Administrators are tagged identity 2 and added first, so they take
                            // positions 0 until managerCount - 1.
                            val supervise = baseRes.supervise
                            if (supervise != null) {
                                for (bean in supervise) {
                                    bean.identity = 2  //管理员
                                }
                                mData.addAll(supervise)
                                managerCount = mData.size
                            }


                            val lists = baseRes.lists
                            if (lists != null) {
                                // Example: manager uids [a] and supervise uids [b, c] exclude [a,
                                // b, c] from lists; with supervise null or empty only [a] is
                                // excluded; with manager null, idsToExclude is null and every
                                // entry of lists is added.
                                val managerIds = manager?.map { it.uid }
                                val superviseIds = supervise?.map { it.uid }


                                val idsToExclude =
                                    if (managerIds != null && !superviseIds.isNullOrEmpty()) {
                                        managerIds + superviseIds
                                    } else {
                                        managerIds
                                    }
                                if (!idsToExclude.isNullOrEmpty()) {
                                    mData.addAll(lists.filter { member -> member.uid !in idsToExclude })
                                } else {
                                    mData.addAll(lists)
                                }

                            }
                        } catch (e: Exception) {
                        }

                        // Runs even if the try block stopped partway, so originalRes gets whatever
                        // mData holds at that moment.
                        originalRes.addAll(mData)
                        adapter.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Shows the progress state, then posts the group id and the chosen member's uid as a form to
     * "transfer".
     */
    fun transferGroup(uid: String) {
        findViewById<MultipleLayout>(R.id.transLayout)!!.showProgress()
        // groupId comes from the "gid" intent extra, and the non-null assertion throws if that
        // extra was missing.
        val formBody = FormBody.Builder().add("gid", this@GroupTransferActivity.groupId!!)
            .add("uid", uid).build()
        OkClientHelper.post(
            this@GroupTransferActivity,
            "transfer",
            formBody,
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    findViewById<MultipleLayout>(R.id.transLayout)!!.showContent()
                }

                override fun onFailure(data: Any?) {
                    findViewById<MultipleLayout>(R.id.transLayout)!!.showContent()
                    var res = data as BaseResData
                    // Only code 200 counts as success: it shows a toast, posts a ReconnectEvent on
                    // the default EventBus and finishes the activity; any other code shows the
                    // server's msg.
                    if (res.code == 200) {
                        this@GroupTransferActivity.showToast("群主转让成功")
                        org.greenrobot.eventbus.EventBus.getDefault().post(ReconnectEvent())
                        this@GroupTransferActivity.finish()
                    } else {
                        this@GroupTransferActivity.showToast(res.msg)
                    }

                }

            })
    }

    /**
     * Reads the group id, builds the adapter over mData, attaches the list and header decoration,
     * and then starts loading, so the adapter exists before any callback calls
     * notifyDataSetChanged.
     */
    override fun initData() {
        groupId = intent.getStringExtra("gid")
        adapter =
            object : BaseHeaderQuickAdapter<ExtUserBean>(
                this@GroupTransferActivity,
                R.layout.item_contact,
                mData
            ) {
                @SuppressLint("SetTextI18n")
                override fun convert(holder: SparseViewHolder?, item: ExtUserBean?) {
                    Glide.with(this@GroupTransferActivity)
                        .asBitmap()
                        .load(ChatHelper.replaceCdnHosts(item!!.avatar))
                        .apply(
                            RequestOptions().centerCrop().error(R.mipmap.icon_default_avatar)
                                .placeholder(R.mipmap.icon_default_avatar)
                        ).into(holder!!.getImageView(R.id.ivAvatar))
                    // Display name priority: name, then remarks, then user_remark, then nickname
                    // as the fallback.
                    holder.getTextView(R.id.tvName).text = if (!TextUtils.isEmpty(item.name)) {
                        item.name
                    } else if (!TextUtils.isEmpty(item.remarks)) {
                        item.remarks
                    } else if (!TextUtils.isEmpty(item.user_remark)) {
                        item.user_remark
                    } else {
                        item.nickname
                    }
                    // When a remark is present, the secondary line shows the real nickname.
                    if (!TextUtils.isEmpty(item.user_remark) || !TextUtils.isEmpty(item.remarks)) {
                        holder.getView(R.id.tvOriginalName).visibility = VISIBLE
                        holder.getTextView(R.id.tvOriginalName).text =
                            getString(R.string.string_nickname) + "：" + item.nickname
                    } else {
                        holder.getView(R.id.tvOriginalName).visibility = GONE
                    }

                    // The badge shows only for identity 1 or 2; identity 1 gets the owner
                    // background and any other value the manager one.
                    holder.getTextView(R.id.tvIdentity).visibility =
                        if (item.identity == 1 || item.identity == 2) VISIBLE else GONE
                    holder.getTextView(R.id.tvIdentity).setBackgroundResource(
                        if (item.identity == 1) {
                            R.drawable.shape_r_2_group_owner
                        } else {
                            R.drawable.shape_r_2_group_manager
                        }
                    )

                    // The online dot is selected when the member is not online and is always
                    // visible.
                    holder.getView(R.id.viewOnline).isSelected = item.state != "online"
                    holder.getView(R.id.viewOnline).visibility = VISIBLE
                    // This sets tvOriginalName again, so the status text (online, or elapsed time)
                    // replaces the nickname line set above. Elapsed seconds are now in seconds
                    // minus logout_timestamp: at 1000 with logout 940, formatOnlineStatus gets 60.
                    holder.getTextView(R.id.tvOriginalName).visibility = VISIBLE
                    holder.getTextView(R.id.tvOriginalName).text = if (item.state == "online") {
                        "在线"
                    } else {
                        TimeUtils.formatOnlineStatus(
                            System.currentTimeMillis() / 1000 - item.logout_timestamp
                        )
                    }

                    // The row position is read from the item view's tag; if that is not an Int,
                    // the exception skips the divider logic. Example with managerCount 2: top
                    // lines at positions 0 and 2, and the section divider at position 1.
                    try {
                        val position = holder.itemView.tag as Int
                        if (position == 0) {
                            holder.getView(R.id.viewTopLine).visibility = VISIBLE
                        } else {
                            if (managerCount == position) {
                                holder.getView(R.id.viewTopLine)
                                    .visibility = VISIBLE
                            } else {
                                holder.getView(R.id.viewTopLine)
                                    .visibility = GONE
                            }
                        }
                        if (position == managerCount - 1) {
                            holder.getView(R.id.viewSbDividing)
                                .visibility = VISIBLE
                        } else {
                            holder.getView(R.id.viewSbDividing).visibility =
                                GONE
                        }
                    } catch (e: Exception) {
                    }
                    holder.getTextView(R.id.tvIdentity).text =
                        if (item.identity == 1) "群主" else if (item.identity == 2) "管理员" else ""
                }
            }


        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager =
            LinearLayoutManager(this@GroupTransferActivity)

        // Positions below managerCount get the administrator header text and the rest the group
        // member string; with managerCount 2, rows 0 and 1 are administrators.
        val headerDecoration = object : StickyHeaderDecoration(this@GroupTransferActivity) {
            override fun getHeaderText(position: Int): String? {
                return try {
                    if (position < managerCount) {
                        "群管理员"
                    } else {
                        getString(R.string.string_group_member)
                    }
                } catch (e: Exception) {
                    null
                }
            }
        }.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setTextOffset(utils.dpToPx(this@GroupTransferActivity, 12f).toInt())
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(headerDecoration)

        // The page argument is passed, but the request URL depends only on groupId.
        loadMembers(0)
    }

    /**
     * Wires row clicks, back, retry, the search field and its clear button; this uses adapter, so
     * initData must have run first.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun initListener() {
        adapter.setOnItemClickListener { _, position ->
            if (mData[position].identity != 1) {
                ExitLoginDialog(this@GroupTransferActivity).apply {
                    setLightTitle(mData[position].name)
                    setClickListener {
                        transferGroup(mData[position].uid)
                    }
                }.show()
            }
        }

        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { finish() }

        // Retry reloads from page 0; loadMembers adds to mData and originalRes without clearing
        // them first.
        findViewById<MultipleLayout>(R.id.transLayout)!!.findViewById<View>(R.id.tvRetry)!!
            .setOnClickListener {
                loadMembers(0)
            }

        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) = Unit

            // The clear icon is hidden only when the field is empty.
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.ivClear)!!.visibility =
                    if (s?.isEmpty() == true) GONE else VISIBLE
            }
        })


        // Resets the search by copying originalRes back into mData and hiding the empty message.
        findViewById<ImageView>(R.id.ivClear)!!.setOnClickListener {
            findViewById<EditText>(R.id.etContent)!!.setText("")
            mData.clear()
            mData.addAll(originalRes)
            findViewById<TextView>(R.id.tvSearchEmpty)!!.visibility = GONE
            adapter.notifyDataSetChanged()
        }

        // Returning true only for a non-empty search action marks the event as handled; other
        // actions and empty text go to the default handling.
        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (findViewById<EditText>(R.id.etContent)!!.text.isNotEmpty()) {
                    filterUsers(findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * Sets up the status bar and shows the fixed screen title.
     */
    override fun initTitleBar() {
        initStatusBar(true)
        findViewById<TextView>(R.id.tvTitle)!!.text = "群主转让"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_all_user
    }
}
