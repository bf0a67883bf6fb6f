/*
 * Stand-in for the pull-to-refresh ListView base that the app's PullableListView extends; the original library
 * can't be had. A ListView with a header ("Pull to refresh" and a second line, e): pulling the list down from its
 * top by more than the header's height and letting go calls the refresh listener; onRefreshComplete() ends it.
 */
package com.a.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class c extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** The header: a label with its text colour. */
    public static class HeaderLayout extends LinearLayout {
        final TextView label;

        public HeaderLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            label = new TextView(context);
            label.setText("Pull to refresh");
            addView(label);
        }

        public void setTextColor(int color) {
            label.setTextColor(color);
        }
    }

    /** The header's second line. */
    protected TextView e;

    private HeaderLayout header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public c(Context context) {
        this(context, null);
    }

    public c(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new HeaderLayout(context);
        e = new TextView(context);
        header.addView(e);
        addHeaderView(header, null, false);
    }

    public HeaderLayout getHeaderLayout() {
        return header;
    }

    public int getHeaderHeight() {
        if (header.getMeasuredHeight() == 0) {
            header.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return header.getMeasuredHeight();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.label.setText("Pull to refresh");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            if (!refreshing && ev.getY() - downY > getHeaderHeight()) {
                refreshing = true;
                header.label.setText("Loading...");
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            downY = -1;
        }
        return super.onTouchEvent(ev);
    }
}
