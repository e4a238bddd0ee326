// Stand-in for Google Mobile Ads: the reward a watched video earns.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount here, unlike the library's reward item.
 */
public interface RewardItem {
}
