/*
 * Reads the user's profile through UserApi and wallet data through WalletApi; each call builds a
 * fresh proxy from the app's Retrofit factory and binds to the view's lifecycle subject.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.UserApi
import com.welderia.lscplanet.api.WalletApi
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.entity.WalletEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

class PersonalModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    /**
     * Asset info comes from the user profile endpoint, not the wallet one.
     */
    final fun getUserInfo(callback: CallbackSubscriber<ProfileEntity>) {
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(UserApi::class.java).getUserInfo(),
                view.getLifecycleSubject(), callback)
    }

    /**
     * Income detail is the wallet info response.
     */
    final fun getWalletInfo(callback: CallbackSubscriber<WalletEntity>) {
        // Independent of getUserInfo: both can be in flight together, and their callbacks may come
        // in either order.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(WalletApi::class.java).getWalletInfo(),
                view.getLifecycleSubject(), callback)
    }
}
