/*
 * Shows the members of one tag, whose id comes from the launching intent, as a letter-sorted list
 * with sticky letter headers and a side letter bar. Users can search members, rename or delete the
 * tag, add members, and remove checked members in edit mode. syncTag(0) loads the tag into tagBean
 * and copies its sorted users into _list, which the adapter, header decoration and side bar all
 * read. Search and clearing rebuild _list from tagBean.users. Saves post the unchecked uids from
 * getUids. Adding goes through CreateTagActivity with request code 255, and onActivityResult then
 * calls syncTag(3), which reloads the tag.
 */
package com.ixnelin.moment.module.contact.tags

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.SingleTagData
import com.ixnelin.moment.entity.TagBean
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.SideBar
import com.ixnelin.moment.widget.StatusTextView
import i.f.a.decor.StickyHeaderDecoration
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.event.TypedValueEvent
import app.net.DataConverter
import app.net.ResultCallback
import app.ui.dialog.DeleteTagDialog
import app.ui.dialog.GroupMoreMenuDialog
import app.ui.dialog.GroupRemarkDialog
import app.ui.dialog.StringResultCallback
import app.util.ChatHelper
import app.util2.LetterComparator
import com.ixnelin.moment.utils.TopSmoothScroller
import app.util2.utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.util.Collections

class TagDetailAct : BaseAct() {
    /**
     * Read from the "id" intent extra in initView and interpolated as text into the tag/detail,
     * tag/delete and tag/save requests.
     */
    private var tagId: String? = null
    /**
     * While true, rows show checkboxes and a tap toggles the row's selection instead of opening
     * the user's details; updateHeader swaps the header controls to match.
     */
    private var editMode: Boolean = false
    /**
     * Last tag loaded by syncTag(0); its users list is the full member set that search, clearing
     * and getUids work from, while _list may hold only a filtered part of it.
     */
    private var tagBean: TagBean? = null
    private lateinit var _adapter: BaseHeaderQuickAdapter<BaseUserBean>
    /**
     * Comma-separated uid string returned by CreateTagActivity in onActivityResult and sent as
     * user_ids by syncTag(3).
     */
    private var selectedUids: String? = null
    /**
     * Filled lazily by findCachedView, keyed by view id.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Rows currently displayed; the sticky header decoration and the side bar index into this
     * list, so it must stay in the same letter order the adapter shows.
     */
    private val _list: ArrayList<BaseUserBean> by lazy { ArrayList() }

    override fun getLayoutId() = R.layout.activity_tag_details

    override fun initView() {
        tagId = intent.getStringExtra("id")
        _adapter = object : BaseHeaderQuickAdapter<BaseUserBean>(this, R.layout.item_contact, _list) {
            @SuppressLint("")
            override fun convert(h: SparseViewHolder?, bean: BaseUserBean?) {
                // The remark wins when it is non-empty; otherwise the nickname is shown.
                h?.getTextView(R.id.tvName)?.text = if (TextUtils.isEmpty(bean?.remark)) bean?.nickname else bean?.remark
                Glide.with(this@TagDetailAct).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean?.avatar))
                    .apply(
                        RequestOptions.bitmapTransform(CircleCrop())
                            .error(R.mipmap.icon_default_avatar)
                            .placeholder(R.mipmap.icon_default_avatar)
                    )
                    .into(h!!.getImageView(R.id.ivAvatar))
                // Both checkbox properties are set on every bind so a recycled row never keeps
                // another user's selection state.
                h.getView(R.id.checkbox).visibility = if (editMode) View.VISIBLE else View.GONE
                h.getView(R.id.checkbox).isSelected = bean?.isChecked ?: false
                h.itemView.setOnClickListener {
                    if (editMode) {
                        // The checked flag lives on the shared bean, so it is seen through both
                        // _list and tagBean.users.
                        bean!!.isChecked = !bean.isChecked
                        val tvDelete = findCachedView<StatusTextView>(R.id.tvConfirm)
                        // Appends the checked count, e.g. two checked rows give the confirm text
                        // followed by "(2)".
                        tvDelete.text = "${getString(R.string.string_confirm)}${buildCheckedLabel()}"
                        // The label differs from the bare confirm text only when at least one row
                        // is checked, and the confirm click handler acts only while the view is
                        // selected.
                        tvDelete.isSelected = tvDelete.text != getString(R.string.string_confirm)
                        h.getView(R.id.checkbox).isSelected = bean.isChecked
                    } else {
                        val uid = bean?.uid
                        startActivity<UserDetailsActivity>("uid" to uid)
                    }
                }
            }
        }
        val v = findCachedView<RecyclerView>(R.id.recyclerView)
        v.adapter = _adapter
        val itemDecoration = object : StickyHeaderDecoration(this) {
            // Positions outside _list, such as during a list change, fall into the catch and
            // return null for no header.
            override fun getHeaderText(pos: Int): String? {
                return try {
                    _list[pos].letter
                } catch (e: Exception) {
                    null
                }
            }
        }.apply {
            setBackgroundColor(Color.WHITE)
            setTextOffset(utils.dpToPx(this@TagDetailAct, 12f).toInt())
        }
        v.addItemDecoration(itemDecoration)
        // Initial load; the same call is used by the offline retry.
        syncTag(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initEvent() {

        findCachedView<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        findCachedView<ImageView>(R.id.ivMore).setOnClickListener {
            val more = GroupMoreMenuDialog(this)
            more.setData(getString(R.string.string_change_tag_name), getString(R.string.string_tag_delete))
            // tvPutUser deletes the tag after the DeleteTagDialog confirms, and tvInvite renames
            // it.
            more.setClickListener {
                when (it.id) {
                    R.id.tvPutUser -> {
                        val delete = DeleteTagDialog(this)
                        delete.setClickListener { syncTag(1) }
                        delete.show()
                    }

                    R.id.tvInvite -> {
                        val remark = GroupRemarkDialog(this)
                        val title = getString(R.string.string_change_tag_name)
                        remark.setOptions(title, maxLength = 20)
                        remark.setRemarkListener(object : StringResultCallback {
                            override fun onResult(result: String?) {
                                // The new title is stored on tagBean first because syncTag(2)
                                // reads the title from tagBean when building the form.
                                tagBean?.title = result
                                syncTag(2)
                            }
                        })
                        remark.show()
                    }
                }
            }
            more.show()
        }
        findCachedView<TextView>(R.id.tvSend).setOnClickListener {
            startActivity<TagSendActivity>("id" to tagId)
        }
        findCachedView<TextView>(R.id.tvAddMember).setOnClickListener {
            // Sends the current unchecked member uids with type "add"; the picked uids come back
            // through onActivityResult with request code 255.
            startActivityForResult<CreateTagActivity>(
                255,
                "uids" to getUids(), "type" to "add"
            )
        }
        findCachedView<TextView>(R.id.tvEdit).setOnClickListener {
            // Rebinding every row makes the checkboxes appear; updateHeader then refreshes the
            // header and notifies the adapter again.
            editMode = true
            _adapter.notifyItemRangeChanged(0, _list.size)
            updateHeader()
        }
        findCachedView<StatusTextView>(R.id.tvConfirm).setOnClickListener {
            if (it.isSelected) {
                // Disabled to stop repeated submits; both syncTag(2) callbacks enable it again.
                it.isEnabled = false
                syncTag(2)
            }
        }
        findCachedView<MultipleLayout>(R.id.transLayout).offlineView?.setOnClickListener {
            syncTag(0)
        }
        // The add button of the empty state starts the same picker but without a "type" extra.
        findCachedView<MultipleLayout>(R.id.transLayout).findViewById<View>(R.id.tvAddTag)!!.setOnClickListener {
            startActivityForResult<CreateTagActivity>(
                255,
                "uids" to getUids()
            )
        }
        findCachedView<TextView>(R.id.tvCancel).setOnClickListener {
            editMode = false
            // Leaving edit mode clears every check so a later edit starts with nothing selected.
            for (user in _list) user.isChecked = false
            updateHeader()
        }
        findCachedView<EditText>(R.id.etContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search runs only when utils.isInputValid returns false for the field;
                // returning true consumes the IME action, and false lets the default handling run.
                if (!utils.isInputValid(findCachedView(R.id.etContent), 0)) {
                    searchUsers(findCachedView<EditText>(R.id.etContent).text.toString().trim())
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        findCachedView<TextView>(R.id.tvClear).setOnClickListener {
            findCachedView<EditText>(R.id.etContent).setText("")
            _list.clear()
            // Restores the full member list that a search had narrowed.
            _list.addAll(tagBean?.users ?: mutableListOf())
            findCachedView<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
            _adapter.notifyDataSetChanged()
        }

        findCachedView<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Emptying the field by hand restores the list just as the clear button does; any
                // exception here is swallowed.
                try {
                    findCachedView<TextView>(R.id.tvClear).visibility = if (s!!.isEmpty()) View.GONE else View.VISIBLE
                    if (s.isEmpty()) {
                        _list.clear()
                        _list.addAll(tagBean?.users ?: mutableListOf())
                        findCachedView<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
                        _adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
        })
        findCachedView<SideBar>(R.id.sideBar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onUpEvent(letter: String?) {
                // When the finger lifts, waits 100 ms off the main thread and then, on the main
                // thread, smooth-scrolls so the first row with that letter reaches the top; the
                // inner launch is a child of lifecycleScope and ends with the activity.
                lifecycleScope.launch(Dispatchers.IO) {
                    delay(100)
                    launch(Dispatchers.Main){
                        try {
                            if (_list.isNotEmpty()){
                                _list.find { it.letter == letter }?.let {
                                    val pos = _list.indexOf(it)
                                    val linearSmoothScroller = TopSmoothScroller(this@TagDetailAct)
                                    linearSmoothScroller.targetPosition = pos
                                    findCachedView<RecyclerView>(R.id.recyclerView).layoutManager?.startSmoothScroll(linearSmoothScroller)
                                }
                            }
                        }catch (e:Exception){}
                    }
                }
            }

            override fun onTouchingLetterChanged(letter: String?) {
                // While the finger moves over the bar, jumps straight to the first row whose
                // letter matches, without animation.
                try {
                    if (_list.isNotEmpty()){
                        _list.find { it.letter == letter }?.let {
                            val pos = _list.indexOf(it)
                            findCachedView<RecyclerView>(R.id.recyclerView).layoutManager?.scrollToPosition(pos)
                        }
                    }
                }catch (e:Exception){
                }
            }
        })
    }

    override fun initData() {
        initStatusBar(true)
        // Replaces the default empty-state texts with member-specific wording.
        findCachedView<MultipleLayout>(R.id.transLayout).findViewById<TextView>(R.id.tvEmptyHintTag)!!.text = getString(R.string.string_tag_empty_member)
        findCachedView<MultipleLayout>(R.id.transLayout).findViewById<TextView>(R.id.tvAddTag)!!.text = getString(R.string.string_tag_add_member)
        // Gives the side bar the overlay TextView that shows the touched letter.
        findCachedView<SideBar>(R.id.sideBar).setTextView(findCachedView<TextView>(R.id.tvLetter))
    }

    @SuppressLint("", "NotifyDataSetChanged")
    /**
     * @param mode 0-load  1-delete  2-edit 3-add
     * */
    fun syncTag(mode: Int) {
        // Mode 0 loads, 1 deletes the tag, 2 saves the remaining members and title, 3 saves the
        // uids picked in CreateTagActivity.
        when (mode) {
            // Mode 0 takes the content view on any success response, and the error view only on
            // failure.
            0 -> OkClientHelper.get(this@TagDetailAct, "tag/detail?tag_id=$tagId", SingleTagData::class.java,
                object : ResultCallback {
                    override fun onFailure(result: Any?) {
                        findCachedView<MultipleLayout>(R.id.transLayout).showError()
                    }
                    override fun onSuccess(result: Any?) {
                        result as SingleTagData
                        findCachedView<MultipleLayout>(R.id.transLayout).showContent()
                        if (result.code == 200) {
                            tagBean = result.data
                            // The title shows the member count, e.g. a tag with three users gives
                            // its title followed by "(3)".
                            findCachedView<TextView>(R.id.tvTitle).text =
                                "${result.data.title}(${result.data?.users?.size ?: 0})"
                            if (result.data.users.isEmpty()) findCachedView<MultipleLayout>(R.id.transLayout).showEmpty()
                            _list.clear()
                            try {
                                // The sort runs in place on the response's users list, which is
                                // the same list tagBean now holds, so later searches and restores
                                // keep the letter order. If the sort throws, _list stays empty.
                                Collections.sort(result.data.users, LetterComparator())
                                _list.addAll(result.data.users)
                            } catch (e: Exception) {

                            }
                            _adapter.notifyDataSetChanged()
                        }

                        // Non-200 responses also reach here and leave _list as cleared or as
                        // before; an empty list hides the side bar, while a filled one shows the
                        // search field, bottom bar and send button.
                        if (_list.isEmpty()) {
                            findCachedView<MultipleLayout>(R.id.transLayout).showEmpty()
                            findCachedView<SideBar>(R.id.sideBar).visibility = View.GONE
                        } else {
                            findCachedView<RelativeLayout>(R.id.rlSearch).visibility = View.VISIBLE
                            findCachedView<RelativeLayout>(R.id.rlBottom).visibility = View.VISIBLE
                            findCachedView<TextView>(R.id.tvSend).visibility = View.VISIBLE
                            findCachedView<SideBar>(R.id.sideBar).visibility = View.VISIBLE
                        }
                    }
                })

            1 -> OkClientHelper.post(this@TagDetailAct, "tag/delete",
                FormBody.Builder().add("tag_id", "$tagId").build(),
                BaseResData::class.java,
                object : ResultCallback {
                    override fun onFailure(result: Any?) {
                        showToast(DataConverter.convert(result))
                        findCachedView<MultipleLayout>(R.id.transLayout).showContent()
                    }

                    override fun onSuccess(result: Any?) {
                        result as BaseResData
                        findCachedView<MultipleLayout>(R.id.transLayout).showContent()
                        if (result.code == 200) {
                            // Posts a "refresh" event before finishing so other EventBus
                            // subscribers can reload their tag data.
                            EventBus.getDefault().post(TypedValueEvent("refresh", null))
                            finish()
                        } else showToast(result.msg)
                    }
                })

            2 -> {
                findCachedView<MultipleLayout>(R.id.transLayout).showProgress()
                // getUids runs before the request, while the checked users are still in
                // tagBean.users, so they are left out of user_ids. The same mode serves both
                // renaming and removing members.
                val form = FormBody.Builder().add("user_ids", getUids())
                OkClientHelper.post(this@TagDetailAct, "tag/save",
                    form.add("title", "${tagBean?.title}").add("tag_id", "$tagId").build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onFailure(result: Any?) {
                            findCachedView<StatusTextView>(R.id.tvConfirm).isEnabled = true
                            showToast(DataConverter.convert(result))
                            findCachedView<MultipleLayout>(R.id.transLayout).showContent()
                        }

                        override fun onSuccess(result: Any?) {
                            result as BaseResData
                            when (result.code) {
                                200 -> {
                                    editMode = false
                                    // Checked users are removed locally only after a 200, so a
                                    // failed save keeps the selection for a retry; updateHeader
                                    // then shows the reduced count.
                                    removeCheckedUsers()
                                    updateHeader()
                                    EventBus.getDefault().post(TypedValueEvent("refresh", null))
                                    showToast("")
                                }

                                else -> showToast(result.msg)
                            }

                            // An empty _list after the save makes tvSearchEmpty visible.
                            if (_list.isEmpty()) {
                                findCachedView<TextView>(R.id.tvSearchEmpty).visibility = View.VISIBLE
                            }
                            // The empty state is chosen from the full member list, not from the
                            // possibly filtered _list.
                            if (tagBean?.users.isNullOrEmpty()) {
                                findCachedView<MultipleLayout>(R.id.transLayout).showEmpty()
                            } else {
                                findCachedView<MultipleLayout>(R.id.transLayout).showContent()
                            }
                            findCachedView<StatusTextView>(R.id.tvConfirm).isEnabled = true
                        }
                    }
                )
            }

            3 -> {
                findCachedView<MultipleLayout>(R.id.transLayout).showProgress()
                // Sends the picked uid string as the whole user_ids value.
                val form = FormBody.Builder().add("user_ids", "$selectedUids")
                OkClientHelper.post(this@TagDetailAct, "tag/save",
                    form.add("title", "${tagBean?.title}").add("tag_id", "$tagId").build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onFailure(result: Any?) {
                            showToast(DataConverter.convert(result))
                            findCachedView<MultipleLayout>(R.id.transLayout).showContent()
                        }

                        override fun onSuccess(result: Any?) {
                            result as BaseResData
                            when (result.code) {
                                200 -> {
                                    showToast("")
                                    // On success the tag is reloaded from the server instead of
                                    // merging the picked users locally.
                                    syncTag(0)
                                    EventBus.getDefault().post(TypedValueEvent("refresh", null))
                                }

                                else -> showToast(result.msg)
                            }
                        }
                    }
                )
            }
        }
    }

    @SuppressLint("", "NotifyDataSetChanged")
    fun updateHeader() {
        // Shows the header controls for browsing or editing, based on editMode. In edit mode the
        // title is blank. Otherwise it shows the count from _list.size, which during a search is
        // the filtered count.
        findCachedView<ImageView>(R.id.ivMore).visibility = if (editMode) View.GONE else View.VISIBLE
        findCachedView<StatusTextView>(R.id.tvConfirm).visibility = if (!editMode) View.GONE else View.VISIBLE
        findCachedView<RelativeLayout>(R.id.rlSearch).visibility = if (!editMode) View.VISIBLE else View.GONE
        findCachedView<TextView>(R.id.tvAddMember).visibility = if (!editMode) View.VISIBLE else View.GONE
        findCachedView<TextView>(R.id.tvEdit).visibility = if (!editMode) View.VISIBLE else View.GONE
        findCachedView<TextView>(R.id.tvTitle).text = if (!editMode) "${tagBean?.title}(${_list.size})" else ""
        findCachedView<TextView>(R.id.tvSend).visibility = if (!editMode) View.VISIBLE else View.GONE
        findCachedView<ImageView>(R.id.ivBack).visibility = if (!editMode) View.VISIBLE else View.GONE
        findCachedView<TextView>(R.id.tvCancel).visibility = if (!editMode) View.GONE else View.VISIBLE

        // Rebinding every row applies the checkbox visibility for the new mode.
        _adapter.notifyDataSetChanged()
    }

    private fun getUids(): String {
        // Joins the uids of unchecked members with commas, e.g. users a, b, c with b checked give
        // "a,c". It reads tagBean.users, so members hidden by a search are still included. It
        // returns an empty string when no tag is loaded.
        return tagBean?.users?.filter { !it.isChecked }?.joinToString(",") { it.uid } ?: ""
    }


    private fun removeCheckedUsers() {
        // Both lists must be pruned because _list is a separate ArrayList from tagBean.users,
        // although they share the same beans and checked flags.
        _list.removeAll { it.isChecked }
        tagBean?.users?.removeAll { it.isChecked }
    }

    private fun buildCheckedLabel(): String {
        val checkedItems = _list.filter { it.isChecked }
        // Three checked rows give "(3)"; none give an empty string, so the confirm label falls
        // back to the bare text.
        return if (checkedItems.isEmpty()) "" else "(${checkedItems.size})"
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 255 is used by both add buttons; an empty or missing "uid" extra triggers
        // no save.
        if (resultCode == Activity.RESULT_OK && requestCode == 255) {
            selectedUids = data?.getStringExtra("uid")
            if (!selectedUids.isNullOrEmpty()) syncTag(3)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun searchUsers(keyword: String) {
        // Builds the no-result hint by formatting the keyword into a string resource and parsing
        // it as HTML, with the legacy mode flag on platforms that support it.
        val msg = if (isAtLeastN()) {
            Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), keyword), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_user), keyword))
        }
        findCachedView<TextView>(R.id.tvSearchEmpty).text = msg
        // Matches case-sensitive substrings of the nickname only; remarks are not searched, and
        // members with no nickname never match.
        val filteredList = tagBean?.users?.filter { it.nickname?.contains(keyword) == true }
        // With no match, the hint is shown but _list keeps its previous rows.
        if (filteredList.isNullOrEmpty()) {
            findCachedView<TextView>(R.id.tvSearchEmpty).visibility = View.VISIBLE
        } else {
            findCachedView<TextView>(R.id.tvSearchEmpty).visibility = View.GONE
            _list.clear()
            _list.addAll(filteredList)
            _adapter.notifyDataSetChanged()
        }
    }

    /** Looks a view up by id once and keeps it for later calls. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        // A lookup that finds nothing is not stored, so it is retried on the next call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view as T
    }

}
