/*
 * Fills a two-column staggered grid with thirty hard-coded goods cards and answers every tap with
 * a "coming soon" prompt. When the host activity is created, the lazily built GoodsAdapter is
 * attached to the grid. Click handlers are then set on the cards and on the two header icons.
 * Finally, six parallel arrays are combined by index into GoodsEntity objects, which are appended
 * to the adapter one at a time. No data comes from anywhere else, and no tap leads anywhere but
 * the dialog.
 */
package com.welderia.lscplanet.mall

import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.GoodsAdapter
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.entity.GoodsEntity
import com.welderia.lscplanet.widget.dialog.PromptDialog
import kotlinx.android.synthetic.main.fragment_mall.*

class MallFragment: BaseFragment(), View.OnClickListener {
    
    // Built on first use, which is the adapter assignment in onActivityCreated. That same instance
    // then receives every addData call made by the loop.
    private val goodsAdapter by lazy { GoodsAdapter() }
    
    // Returns fragment_mall, whose views rv_goods, iv_news and iv_search are reached through the
    // synthetic import.
    override fun getLayoutId(): Int {
        return R.layout.fragment_mall
    }

    // Setup runs here because the synthetic view references need the fragment's view to exist, and
    // by this point in the lifecycle it has been created.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rv_goods.adapter = goodsAdapter
        // Two vertical columns whose cells keep their own heights, so cards of different sizes
        // stagger instead of lining up in rows.
        rv_goods.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The adapter, view and position arguments are ignored, so whichever card is tapped, the
        // same prompt is shown. It goes through the child fragment manager, which ties the dialog
        // to this fragment.
        goodsAdapter.setOnItemClickListener { adapter, view, position ->
            PromptDialog.factory.newInstance(getString(R.string.come_soon)).showDialog(
                childFragmentManager)
        }
        // Both header icons route to onClick below, which does not look at which view was tapped.
        iv_news.setOnClickListener(this)
        iv_search.setOnClickListener(this)
        
        // Images, avatars, users, contents, prices and likes are parallel arrays of 30 entries
        // each. Entry i of every array describes the same card, so reordering or resizing one
        // without the others mismatches the cards or overruns the loop.
        val images = intArrayOf(R.drawable.ic_01, R.drawable.ic_02, R.drawable.ic_04,
            R.drawable.ic_03, R.drawable.ic_06, R.drawable.ic_05,
            R.drawable.ic_07, R.drawable.ic_08, R.drawable.ic_09,
            R.drawable.ic_10, R.drawable.ic_11, R.drawable.ic_12,
            R.drawable.ic_13, R.drawable.ic_14, R.drawable.ic_15,
            R.drawable.ic_16, R.drawable.ic_17, R.drawable.ic_18,
            R.drawable.ic_19, R.drawable.ic_20, R.drawable.ic_21,
            R.drawable.ic_22, R.drawable.ic_23, R.drawable.ic_24, R.drawable.ic_25,
            R.drawable.ic_26, R.drawable.ic_27, R.drawable.ic_28, R.drawable.ic_29,
            R.drawable.ic_30)
        
        val avatars = intArrayOf(R.drawable.ic_avatar_01, R.drawable.ic_avatar_02,
            R.drawable.ic_avatar_04,
            R.drawable.ic_avatar_03, R.drawable.ic_avatar_06, R.drawable.ic_avatar_05,
            R.drawable.ic_avatar_07, R.drawable.ic_avatar_08, R.drawable.ic_avatar_09,
            R.drawable.ic_avatar_10, R.drawable.ic_avatar_11, R.drawable.ic_avatar_12,
            R.drawable.ic_avatar_13, R.drawable.ic_avatar_14, R.drawable.ic_avatar_15,
            R.drawable.ic_avatar_16, R.drawable.ic_avatar_17, R.drawable.ic_avatar_18,
            R.drawable.ic_avatar_19, R.drawable.ic_avatar_20, R.drawable.ic_avatar_21,
            R.drawable.ic_avatar_22, R.drawable.ic_avatar_23, R.drawable.ic_avatar_24,
            R.drawable.ic_avatar_25, R.drawable.ic_avatar_26, R.drawable.ic_avatar_27,
            R.drawable.ic_avatar_28, R.drawable.ic_avatar_29, R.drawable.ic_avatar_30)
        
        val users = arrayOf(
            "user01", "user02", "user03", "user04", "user05", "user06", "user07", "user08",
            "user09", "user10", "user11", "user12", "user13", "user14", "user15", "user16",
            "user17", "user18", "user19", "user02", "user20", "user21", "user22", "user23",
            "user24", "user25", "user26", "user27", "user28", "user29")
        
        val contents = arrayOf("minolta相机，功能完好",
                               "#偶像练习生# 爱奇艺iRe",
                               "拍立得相机",
                               "拍立得相机 ",
                               "New Balance/NB 996系",
                               "简约陶瓷套装",
                               "松下空气净化器",
                               "锤子手机坚果R1纯白色",
                               "正品天王表休闲男表皮带",
                               "猫王radiooo多士60s",
                               "KONICA复古相机",
                               "米家扫地机器人",
                               "简约书柜",
                               "单反相机+支撑架",
                               "星球大战玩具",
                               "三星C9Pro",
                               "字母手机壳苹果7，全新",
                               "复古拍立得相机，功能完",
                               "小米音箱 ",
                               "HAZEAL 男士腕表",
                               "全新的吉他",
                               "头戴式耳机，可连接手机",
                               "小米MIX 皓月白",
                               "电吉他",
                               "蜘蛛侠模型，值得收藏",
                               "华为畅享7S",
                               "Qukan 趣看防蓝光时尚",
                               "COG迷彩死飞自行车 ",
                               "电动打蛋器",
                               "MacBook 苹果笔记本电"
                               )
        // Prices are display strings that already carry their unit, so they are passed on as text,
        // not numbers.
        val prices = arrayOf("580 LSC",
                             "923 LSC",
                             "670 LSC",
                             "500 LSC",
                             "429 LSC",
                             "143 LSC",
                             "1999 LSC",
                             "1099 LSC",
                             "1000 LSC",
                             "300 LSC",
                             "4643 LSC",
                             "1500 LSC",
                             "120 LSC",
                             "2881 LSC",
                             "50LSC",
                             "1800 LSC",
                             "20 LSC",
                             "100 LSC",
                             "300LSC",
                             "100LSC",
                             "2900 LSC",
                             "688 LSC",
                             "300LSC",
                             "4212LSC",
                             "464LSC",
                             "500 LSC",
                             "700LSC",
                             "200LSC",
                             "80LSC",
                             "9800 LSC"
                             )
        
        // Like counts are strings too; card i gets likes[i].
        val likes = arrayOf("1923", "3003", "4372", "2483", "3196", "8429", "5324", "1876",
                            "7933", "2837", "1967", "5811", "751", "876", "521", "1850", "532",
                            "1850", "1852", "1957", "876", "532", "2993", "1047", "951",
                            "1191", "5800", "182", "1372", "1372")
        // Index 0, for example, builds a GoodsEntity with id 0 from contents[0], prices[0] "580
        // LSC", likes[0] "1923", users[0], avatars[0] and images[0]. The bound 30 must not exceed
        // the shortest array, or an ArrayIndexOutOfBoundsException is thrown.
        for (index in 0 until 30) {
            val entity = GoodsEntity(index, contents[index], prices[index], likes[index],
                users[index], avatars[index], images[index])
            // Each entity is appended separately, so the adapter receives 30 single additions
            // rather than one list.
            goodsAdapter.addData(entity)
        }
    }

    // Shared by iv_news and iv_search. The view v is never checked, and a new dialog instance is
    // shown on each tap.
    override fun onClick(v: View?) {
        PromptDialog.factory.newInstance(getString(R.string.come_soon)).showDialog(childFragmentManager)
    }
}
