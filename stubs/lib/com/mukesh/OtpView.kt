// A small stand-in for the com.mukesh OtpView library, written for this app, with only the
// members the app calls: a 4-digit code field that reports the code once all digits are in.
package com.mukesh

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Called with the whole code when its last digit is entered.
 */
fun interface OnOtpCompletionListener {
    fun onOtpCompleted(otp: String)
}

/**
 * An edit text that takes up to OTP_LENGTH ASCII digits and calls the completion listener when
 * the last one is entered.
 */
class OtpView : AppCompatEditText {

    private var completionListener: OnOtpCompletionListener? = null

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        setUp()
    }

    fun setOtpCompletionListener(listener: OnOtpCompletionListener) {
        completionListener = listener
    }

    private fun setUp() {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(OTP_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == OTP_LENGTH) {
                    completionListener?.onOtpCompleted(s.toString())
                }
            }
        })
    }

    companion object {
        const val OTP_LENGTH = 4
    }
}
