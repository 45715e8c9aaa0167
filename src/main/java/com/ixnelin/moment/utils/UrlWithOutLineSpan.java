/*
 * URL span built with a null URL whose text keeps link styling but draws no underline.
 */
package com.ixnelin.moment.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class UrlWithOutLineSpan extends URLSpan
{

    protected UrlWithOutLineSpan()
    {
        super((String) null);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        // Runs after super, which turns the underline on, so this call overrides it.
        tp.setUnderlineText(false);
    }
}
