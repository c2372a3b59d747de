package com.google.android.gms.ads.reward;

/** Stand-in for AdMob's RewardedVideoAd: the code only names the type. */
public interface RewardedVideoAd {
}
