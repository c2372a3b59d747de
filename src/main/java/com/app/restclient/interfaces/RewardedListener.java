/*
 * Extends the Mobile Ads rewarded video listener so implementers also hand back their
 * RewardedVideoAd instance.
 */
package com.app.restclient.interfaces;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public interface RewardedListener extends RewardedVideoAdListener {
    RewardedVideoAd getRewardedVideoAd();
}
