package com.norrerix.smartbike.custom

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.InputFilter
import android.util.AttributeSet

/**
 * Code input. Its length is android:maxLength (6 when not set); the listener hears textCompleted
 * once that many characters are typed and textChanged for any shorter text.
 */
class SeparatedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = android.R.attr.editTextStyle)
    : AppCompatEditText(context, attrs, defStyleAttr) {

    private val codeLength = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6) ?: 6

    private var textChangedListener: TextChangedListener? = null

    init {
        filters = arrayOf(InputFilter.LengthFilter(codeLength))
    }

    fun setTextChangedListener(listener: TextChangedListener) {
        textChangedListener = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Also runs from the super constructor, before the listener can be set.
        val listener = textChangedListener ?: return
        if ((text?.length ?: 0) >= codeLength) listener.textCompleted(text) else listener.textChanged(text)
    }

    interface TextChangedListener {
        fun textChanged(text: CharSequence?)
        fun textCompleted(text: CharSequence?)
    }
}
