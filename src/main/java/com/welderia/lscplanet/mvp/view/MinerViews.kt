/*
 * Groups five view contracts for the miner screens: the miner list, buying, starting, detail and
 * records. Presenters call them to deliver results or errors.
 */
package com.welderia.lscplanet.mvp.view

import com.welderia.library.mvp.view.MvpView
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.entity.MinerResultEntity
import com.welderia.lscplanet.entity.MyMinerEntity
import com.welderia.lscplanet.entity.TaskEntity
import com.welderia.lscplanet.entity.WorkingMiner

interface MinerViews {

    interface MinerListView : MvpView {
        /**
         * Both list callbacks accept null, so implementers must handle a missing list.
         */
        fun showMyMiners(list: List<MyMinerEntity>?)
        fun showMiners(list: List<MinerEntity>?)
        /**
         * Carries both a numeric code and a message, letting the view branch on the code.
         */
        fun showError(code: Int, msg: String)
    }

    interface MinerBuyView : MvpView {

        fun showBuyResult(entity: MinerResultEntity)

        fun showError(code: Int, msg: String)
    }

    interface MinerOpenView : MvpView {

        /**
         * Reports by list position rather than by entity, so the view must map the index to its
         * own data.
         */
        fun showMinerStarted(position: Int)
    }

    /**
     * Driven by WorkingMinerPresenter, which shows the loading dialog and then delivers the
     * getMinerDetail result here.
     */
    interface MinerDetailView : MvpView {

        fun showMessage(message: String)

        fun showWorkingMiner(miner: WorkingMiner)

    }

    interface MyMinerView : MvpView {

        /**
         * records may be null.
         */
        fun showRecords(records: List<TaskEntity>?)

        fun refresh()
    }

}
