package com.google.android.gms.ads.reward;

/** Stand-in for AdMob's RewardedVideoAd (ads are not rebuilt); the code only names the type. */
public interface RewardedVideoAd {
}
