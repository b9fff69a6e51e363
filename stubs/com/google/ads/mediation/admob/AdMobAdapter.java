// Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK, which no registry here serves: only names the network of an extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
