/*
 * Sends account and app-information requests to CommonApi and hands each Rx stream to
 * RxHelper.subscribe together with the caller's CallbackSubscriber. The presenter keeps no state
 * of its own. Results reach the caller only through the subscriber it passes in. The view given to
 * the constructor is not used by any method shown.
 */
package com.welderia.lscplanet.mvp.presenter

import com.welderia.library.mvp.activity.ActivityPresenter
import com.welderia.library.mvp.view.MvpView
import com.welderia.library.net.MultipartBodyBuilder
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.api.CommonApi
import com.welderia.lscplanet.entity.NoticeEntity
import com.welderia.lscplanet.entity.SystemEntity
import com.welderia.lscplanet.entity.UploadEntity
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.net.RxHelper

/**
 * Unlike the other presenters, these calls use subscribe, not subscribeWithLifecycle, and pass no lifecycle
 * subject from the view. Each call creates its API proxy from the app's retrofit factory.
 */
class AccountPresenter(view: MvpView) : ActivityPresenter<MvpView>(view) {

    final fun uploadAvatar(image: String, callback: CallbackSubscriber<UploadEntity>) {
        // Builds a multipart body whose part named file is taken from the image string; the first
        // argument is passed as null.
        RxHelper.subscribe(LSApplication.app.retrofitFactory.create(CommonApi::class.java)
                .uploadFile(MultipartBodyBuilder.buildMultipartBody(null, "file", image)), callback)
    }

    final fun sendSmsCode(tel: String, callback: CallbackSubscriber<Void>) {
        // The Void type means the caller learns only whether the request succeeded; no response
        // body is expected.
        RxHelper.subscribe(LSApplication.app.retrofitFactory.create(CommonApi::class.java).sendCode(tel), callback)
    }

    final fun verifySmsCode(tel: String, code: String, callback: CallbackSubscriber<Void>) {
        RxHelper.subscribe(LSApplication.app.retrofitFactory.create(CommonApi::class.java).verifyTel(tel, code),
                callback)
    }

    final fun submitFeedback(type: Int, content: String, email: String, wechat: String,
                             callback: CallbackSubscriber<Void>) {
        // All four fields go to the API unchanged, and none is checked for emptiness here.
        RxHelper.subscribe(LSApplication.app.retrofitFactory.create(CommonApi::class.java)
                .submitFeedback(type, content, email, wechat), callback)
    }

    final fun getSystemInfo(callback: CallbackSubscriber<SystemEntity>) {
        // System info arrives as a SystemEntity through the callback.
        RxHelper.subscribe(LSApplication.app.retrofitFactory.create(CommonApi::class.java).getSystemInfo(), callback)
    }

    /**
     * Fetches notices, which arrive as a NoticeEntity.
     */
    final fun getNotices(callback: CallbackSubscriber<NoticeEntity>) {
        RxHelper.subscribe(LSApplication.app.retrofitFactory.create(CommonApi::class.java)
                .getNotices(), callback)
    }
}
