/*
 * An EditText with a left icon that has an enabled look and a disabled look, and a right icon that
 * toggles password visibility. The constructor reads four drawables from the LSEditText
 * attributes. The focus listener swaps the left icon and forwards focus changes to an optional
 * callback. onTouchEvent flips the shared passwordVisible flag and the transformation method when
 * a tap ends over the right icon. Both paths redraw through
 * setCompoundDrawablesWithIntrinsicBounds, so they must pick the icons the same way.
 */
package com.welderia.lscplanet.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.welderia.lscplanet.R

/**
 * 带左侧图标和密码可见切换按钮的EditText
 */
class LSEditText : AppCompatEditText {

    private val leftDrawable: Drawable?
    private val leftDrawableDisable: Drawable?
    private val showDrawable: Drawable?
    private val hideDrawable: Drawable?
    private val hideDrawableWidth: Int

    private var passwordVisible: Boolean = false

    private var focusChangeCallback: ((View, Boolean) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LSEditText)
        leftDrawable = a.getDrawable(R.styleable.LSEditText_left)
        leftDrawableDisable = a.getDrawable(R.styleable.LSEditText_leftDisable)
        showDrawable = a.getDrawable(R.styleable.LSEditText_show)
        hideDrawable = a.getDrawable(R.styleable.LSEditText_hide)
        a.recycle()

        // If no hide drawable is given, the width is 0, and the focus listener then shows no right
        // icon at all.
        hideDrawableWidth = hideDrawable?.intrinsicWidth ?: 0
        // The initial icons are the disabled left icon and the hide icon, which matches the
        // starting state passwordVisible = false.
        setCompoundDrawablesWithIntrinsicBounds(leftDrawableDisable, null, hideDrawable, null)

        // This replaces any listener set from outside. Callers observe focus through
        // setFocusChangeCallback instead, which runs before the icons are updated.
        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            focusChangeCallback?.invoke(v, hasFocus)
            // The disabled icon is shown only when the field is both unfocused and empty.
            val leftDrawable = if (!hasFocus && TextUtils.isEmpty(text)) leftDrawableDisable
            else leftDrawable
            val rightDrawable = if (hideDrawableWidth == 0) null
            else when (passwordVisible) {
                true -> showDrawable
                false -> hideDrawable
            }
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null)
        }
    }

    fun setFocusChangeCallback(callback: (View, Boolean) -> Unit) {
        focusChangeCallback = callback
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            // The hit zone is a band as wide as the hide icon that ends 50 px from the right edge.
            // For example, with a width of 600 and a 48 px icon, a tap counts only for 502 < x <
            // 550.
            MotionEvent.ACTION_UP -> if (width - hideDrawableWidth - 50 < event.x && event.x < width - 50) {
                // The method is chosen from the old flag before the flag is flipped: visible text
                // becomes masked with PasswordTransformationMethod, and masked text becomes plain
                // with HideReturnsTransformationMethod.
                transformationMethod = when (passwordVisible) {
                    true -> PasswordTransformationMethod.getInstance()
                    false -> HideReturnsTransformationMethod.getInstance()
                }

                passwordVisible = !passwordVisible
                val leftDrawable = if (text.isEmpty() && !hasFocus()) leftDrawableDisable
                else leftDrawable
                val rightDrawable = when (passwordVisible) {
                    true -> showDrawable
                    false -> hideDrawable
                }
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null)
            }
        }

        // The event still goes to the base class, so cursor placement and focus handling also
        // happen for taps on the icon.
        return super.onTouchEvent(event)
    }
}
