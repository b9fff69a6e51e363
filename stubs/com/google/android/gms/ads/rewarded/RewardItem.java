// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the reward of a rewarded ad, which is never earned here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
