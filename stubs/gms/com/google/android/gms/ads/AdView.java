// Stand-in for Google Play services' banner view (not served by any registry): it shows a plain
// coloured "ad" box, reports every load as done on the main thread a second later and a click as an opened ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("Реклама");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#FF6A1B9A"));
        setMinHeight(100);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdOpened();
            }
        });
    }

    public void setAdSize(AdSize size) { }

    /**
     * The id, like the size, is ignored here; Google's AdView throws IllegalStateException from
     * loadAd when either one is unset.
     */
    public void setAdUnitId(String id) { }

    public void setAdListener(AdListener l) { listener = l; }

    /** The load ends on the main thread a second later, as over a network, and is told to the listener held then. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded();
            }
        }, 1000);
    }

    public void resume() { }

    public void pause() { }

    public void destroy() { }
}
