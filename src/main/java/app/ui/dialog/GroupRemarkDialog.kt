/*
 * Single-line text dialog. setOptions, setInitialRemark and setRemarkListener only store fields,
 * which initView reads when the dialog builds its view, so they are set before showing. A length
 * filter caps the input, and a watcher keeps the "n/max" counter current. Confirm trims the text
 * and either refuses it or passes it on and closes.
 */
package app.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.common.ui.BaseDialog
import com.ixnelin.moment.R

/**
 * Text input dialog of the remark kind (friend remark, group name, group nickname, tag name): a
 * title, an input of at most maxLength characters with its count, cancel and confirm. Confirm
 * hands the trimmed text to the listener; with notEmpty set, an empty text is refused.
 */
class GroupRemarkDialog(context: Context) : BaseDialog(context, R.style.CenterDialog) {

    private var title: String? = null
    /**
     * Defaults are a required text of at most 20 characters.
     */
    private var notEmpty = true
    private var maxLength = 20
    private var initialRemark: String? = null
    private var listener: StringResultCallback? = null

    override fun getLayoutId(): Int = R.layout.dialog_group_remark

    fun setOptions(title: String, notEmpty: Boolean = true, maxLength: Int = 20) {
        this.title = title
        this.notEmpty = notEmpty
        this.maxLength = maxLength
    }

    fun setInitialRemark(remark: String?) {
        initialRemark = remark
    }

    fun setRemarkListener(listener: StringResultCallback) {
        this.listener = listener
    }

    override fun initView() {
        title?.let { requireViewById<TextView>(R.id.tvTitle).text = it }
        val input = requireViewById<EditText>(R.id.etContent)
        val count = requireViewById<TextView>(R.id.tvCount)
        // LengthFilter counts chars, so both typing and pasting stop at maxLength.
        input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                count.text = "${s?.length ?: 0}/$maxLength"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // A longer remark is cut to fit: 25 characters with maxLength 20 shows the first 20.
        input.setText(initialRemark?.take(maxLength) ?: "")
        // Puts the cursor after the existing text.
        input.setSelection(input.text.length)
        count.text = "${input.text.length}/$maxLength"
        requireViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        requireViewById<TextView>(R.id.tvConfirm).setOnClickListener(::onConfirmClick)
        adjustWidth()
    }

    private fun onConfirmClick(view: View) {
        // Trimming means a text of only spaces counts as empty: "  ab " becomes "ab", and "   "
        // becomes "".
        val text = requireViewById<EditText>(R.id.etContent).text.toString().trim()
        if (notEmpty && text.isEmpty()) {
            Toast.makeText(context, R.string.string_input_not_empty, Toast.LENGTH_SHORT).show()
            // On refusal the dialog stays open so the user can keep typing.
            return
        }
        // With no listener the text is dropped, but the dialog still closes.
        listener?.onResult(text)
        dismiss()
    }
}
