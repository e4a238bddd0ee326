/*
 * Runs a task list inside a parent miner screen and wires each task to its action, one of which is
 * a rewarded video ad. loadData, onRetry and each finished task load the list through
 * TaskPresenter, which answers with showRecords or refresh. Both of those end the parent's
 * pull-to-refresh. A tap checks the parent's system entity, then the task's status, and only then
 * does the row position pick an action. taskId holds the tapped task, so callbacks that arrive
 * later report the matching one. initRecyclerView must run before the lifecycle methods, because
 * it creates the ad object they use.
 */
package com.welderia.lscplanet.miner

import android.app.Activity
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.welderia.library.crypto.Casts
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.TaskAdapter
import com.welderia.lscplanet.base.ScrollableFragment
import com.welderia.lscplanet.entity.TaskEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.main.WebActivity
import com.welderia.lscplanet.mvp.presenter.TaskPresenter
import com.welderia.lscplanet.mvp.view.MinerViews
import com.welderia.lscplanet.personal.FeedBackActivity
import com.welderia.lscplanet.widget.dialog.PromptDialog
import com.welderia.lscplanet.widget.scrollable.Scrollable
import kotlinx.android.synthetic.main.fragment_task.*
import org.jetbrains.anko.support.v4.intentFor

/**
 * Grid of tasks in two columns. Some tasks open web pages, some show a rewarded video ad and one
 * opens feedback. A finished task is reported through doTask, and the list is then reloaded.
 */
class TasksFragment : ScrollableFragment(), RewardedVideoAdListener, MinerViews.MyMinerView, Scrollable {

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val appId = "ca-app-pub-0000000000000000~0000000000"
    /**
     * Compared in onActivityResult as this.requestCode, because that method's own parameter
     * shadows the name.
     */
    private val requestCode = 101

    /**
     * Set in initRecyclerView; onPause, onResume, onDestroy and the ad callbacks read it, and a
     * lateinit read before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var mRewardedVideoAd: RewardedVideoAd
    /**
     * Holds the task chosen by the last tap, so the delayed report and the ad completion callback
     * send that id to doTask.
     */
    private var taskId = 0

    override fun getRecyclerView(): RecyclerView = rv_task


    private val taskPresenter by lazy { TaskPresenter(this) }

    private val taskAdapter by lazy { TaskAdapter() }

    override fun initRecyclerView() {
        // The ad SDK is set up each time the list is set up, and this fragment becomes the
        // listener for every rewarded video event.
        MobileAds.initialize(context, appId)
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
        mRewardedVideoAd.rewardedVideoAdListener = this
        rv_task.apply {
            adapter = taskAdapter
            layoutManager = GridLayoutManager(context, 2)
        }
        taskAdapter.setOnItemClickListener { adapter, view, position ->
            val parent = Casts.safeCast<MinerFragmentNew>(parentFragment)
            val system = parent?.systemEntity
            // Until the parent has a system entity, taps only start loading it.
            if (system == null) {
                parent?.loadSystemInfo()
            } else {
                // A task value of 1 enables tasks, and any other value shows the maintenance
                // prompt; inside that branch, a task whose status is not 1 only shows the
                // coming-soon prompt.
                if (system.task == 1) {
                    val entity = taskAdapter.data[position]
                    if (entity.status != 1) {
                        PromptDialog.factory.newInstance(getString(R.string.come_soon))
                            .showDialog(childFragmentManager)
                    } else {
                        taskId = entity.taskId
                        // Each task is identified by its position in the list
                        when (position) {
                            0 -> {
                                // The invite URL joins the Retrofit base URL, whose path ends in a
                                // slash, with "v1/user/extension/" and the user's token.
                                WebActivity.openUrl(context(), getString(R.string.invite_code),
                                    "${LSApplication.retrofitFactory.retrofit().baseUrl()}v1/user/extension/${AppUtils.instance.token}")
                            }
                            2 -> {
                                AppUtils.instance.openUrl(context!!,
                                    "https://offer.example/install?pid=app")
                                // The task is reported 3000 ms after the link is opened, and the
                                // list reloads once doTask calls back.
                                rv_task.postDelayed({
                                    taskPresenter.doTask(taskId) {
                                        onRetry()
                                    }
                                }, 3000)
                            }
                            3 -> {
                                // A finish value of 1 marks the task as done; otherwise the ad
                                // starts loading, and the report waits for
                                // onRewardedVideoCompleted.
                                if (entity.finish == 1) {
                                    PromptDialog.factory.newInstance(getString(R.string.mission_has_completed))
                                        .showDialog(childFragmentManager)
                                } else {
                                    loadRewardedAd()
                                }
                            }
                            4 -> {
                                // The task's profit goes along as "power", and the result returns
                                // to onActivityResult with this request code.
                                startActivityForResult(
                                    intentFor<FeedBackActivity>("power" to entity.profit),
                                    requestCode)
                            }
                        }
                    }
                } else {
                    PromptDialog.factory.newInstance(getString(R.string.system_maintain))
                        .showDialog(childFragmentManager)
                }
            }
        }
    }

    override fun loadData() {
        taskPresenter.loadTaskList()
    }

    override fun onRetry() {
        taskPresenter.loadTaskList()
    }

    override fun getLayoutId() = R.layout.fragment_task

    /**
     * Only a non-null empty list shows the empty view; the parent refresh ends as successful
     * either way.
     */
    override fun showRecords(records: List<TaskEntity>?) {
        taskAdapter.setNewData(records)
        if (records != null && records.isEmpty()) {
            showEmpty()
        }
        Casts.safeCast<MinerFragmentNew>(parentFragment)?.finishRefresh(true)
    }

    /**
     * Answers a failed load by showing the network error and ending the parent refresh as failed.
     */
    override fun refresh() {
        showNetworkError()
        Casts.safeCast<MinerFragmentNew>(parentFragment)?.finishRefresh(false)
    }

    /**
     * Shows the ad as soon as it is loaded and hides the spinner that loadRewardedAd started.
     */
    override fun onRewardedVideoAdLoaded() {
        if (mRewardedVideoAd.isLoaded) {
            hideProgress()
            mRewardedVideoAd.show()
        }
    }

    override fun onRewardedVideoCompleted() {
        // Reports the last tapped task, then reloads the list and broadcasts
        // action_refresh_profile, running the local receivers before sendBroadcastSync returns.
        taskPresenter.doTask(taskId) {
            onRetry()
            LocalBroadcastManager.getInstance(context())
                .sendBroadcastSync(Intent("action_refresh_profile"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A submitted feedback finishes the feedback task on the server.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            onRetry()
            LocalBroadcastManager.getInstance(context())
                .sendBroadcastSync(Intent("action_refresh_profile"))
        }
    }

    /**
     * The task is reported only in onRewardedVideoCompleted, so the other ad events need no action
     * here.
     */
    override fun onRewardedVideoAdClosed() {
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoStarted() {
    }

    override fun onRewarded(item: RewardItem) {
    }

    /**
     * On a load failure only the spinner is hidden and nothing is reported, so a later tap can
     * load the ad again.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        hideProgress()
    }

    private fun loadRewardedAd() {
        // A request, and the spinner with it, starts only when no ad is loaded yet; the spinner is
        // hidden by either the loaded or the failed callback.
        if (!mRewardedVideoAd.isLoaded) {
            showProgress()
            val id = AppUtils.instance.deviceId
            val adRequest = AdRequest.Builder().addTestDevice(id).build()
            mRewardedVideoAd.loadAd(adUnitId, adRequest)
        }
    }

    /**
     * The ad object follows the fragment's pause, resume and destroy, using the fragment's
     * context.
     */
    override fun onPause() {
        super.onPause()
        mRewardedVideoAd.pause(context)
    }

    override fun onResume() {
        super.onResume()
        mRewardedVideoAd.resume(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        mRewardedVideoAd.destroy(context)
    }

    override fun getScrollableView() = getRecyclerView()
}
