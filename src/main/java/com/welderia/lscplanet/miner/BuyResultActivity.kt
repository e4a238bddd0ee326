/*
 * Shows the outcome of a miner purchase, read from the MinerResultEntity passed under the "data"
 * extra. The user returns to MainActivity through the toolbar arrow, the view-miner button or the
 * back key. Each of those exits first broadcasts "action_refresh_my_miner" locally, which
 * MinerFragment listens for so it can switch to its my-miners page.
 */
package com.welderia.lscplanet.miner

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.MinerResultEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.main.MainActivity
import kotlinx.android.synthetic.main.activity_buy_result.*

class BuyResultActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_buy_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener {
            returnToMyMiners()
        }
        btn_view_miner.setOnClickListener {
            returnToMyMiners()
        }
        
        // Requires the launching intent to carry a MinerResultEntity under the key "data".
        val entity = intent.getParcelableExtra<MinerResultEntity>("data")
        tv_name.text = entity.name
        tv_number.text = String.format(getString(R.string.buy_numbers), entity.num)
        tv_order.text = String.format(getString(R.string.order_sn), entity.orderNumber)
        // The formatted price gets the suffix " LSC" when type is 1 and " ETH" for any other
        // value.
        tv_money.text = String.format(getString(R.string.cast_count), "${AppUtils.instance.formatThreeDecimals(
                entity.price)}${if (entity.type == 1) " LSC" else " ETH"}")
        
    }

    private fun returnToMyMiners() {
        // Sent before MainActivity starts, so the registered MinerFragment is told to show page 1.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_refresh_my_miner"))
        startActivity(Intent(this, MainActivity::class.java))
    }
    
    // Does not call super, so the back key never simply finishes this screen; it takes the same
    // route as the toolbar and the button.
    override fun onBackPressed() {
        returnToMyMiners()
    }
}
