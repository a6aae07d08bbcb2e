// Stand-in for the Google Mobile Ads banner view: a grey "AD" box that marks where an ad goes.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription(adUnitId);
    }

    /**
     * Width FULL_WIDTH fills the parent; other sizes are in dp.
     */
    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        int width = size.getWidth() == AdSize.FULL_WIDTH
                ? ViewGroup.LayoutParams.MATCH_PARENT : (int)(size.getWidth() * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, (int)(size.getHeight() * density)));
    }

    public void loadAd(AdRequest request) {
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }
}
