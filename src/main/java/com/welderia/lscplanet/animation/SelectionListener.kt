/*
 * Callbacks delivering a selected string, optionally with a label id.
 */
package com.welderia.lscplanet.animation

interface SelectionListener {
    fun onSelect(value: String)
    fun onSelectWithLabel(value: String, labelId: String)
}
