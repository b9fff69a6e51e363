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

    /** With no ad it takes no height, whatever the container's layout params say. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void pause() { }

    public void resume() { }

    public void destroy() { }
}
