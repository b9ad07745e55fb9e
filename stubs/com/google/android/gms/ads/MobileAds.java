// Stand-in for AdMob (an ad service, not rebuilt here): shows no ads and reports every load as
// loaded on the main thread, so the app's ad listeners run as they would after a real ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
