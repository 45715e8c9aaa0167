/*
 * Shows the user's contact tags in a list, lets them search, create and batch-delete tags through
 * the server, and switches between a browsing mode and a management mode. Tags fetched by
 * loadTags(0) are stored in originalTags as the full list and in displayedTags as what the adapter
 * renders. Searching rebuilds displayedTags from originalTags, and clearing the search restores
 * it. editMode drives both the row checkboxes and the toolbar, while the selection itself lives on
 * the TagBean objects. initData must assign the adapter and register with EventBus before
 * bindListeners runs; events from other screens remove a tag or trigger a reload.
 */
package com.ixnelin.moment.module.contact.tags

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.TypedValueEvent
import app.net.DataConverter
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import i.f.a.decor.SimpleTextWatcher
import app.ui.dialog.DeleteTagDialog
import app.ui.dialog.GroupRemarkDialog
import app.ui.dialog.StringResultCallback
import app.util2.utils
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.TagBean
import com.ixnelin.moment.entity.TagsData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class TagActivity : BaseAct() {

    /**
     * Assigned in initData; bindListeners reads it, so calling bindListeners first would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseHeaderQuickAdapter<TagBean?>
    /**
     * Read by convert on every bind, so a change only reaches the rows after a notify;
     * applyModeVisibility does that notify.
     */
    private var editMode = false
    /**
     * Backing list passed to the adapter; every change to it in this class is followed by a notify
     * call.
     */
    private val displayedTags: ArrayList<TagBean?> by lazy { ArrayList() }
    /**
     * Full server result kept for search and for clearing it; addAll copies references, so these
     * are the same TagBean instances as in displayedTags and isSelected set through one list is
     * seen in the other.
     */
    private val originalTags: ArrayList<TagBean?> by lazy { ArrayList() }

    /**
     * Wires every view click, the search key and the search text watcher to the handlers below.
     */
    @SuppressLint("SetTextI18n")
    override fun bindListeners() {
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { view: View? -> onBackClicked(view) } // OnBackClicked
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.findViewById<View>(R.id.tvAddTag)!!
            .setOnClickListener { view: View? -> onCreateTagClicked(view) } // OnCreateTagClicked
        findViewById<TextView>(R.id.tvCreateTag)!!.setOnClickListener { view: View? -> onAddTagClicked(view) } // OnAddTagClicked
        findViewById<TextView>(R.id.tvManage)!!.setOnClickListener { view: View? -> onManageClicked(view) } // OnManageClicked
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { view: View? -> onCancelManageClicked(view) } // OnCancelManageClicked
        // Position is used directly as an index into displayedTags by onItemClicked.
        adapter.setOnItemClickListener { view: View?, position: Int -> onItemClicked(view, position) } // OnItemClicked
        findViewById<ImageView>(R.id.ivHistory)!!.setOnClickListener { view: View? -> onHistoryClicked(view) } // OnHistoryClicked
        findViewById<TextView>(R.id.tvDelete)!!.setOnClickListener { view: View? -> onDeleteClicked(view) } // OnDeleteClicked
        findViewById<ImageView>(R.id.ivClear)!!.setOnClickListener { view: View? -> onClearSearchClicked(view) } // OnClearSearchClicked
        findViewById<EditText>(R.id.etContent)!!
            .setOnEditorActionListener { view: TextView?, actionId: Int, event: KeyEvent? ->
                onSearchEditorAction(
                    view,
                    actionId,
                    event
                )
            } // OnSearchEditorAction
        // Typing alone never filters; filtering happens only on the search key, and this watcher
        // only restores the full list once the field becomes empty.
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    val clear = findViewById<ImageView>(R.id.ivClear)!!
                    // The clear button is visible only while there is text; any exception here,
                    // including a null editable, is swallowed by the catch.
                    clear.visibility = if (editable!!.isEmpty()) View.GONE else View.VISIBLE
                    if (editable.isEmpty()) {
                        displayedTags.clear()
                        displayedTags.addAll(originalTags)
                        findViewById<TextView>(R.id.tvSearchEmpty)!!.visibility = View.GONE
                        adapter.notifyDataSetChanged()
                    }
                } catch (_: Exception) {
                }
            }
        })
    }

    override fun setupStatusBar() {
        initStatusBar(true)
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        // Binds one TagBean per row; every field tolerates a null bean.
        adapter = object : BaseHeaderQuickAdapter<TagBean?>(
            this,
            R.layout.item_tag,
            displayedTags as MutableList<TagBean?>?
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: SparseViewHolder, bean: TagBean?) {
                helper.getTextView(R.id.tvTagName).text = bean?.title
                // A null count shows as "(0)", so a tag with count 5 shows "(5)".
                helper.getTextView(R.id.tvTagCount).text =
                    "(" + (bean?.count ?: 0) + ")"
                // Each user contributes the remark if set, else the nickname, e.g. remark "A" plus
                // nickname "B" gives "A、B"; null users leave the text null.
                helper.getTextView(R.id.tvTagSummary).text = bean?.users?.joinToString("、") {
                    (if (it.remark.isNullOrEmpty()) it.nickname else it.remark)
                }
                // Checkbox state mirrors isSelected and is shown only in edit mode.
                helper.getView(R.id.checkbox).visibility =
                    if (editMode) View.VISIBLE else View.GONE
                helper.getView(R.id.checkbox).isSelected = bean?.isSelected == true
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView)!!.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // Type 0 fetches the tag list.
        loadTags(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tags
    }

    private fun onBackClicked(view: View?) {
        finish()
    }

    /**
     * Opens a naming dialog limited to 20 characters; the result is passed to createTagOnServer
     * with a non-null assertion.
     */
    private fun onCreateTagClicked(view: View?) {
        val dialog = GroupRemarkDialog(this)
        dialog.setOptions(getString(R.string.string_create_new_tag), maxLength = 20)
        dialog.setRemarkListener(object : StringResultCallback {
            override fun onResult(text: String?) {
                createTagOnServer(text!!)
            }
        })
        dialog.show()
    }

    private fun onClearSearchClicked(view: View?) {
        // Setting empty text also fires the watcher, which performs the same restore; this path
        // repeats it explicitly.
        findViewById<EditText>(R.id.etContent)!!.setText("")
        displayedTags.clear()
        displayedTags.addAll(originalTags)
        findViewById<TextView>(R.id.tvSearchEmpty)!!.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    private fun onSearchEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Only the search action is handled; returning true consumes it, false lets the editor
        // continue.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val key = findViewById<EditText>(R.id.etContent)!!
            // Filtering runs only when utils.isInputValid returns false for this field.
            if (!utils.isInputValid(key, 0)) {
                filterTags(findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
                return true
            }
        }
        return false
    }

    /**
     * Same flow as onCreateTagClicked, reached from tvCreateTag instead of tvAddTag.
     */
    private fun onAddTagClicked(view: View?) {
        val dialog = GroupRemarkDialog(this)
        dialog.setOptions(getString(R.string.string_create_new_tag), maxLength = 20)
        dialog.setRemarkListener(object : StringResultCallback {
            override fun onResult(text: String?) {
                createTagOnServer(text!!)
            }
        })
        dialog.show()
    }

    private fun onManageClicked(view: View?) {
        editMode = true
        applyModeVisibility()
    }

    private fun onCancelManageClicked(view: View?) {
        // Leaving management clears isSelected on the displayed tags and resets the delete label
        // to its plain text.
        editMode = false
        for (b in displayedTags) {
            b?.isSelected = false
        }
        findViewById<TextView>(R.id.tvDelete)!!.text = getString(R.string.string_delete)
        applyModeVisibility()
    }

    private fun onItemClicked(view: View?, position: Int) {
        if (editMode) {
            (displayedTags[position])?.isSelected = !(displayedTags[position])?.isSelected!!
            adapter.notifyItemChanged(position)
            // The label gains the selection count, e.g. two selected tags give the delete string
            // followed by "(2)"; zero gives the plain string.
            findViewById<TextView>(R.id.tvDelete)!!.text =
                (getString(R.string.string_delete) + (if (getSelectedCount() == 0) "" else "(" + getSelectedCount() + ")"))
        } else {
            // Outside edit mode the tap opens TagDetailAct with the tag id under the key "id".
            startActivity<TagDetailAct>("id" to displayedTags[position]?.id)
        }
    }

    private fun onHistoryClicked(view: View?) {
        startActivity<TagSendHistoryActivity>()
    }

    private fun onDeleteClicked(view: View?) {
        // With nothing selected a toast is shown and no dialog opens.
        if (getSelectedCount() == 0) {
            showToast("请选择要删除的标签")
            return
        }
        val dialog = DeleteTagDialog(this)
        // Confirming in the dialog starts the delete request via loadTags(1).
        dialog.setClickListener { view: View? -> onDeleteConfirmed(view) }
        dialog.show()
    }

    private fun onDeleteConfirmed(view: View?) {
        loadTags(1)
    }

    /**
     * A tag matches when its title contains the query ignoring case, or when all user nicknames
     * joined with no separator do; remarks are not searched. Example: nicknames "Ann" and "Bob"
     * join to "AnnBob", so "nB" matches across the boundary.
     */
    private fun filterTags(query: String) {
        val filtered =
            originalTags.filterNotNull().filter {
                try {
                    ((it.title?.contains(query, ignoreCase = true) == true) || it.users
                        .joinToString("") { u ->
                            u.nickname
                        }.contains(query, ignoreCase = true))
                } catch (e: Exception) {
                    // A tag whose check throws is left out of the results.
                    false
                }
            }
        displayedTags.clear()
        displayedTags.addAll(filtered)
        adapter.notifyDataSetChanged()
        // The empty message inserts the query into a string resource and renders it as HTML.
        if (displayedTags.isEmpty()) {
            findViewById<TextView>(R.id.tvSearchEmpty)!!.let { tv ->
                tv.visibility = View.VISIBLE
                // isAtLeastN selects the two-argument fromHtml with flags 0; otherwise the
                // one-argument form is used.
                tv.text = if (isAtLeastN()) Html.fromHtml(
                    String.format(
                        resources.getString(R.string.string_search_empty_tag),
                        query
                    ),
                    0
                )
                else Html.fromHtml(
                    String.format(
                        resources.getString(R.string.string_search_empty_tag),
                        query
                    )
                )
            }
        } else {
            findViewById<TextView>(R.id.tvSearchEmpty)!!.visibility = View.GONE
        }
    }

    /**
     * Type 0 fetches the list and type 1 deletes the selected tags; any other value does nothing.
     */
    fun loadTags(type: Int) {
        when (type) {
            0 -> OkClientHelper.get(this,
                "tag/get_list",
                TagsData::class.java,
                object :
                    ResultCallback {
                    // This branch only switches the container to its offline view; the parsed
                    // TagsData is handled in onFailure below.
                    override fun onSuccess(entity: Any?) {
                        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showOffline()
                    }

                    override fun onFailure(entity: Any?) {
                        val tags = entity as TagsData
                        // Only code 200 replaces the lists; otherwise the current contents stay
                        // and only the visibility below is updated.
                        if (tags.code == 200) {
                            displayedTags.clear()
                            displayedTags.addAll(tags.data ?: ArrayList())
                            adapter.notifyDataSetChanged()
                            // originalTags is copied from displayedTags after it is refilled, so
                            // both hold the same fresh instances and any earlier filtered view is
                            // replaced by the full list.
                            originalTags.clear()
                            originalTags.addAll(displayedTags)
                        }
                        // An empty list hides the history button and list container and shows the
                        // empty state; otherwise content and the browse bar are shown.
                        if (displayedTags.isEmpty()) {
                            findViewById<ImageView>(R.id.ivHistory)!!.visibility = View.GONE
                            findViewById<MultipleLayout?>(R.id.multipleLayout)?.showEmpty()
                            findViewById<RelativeLayout>(R.id.rlListContainer)!!.visibility = View.GONE
                        } else {
                            findViewById<ImageView>(R.id.ivHistory)!!.visibility = View.VISIBLE
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                            findViewById<RelativeLayout>(R.id.rlListContainer)!!.visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rlBrowseBar)!!.visibility = View.VISIBLE
                        }
                    }
                })

            1 -> {
                // A progress state covers the screen until one of the callbacks restores content.
                findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
                OkClientHelper.post(this,
                    "tag/delete",
                    FormBody.Builder().add("tag_id", getSelectedIds()).build(),
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onSuccess(entity: Any?) {
                            showToast(DataConverter.toMessage(entity))
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                        }

                        override fun onFailure(entity: Any?) {
                            val base = entity as BaseResData
                            findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                            // On code 200, the selected tags are collected from displayedTags and
                            // the same instances are removed from both lists.
                            if (base.code == 200) {
                                val toRemove = ArrayList<TagBean?>()
                                for (b in displayedTags) {
                                    if (b?.isSelected == true) toRemove.add(b)
                                }
                                displayedTags.removeAll(toRemove)
                                originalTags.removeAll(toRemove)
                                adapter.notifyDataSetChanged()
                                // Deleting the last tag shows the empty state and drops out of
                                // edit mode.
                                if (displayedTags.isEmpty()) {
                                    findViewById<MultipleLayout?>(R.id.multipleLayout)?.showEmpty()
                                    findViewById<RelativeLayout>(R.id.rlListContainer)!!.visibility =
                                        View.GONE
                                    editMode = false
                                    applyModeVisibility()
                                }
                                // Resets the label that onItemClicked had extended with a count.
                                findViewById<TextView>(R.id.tvDelete)!!.text =
                                    getString(R.string.string_delete)
                            } else {
                                // Any other code shows the server message and keeps the selection.
                                showToast(base.msg)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Delivered on the main thread; "delete" removes the matching tag locally, while "add" and
     * "refresh" reload the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun tagEvent(tagEvent: TypedValueEvent) {
        if (tagEvent.type == "delete") {
            // Only the first tag with that id is removed; the empty check below runs even when
            // nothing matched.
            val match = displayedTags.firstOrNull { it?.id == tagEvent.value }
            if (match != null) {
                displayedTags.remove(match)
                originalTags.remove(match)
                adapter.notifyDataSetChanged()
            }
            if (displayedTags.isEmpty()) {
                findViewById<MultipleLayout?>(R.id.multipleLayout)?.showEmpty()
                findViewById<RelativeLayout>(R.id.rlListContainer)!!.visibility = View.GONE
            }
        } else if (tagEvent.type == "add" || tagEvent.type == "refresh") {
            // refresh tags from server
            loadTags(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Swaps the title and toolbar between browsing and management, and notifies the adapter so
     * rows show or hide their checkboxes.
     */
    private fun applyModeVisibility() {
        findViewById<TextView>(R.id.tvTitle)!!.text =
            getString(if (!editMode) R.string.string_friend_tag else R.string.string_manager_tag)
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tvCreateTag)!!.visibility =
            if (!editMode) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvManage)!!.visibility =
            if (!editMode) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivBack)!!.visibility =
            if (!editMode) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvDelete)!!.visibility =
            if (editMode) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvCancel)!!.visibility =
            if (editMode) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivHistory)!!.visibility =
            if (editMode) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlBrowseBar)!!.visibility =
            if (editMode) View.GONE else View.VISIBLE
    }

    /**
     * Sends the new title with a progress state; on code 200 a toast is shown and the list is
     * reloaded, otherwise the server message is shown.
     */
    private fun createTagOnServer(title: String) {
        findViewById<MultipleLayout>(R.id.multipleLayout)!!.showProgress()
        OkClientHelper.post(this,
            "tag/create_title",
            FormBody.Builder().add("title", title).build(),
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(entity: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    showToast(DataConverter.toMessage(entity))
                }

                override fun onFailure(entity: Any?) {
                    findViewById<MultipleLayout>(R.id.multipleLayout)!!.showContent()
                    val base = entity as BaseResData
                    if (base.code == 200) {
                        showToast("标签已创建")
                        loadTags(0)
                    } else {
                        showToast(base.msg)
                    }
                }
            })
    }

    /**
     * Counts selected tags among displayedTags only.
     */
    private fun getSelectedCount(): Int {
        val selected = displayedTags.filterNotNull().filter { it.isSelected }
        return selected.size
    }

    /**
     * Builds the comma-joined id string sent by the delete request.
     */
    private fun getSelectedIds(): String {
        val selected = displayedTags.filterNotNull().filter { it.isSelected }
        return selected.joinToString(",") { it.id }
    }
}
