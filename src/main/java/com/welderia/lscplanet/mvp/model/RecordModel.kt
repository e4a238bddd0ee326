/*
 * Reads paged wallet records from WalletApi, from either the main list or the trans list, and
 * delivers each page as a List of RecordEntity to the caller's CallbackSubscriber. Both requests
 * are bound to the view's lifecycle subject through RxHelper, and the model keeps no state between
 * them.
 */
package com.welderia.lscplanet.mvp.model

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.WalletApi
import com.welderia.lscplanet.entity.RecordEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

class RecordModel(view: MvpView) : ActivityPresenter<MvpView>(view) {

    /**
     * page and size are sent to the server as given, with no bounds check here.
     */
    final fun getMainRecords(type: Int, page: Int, size: Int,
                            callback: CallbackSubscriber<List<RecordEntity>>) {
        // type, page and size reach getMainRecords in exactly this order, so callers must pass
        // them positionally as listed.
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(WalletApi::class.java)
                .getMainRecords(type, page, size), view.getLifecycleSubject(), callback)
    }

    /**
     * Takes the same parameters as getMainRecords but reads trans records instead of main records.
     */
    final fun getTransRecords(
            type: Int, page: Int, size: Int,
            callback: CallbackSubscriber<List<RecordEntity>>) {
        RxHelper.subscribeWithLifecycle(LSApplication.app.retrofitFactory.create(WalletApi::class.java)
                .getTransRecords(type, page, size), view.getLifecycleSubject(), callback)
    }
}
