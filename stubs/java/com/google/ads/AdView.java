/*
 * Stand-in for the old AdMob SDK's AdView (the SDK can't be had): a plain placeholder banner, a grey bar saying
 * "AD". loadAd fetches nothing and tells its listener, on the main thread, that an ad was received.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private AdListener listener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("AD");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onReceiveAd on the main thread without fetching; the AdMob SDK requests an ad and
     * can report failure instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
