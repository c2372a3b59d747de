package com.google.android.gms.ads.reward;

/** Stand-in for AdMob's RewardedVideoAdListener: the code only names the type. */
public interface RewardedVideoAdListener {
}
