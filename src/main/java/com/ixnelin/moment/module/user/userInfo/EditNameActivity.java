/*
 * Edits one short text chosen by the int extra "type" and returns it to the caller. initViews sets
 * the title and hint, and for type 1 also a 40-character input filter. It then preloads the "name"
 * extra into the field and keeps it in originalText. A TextWatcher keeps the counter label in step
 * with the field. onSaveClick returns the trimmed text under "content" with RESULT_OK only when it
 * differs from originalText.
 */
package com.ixnelin.moment.module.user.userInfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.Utils;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.extension.OreoKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 0：修改昵称，1：修改好友备注，2：修改群名称
 */
public final class EditNameActivity extends BaseAct {
    /**
     * Holds the "name" extra as received, possibly null. onSaveClick compares the trimmed input
     * against it to detect an unchanged value.
     */
    public String originalText;
    public int editType;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public EditNameActivity() {
        super();
    }

    @Override
    public void setupStatusBar() {
        initStatusBar(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_name;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initViews() {
        int type = getIntent().getIntExtra("type", 0);
        editType = type;
        int remarkMaxLength = 40;
        // Types other than 0, 1 and 2 skip all three branches and keep the layout's own title and
        // hint, but the name below is still preloaded.
        if (type == 0) {
            ((TextView) findCachedViewById(R.id.tvTitle)).setText("\u4fee\u6539\u6635\u79f0");
            ((EditText) findCachedViewById(R.id.etContent)).setHint("\u8bf7\u8f93\u5165\u6635\u79f0");
        } else if (type == 1) {
            ((TextView) findCachedViewById(R.id.tvTitle)).setText("\u4fee\u6539\u5907\u6ce8");
            EditText etContent = (EditText) findCachedViewById(R.id.etContent);
            etContent.setHint("\u8bf7\u8f93\u5165\u597d\u53cb\u5907\u6ce8");
            // Caps remark input at 40 characters. The counter starts at "0/40", so it shows a
            // value even when no name is passed in.
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            ((TextView) findCachedViewById(R.id.tvCount)).setText("0/40");
        } else if (type == 2) {
            ((TextView) findCachedViewById(R.id.tvTitle)).setText("\u4fee\u6539\u7fa4\u540d\u79f0");
            ((EditText) findCachedViewById(R.id.etContent)).setHint("\u8bf7\u8f93\u5165\u7fa4\u540d\u79f0");
        }
        String name = originalText = getIntent().getStringExtra("name");
        // Any exception from the setup below is swallowed, such as a format string that does not
        // fit two int arguments. The field and counter are then left partly filled.
        try {
            if (!TextUtils.isEmpty(name)) {
                EditText etContent = (EditText) findCachedViewById(R.id.etContent);
                etContent.setText(originalText);
                etContent.setSelection(originalText.length());
                TextView tvCount = (TextView) findCachedViewById(R.id.tvCount);
                // The shown limit is 40 for type 1 and 14 for every other type. For example, a
                // preloaded name "Tom" with type 0 makes the format receive 3 and 14.
                String countText = String.format(getString(R.string.string_current_input_count),
                        originalText.length(), editType != 1 ? 14 : remarkMaxLength);
                Spanned spanned;
                // The two-argument Html.fromHtml exists only from API level 24, so the
                // one-argument form is the fallback when isAtLeastN is false.
                if (OreoKt.isAtLeastN()) {
                    spanned = Html.fromHtml(countText, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(countText);
                }
                tvCount.setText(spanned);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void bindListeners() {
        ((TextView) findCachedViewById(R.id.tvSave)).setOnClickListener(v -> onSaveClick(v));
        ((ImageView) findCachedViewById(R.id.ivBack)).setOnClickListener(v -> onBackClick(v));
        EditText etContent = (EditText) findCachedViewById(R.id.etContent);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                TextView tvCount = (TextView) findCachedViewById(R.id.tvCount);
                int remarkMaxLength = 40;
                // Recomputed after every edit with the same limits as initViews. A null Editable
                // counts as length 0.
                String countText = String.format(getString(R.string.string_current_input_count),
                        editable == null ? 0 : editable.length(), editType != 1 ? 14 : remarkMaxLength);
                Spanned spanned;
                if (OreoKt.isAtLeastN()) {
                    spanned = Html.fromHtml(countText, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(countText);
                }
                tvCount.setText(spanned);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    private void onSaveClick(View v) {
        // a friend remark may be left empty, other names may not
        if (editType != 1) {
            EditText etContent = (EditText) findCachedViewById(R.id.etContent);
            if (Utils.Companion.isInputEmpty(etContent, 0)) {
                showToast("\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
        }
        int contentId = R.id.etContent;
        // Only trim is applied before comparing, and newlines are removed afterwards in the
        // returned text. Original "Tom" and input " Tom " match, so the toast shows and nothing is
        // returned, while input "Tommy" differs and "Tommy" is sent back. A null originalText
        // never equals the input, so for type 1 even an empty remark is returned.
        if (!Intrinsics.areEqual(originalText,
                StringsKt.trim((CharSequence) ((EditText) findCachedViewById(contentId)).getText().toString()).toString())) {
            setResult(RESULT_OK,
                    new Intent()
                    .putExtra("content",
                    StringsKt.trim((CharSequence) ((EditText) findCachedViewById(contentId)).getText().toString())
                    .toString().replace("\n", "")));
            finish();
        } else {
            showToast("\u672a\u505a\u4fee\u6539");
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    // looks a view up by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
