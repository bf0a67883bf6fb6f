/*
 * Passes its constructors through to its base class and adds two public helpers. One applies a
 * single text color to the header layout and to a second inherited field. The other returns the
 * inherited header height.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.util.AttributeSet;

public class PullableListView extends com.a.a.a.c {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderTextColor(int color) {
        getHeaderLayout().setTextColor(color);
        e.setTextColor(color);
    }

    public int getPullableHeaderHeight() {
        return this.getHeaderHeight();
    }
}
