/*
 * Builds the four main tab fragments in the order home, miner, mall, personal; being a no-argument
 * function lets MainActivity hand it straight to lazy.
 */
package com.welderia.lscplanet.main

import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.home.HomeFragmentNew
import com.welderia.lscplanet.mall.MallFragment
import com.welderia.lscplanet.miner.MinerFragmentNew
import com.welderia.lscplanet.personal.PersonalFragment

internal object FragmentFactory : () -> Array<BaseFragment> {
    override fun invoke(): Array<BaseFragment> {
        return createFragments()
    }

    fun createFragments() =
        arrayOf<BaseFragment>(HomeFragmentNew(), MinerFragmentNew(), MallFragment(), PersonalFragment())
}
