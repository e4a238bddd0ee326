/*
 * hidden is fixed at construction, so switching between dots and plain text needs a new instance
 * set on the field.
 */
package com.welderia.lscplanet.helper

import android.text.method.PasswordTransformationMethod
import android.view.View

/**
 * Shows the field's text as dots while hidden is true, and as typed otherwise.
 */
class PasswordTransformation(private val hidden: Boolean) : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View): CharSequence =
            if (hidden) super.getTransformation(source, view) else source
}
