/*
 * Lets the user edit a personal signature of at most 50 characters and hands the trimmed result
 * back to the calling screen. initData reads the "sign" extra and prefills the input, and the text
 * watcher keeps the "current / 50" counter in step as the user types. Save either shows a toast
 * when nothing changed or returns the text under "content" with RESULT_OK and closes. Every view
 * access goes through findCachedViewById, which memoizes lookups in viewCache.
 */
package com.ixnelin.moment.module.user.userInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.BaseAct;
import com.ixnelin.moment.extension.OreoKt;
import com.ixnelin.moment.widget.StatusTextView;

import i.f.a.decor.SimpleTextWatcher;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * 功能：个性签名
 */
public final class EditSignActivity extends BaseAct {
    public String signText;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override public void bindListeners() {
        findCachedViewById(R.id.ivBack).setOnClickListener(v -> finish());
        findCachedViewById(R.id.tvSave).setOnClickListener(v -> {
            // The unchanged case needs both a match with the original and a non-empty original.
            // With no original sign, saving returns a result even for empty input. Example:
            // original "hi" and input " hi " trim to the same text, so only the toast shows.
            if (TextUtils.equals(signText, StringsKt.trim(((EditText) findCachedViewById(R.id.edtInput)).getText().toString()).toString()) && !TextUtils.isEmpty(signText)) {
                showToast("内容未更改");
                return;
            }
            // The returned text is trimmed, so the 50-character limit applies to the untrimmed
            // input and the result can be shorter.
            setResult(Activity.RESULT_OK, new Intent().putExtra("content", StringsKt.trim(((EditText) findCachedViewById(R.id.edtInput)).getText().toString()).toString()));
            finish();
        });
        ((EditText) findCachedViewById(R.id.edtInput)).addTextChangedListener(new SimpleTextWatcher() {
            // The counter string resource is formatted with the current length and the limit 50,
            // then rendered as HTML. From Android N the legacy-mode overload is used.
            @SuppressLint("SetTextI18n")
            @Override public void afterTextChanged(Editable s) {
                ((TextView) findCachedViewById(R.id.tvInputCount)).setText(OreoKt.isAtLeastN() ? Html.fromHtml(String.format(getString(R.string.string_current_input_count), s != null ? s.length() : null, 50), Html.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml(String.format(getString(R.string.string_current_input_count), s != null ? s.length() : null, 50)));
            }
        });
    }

    @Override public int getLayoutId() {
        // The title, hint, info text and hidden content block for this screen are set in
        // initViews.
        return R.layout.activity_announce_group;
    }

    @Override public void initData() {
        ((EditText) findCachedViewById(R.id.edtInput)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // This is null when the caller passes no "sign" extra, which leaves the field empty and
        // skips the prefill.
        signText = getIntent().getStringExtra("sign");
        if (!TextUtils.isEmpty(signText)) {
            ((EditText) findCachedViewById(R.id.edtInput)).setText(signText);
            // The catch keeps a failure here from closing the screen, for example a selection
            // index past the end of a text the filter has shortened.
            try {
                ((EditText) findCachedViewById(R.id.edtInput)).setSelection(signText.length());
                ((TextView) findCachedViewById(R.id.tvInputCount)).setText(OreoKt.isAtLeastN() ? Html.fromHtml(String.format(getString(R.string.string_current_input_count), signText == null ? 0 : signText.length(), 50), Html.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml(String.format(getString(R.string.string_current_input_count), signText == null ? 0 : signText.length(), 50)));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Sets fixed texts on the layout, hides layoutContent, and marks the save button as selected.
     */
    @SuppressLint("SetTextI18n")
    @Override public void initViews() {
        setHideKeyboardOnTouch(true);
        ((TextView) findCachedViewById(R.id.tvLayoutTitle)).setText("个性签名");
        ((ConstraintLayout) findCachedViewById(R.id.layoutContent)).setVisibility(View.GONE);;
        ((EditText) findCachedViewById(R.id.edtInput)).setHint("请输入你的个性签名");
        ((TextView) findCachedViewById(R.id.tvInfo)).setText("最多输入50个字");
        ((StatusTextView) findCachedViewById(R.id.tvSave)).setSelected(true);
    }

    /** Looks up a view by id, caching it after the first successful lookup. */
    public View findCachedViewById(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        // Only non-null results are cached, so an id missing from the layout is searched again on
        // every call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
