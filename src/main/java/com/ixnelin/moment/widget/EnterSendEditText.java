/*
 * An edit text whose Enter key can act as the editor action instead of a newline, switched per
 * user by a saved preference.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import app.util2.PrefsUtils;
import com.ixnelin.moment.core.App;

import java.util.LinkedHashMap;

public final class EnterSendEditText extends AppCompatEditText {

    public EnterSendEditText(Context context) {
        super(context);
        new LinkedHashMap();
    }

    public EnterSendEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        new LinkedHashMap();
    }

    public EnterSendEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new LinkedHashMap();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // The connection is created first and only editorInfo is edited afterward; the input
        // method reads those options after this method returns.
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        try {
            // The key joins "enterSendMsg" with App.uid, so each user id has its own setting, off
            // by default. Any exception leaves editorInfo unchanged, and the connection is still
            // returned.
            if (PrefsUtils.getBoolean2(getContext(), "enterSendMsg" + App.uid, false)) {
                // clear IME_FLAG_NO_ENTER_ACTION so Enter triggers the editor action
                editorInfo.imeOptions &= -1073741825;
            }
        } catch (Exception unused) {
        }
        return connection;
    }
}
