/*
 * Stand-in for the fluct SDK's banner view (scrambled name b_2; the SDK can't be had): a plain placeholder
 * banner, a grey bar saying "AD". It fetches nothing.
 */
package jp.co.a.a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class b_2 extends TextView {
    public b_2(Context context, String mediaId) {
        super(context);
        setBackgroundColor(Color.GRAY);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("AD");
    }
}
