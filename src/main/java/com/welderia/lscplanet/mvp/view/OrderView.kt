/*
 * Delivers a token result or a text message to the order screen.
 */
package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.TokenEntity

interface OrderView : MvpView {

    fun showMessage(message: String)

    fun showToken(token: TokenEntity)
}
