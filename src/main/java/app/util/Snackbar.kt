package app.util

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** A short Snackbar with [text] at the bottom of the screen holding [view]; nothing for empty text. */
fun showSnackbar(view: View, text: String?) {
    if (!text.isNullOrEmpty()) Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show()
}
