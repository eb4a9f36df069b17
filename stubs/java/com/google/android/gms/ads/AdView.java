/*
 * Stand-in for the Google Mobile Ads banner view. Ads are a service that is not rebuilt here: this
 * is a plain view the layouts can hold, and loadAd fetches nothing; it shows the word "Ad" where
 * the banner would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
