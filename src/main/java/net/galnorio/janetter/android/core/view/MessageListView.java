/*
 * ListView that reports each size change to a single optional listener.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MessageListView extends ListView {

    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    /**
     * Holds at most one listener, and setting a new one replaces the old.
     */
    protected OnSizeChangedListener sizeChangedListener;

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // The super call comes first, so the list finishes its own resize handling before the
        // listener runs. A null listener is skipped.
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        }
    }
}
