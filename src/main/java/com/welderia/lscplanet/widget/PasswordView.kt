/*
 * Turns an EditText into a fixed six-digit numeric password input. The constructor limits input to
 * 6 numeric characters and hides the cursor and background. onTextChanged reports the current
 * digits and whether all of them are entered, and onDraw paints six boxes, with a dot for each
 * typed digit in place of the text.
 */
package com.welderia.lscplanet.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.AppCompatEditText
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet

import com.welderia.lscplanet.R

/**
 * 6 位数字密码框：每位一个方框，已输入的位画圆点，输入由软键盘完成
 */
class PasswordView : AppCompatEditText {

    /**
     * This value sets the input filter, the completion check and the number of boxes, so changing
     * it changes all three together.
     */
    private val passwordLength = 6
    private var passwordListener: ((String, Boolean) -> Unit)? = null
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.LTGRAY
        strokeWidth = 2f
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr) {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The LengthFilter drops text past the sixth character, so the listener never sees more
        // than 6 digits.
        filters = arrayOf(InputFilter.LengthFilter(passwordLength))
        isCursorVisible = false
        isLongClickable = false
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The listener gets the digits typed so far and whether all 6 are in.
     */
    fun setPasswordListener(listener: (String, Boolean) -> Unit) {
        passwordListener = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        passwordListener?.invoke(text.toString(), text?.length == passwordLength)
    }

    override fun onDraw(canvas: Canvas) {
        // The text itself is not drawn; each box shows a dot once its digit is typed.
        val boxWidth = width.toFloat() / passwordLength
        val radius = Math.min(boxWidth, height.toFloat()) / 8
        for (i in 0 until passwordLength) {
            val left = i * boxWidth
            canvas.drawRect(left + 4, 4f, left + boxWidth - 4, height - 4f, boxPaint)
            if (i < length()) {
                canvas.drawCircle(left + boxWidth / 2, height / 2f, radius, dotPaint)
            }
        }
    }
}
