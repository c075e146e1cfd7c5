// Stands in for MaterialSearchView: a search bar (text box R.id.ed_search_text and a close button),
// hidden until showSearch or a tap on the menu item given to setMenuItem.
package com.claudiodegio.msv

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

class MaterialSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val text = EditText(context)
    private var listener: OnSearchViewListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        if (background == null) setBackgroundColor(Color.WHITE)
        text.id = R.id.ed_search_text
        text.setSingleLine()
        text.setTextColor(Color.BLACK)
        text.setHintTextColor(Color.GRAY)
        text.imeOptions = EditorInfo.IME_ACTION_SEARCH
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                listener?.onQueryTextChange(s.toString())
            }
            override fun afterTextChanged(s: Editable) {}
        })
        text.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (actionId == EditorInfo.IME_NULL && event?.action == KeyEvent.ACTION_DOWN)) {
                hideKeyboard()
                listener?.onQueryTextSubmit(text.text.toString())
                true
            } else false
        }
        addView(text, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val close = ImageButton(context)
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        close.setBackgroundColor(Color.TRANSPARENT)
        close.contentDescription = "Cerrar búsqueda"
        close.setOnClickListener { closeSearch() }
        addView(close, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    fun setOnSearchViewListener(listener: OnSearchViewListener?) {
        this.listener = listener
    }

    /** A tap on the item opens the search. */
    fun setMenuItem(item: MenuItem?) {
        item?.setOnMenuItemClickListener {
            showSearch(true)
            true
        }
    }

    /** Shows the bar with the keyboard on its text box; [animate] is accepted and not used. */
    fun showSearch(animate: Boolean) {
        if (visibility == View.VISIBLE) return
        visibility = View.VISIBLE
        text.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(text, 0)
        listener?.onSearchViewShown()
    }

    /** Clears the text and hides the bar; reports onSearchViewClosed only if it was shown. */
    fun closeSearch() {
        if (visibility != View.VISIBLE) return
        text.setText("")
        hideKeyboard()
        visibility = View.GONE
        listener?.onSearchViewClosed()
    }

    private fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(windowToken, 0)
    }
}
