// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an empty banner view that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { }

    public void setAdSize(AdSize adSize) { }

    /** No ad is served: the view stays empty. */
    public void loadAd(AdRequest adRequest) { }

    /** With no ad the banner takes no room (a plain View would fill its container). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void pause() { }

    public void resume() { }

    public void destroy() { }
}
