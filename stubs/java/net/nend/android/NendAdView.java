/*
 * Stand-in for the nend SDK's NendAdView (the SDK can't be had): a plain placeholder banner, a grey bar saying
 * "AD". It fetches nothing; once attached to a window it tells its listener that an ad was received.
 */
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class NendAdView extends TextView {
    private NendAdListener listener;

    /**
     * Ignores spotId and apiKey, which the nend SDK uses to request its ad.
     */
    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        setBackgroundColor(Color.GRAY);
        setTextColor(Color.WHITE);
        setText("AD");
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }
}
