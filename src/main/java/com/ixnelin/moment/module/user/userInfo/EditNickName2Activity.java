/*
 * Nickname-only editor that preloads the "name" extra and keeps a counter label against a fixed
 * limit of 14 through a TextWatcher. On save it returns the trimmed text under "content" with
 * RESULT_OK. Unlike the multi-type editor, it returns even when the text is unchanged, and it
 * applies the empty check on every save.
 */
package com.ixnelin.moment.module.user.userInfo;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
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

import kotlin.text.StringsKt;

/**
 * 修改昵称
 */
public final class EditNickName2Activity extends BaseAct {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public EditNickName2Activity() {
        super();
    }

    @Override
    public void setupStatusBar() {
        initStatusBar(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_nickname_2;
    }

    @Override
    public void initViews() {
        String name = getIntent().getStringExtra("name");
        try {
            // When the extra is null or empty, the field stays blank, and the counter keeps the
            // layout's text until the first edit triggers the watcher.
            if (!TextUtils.isEmpty(name)) {
                EditText etContent = (EditText) findCachedViewById(R.id.etContent);
                etContent.setText(name);
                etContent.setSelection(name == null ? 0 : name.length());
                TextView tvCount = (TextView) findCachedViewById(R.id.tvCount);
                // For a name "Alice" the format receives 5 and 14. An exception from format or
                // fromHtml is swallowed by the catch below.
                String countText = String.format(getString(R.string.string_current_input_count),
                        name == null ? 0 : name.length(), 14);
                Spanned spanned;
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
                // Runs after each change, so the count follows every keystroke. A null Editable
                // counts as 0.
                String countText = String.format(getString(R.string.string_current_input_count),
                        editable == null ? 0 : editable.length(), 14);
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
        int contentId = R.id.etContent;
        EditText etContent = (EditText) findCachedViewById(contentId);
        // When isInputEmpty reports the field empty, a toast shows and the method returns without
        // setting a result or finishing.
        if (Utils.Companion.isInputEmpty(etContent, 0)) {
            showToast("\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        // Trim runs first and newlines are removed afterwards, so input " Al\nice " is returned as
        // "Alice".
        setResult(RESULT_OK,
                new Intent()
                .putExtra("content",
                StringsKt.trim((CharSequence) ((EditText) findCachedViewById(contentId)).getText().toString())
                .toString().replace("\n", "")));
        finish();
    }

    private void onBackClick(View v) {
        finish();
    }

    // looks a view up by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        // Only found views are cached. A missing id returns null on every call, and the casts
        // above would then fail.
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
