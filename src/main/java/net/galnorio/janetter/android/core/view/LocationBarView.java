/*
 * Row of equal-weight colored marks, one per item, each backed by a MarkState in states. The mark
 * at index i is child view i, and the setters rely on that match. addMark and clearMarks change
 * the views and states together.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.util.AppLog;

public class LocationBarView extends LinearLayout {

    private static final String tag = LocationBarView.class.getSimpleName();

    /**
     * Tracks the two flags that decide a mark's color.
     */
    class MarkState {
        public boolean unread = false;
        public boolean current = false;

        public MarkState(boolean unread, boolean current) {
            this.unread = unread;
            this.current = current;
        }
    }

    private ArrayList<MarkState> states = null;
    private Context context;

    public LocationBarView(Context context) {
        this(context, null);
    }

    public LocationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        states = new ArrayList<MarkState>();

        // Touches on the row are handled by LocationBarTouchListener, which receives this view.
        setOnTouchListener(new LocationBarTouchListener(this));
    }

    public void setStateCurrent(int index) {
        // An index out of range is ignored without any error. The same check guards each setter.
        if (index < 0 || states.size() <= index) { return; }

        states.get(index).current = true;
        updateState(index);
    }

    public void setStateNotCurrent(int index) {
        if (index < 0 || states.size() <= index) { return; }

        states.get(index).current = false;
        updateState(index);
    }

    public void setStateUnread(int index) {
        if (index < 0 || states.size() <= index) { return; }

        states.get(index).unread = true;
        updateState(index);
    }

    public void setStateRead(int index) {
        if (index < 0 || states.size() <= index) { return; }

        states.get(index).unread = false;
        updateState(index);
    }

    public void updateState(int index) {
        if (index < 0 || states.size() <= index) { return; }
        MarkState state = states.get(index);

        // current takes priority over unread. For example, a mark that is both current and unread
        // gets navbar_active, and navbar_notice appears only for unread marks that are not
        // current.
        if (state.current) {
            setMarkColor(index, R.color.navbar_active);
        }
        else if (state.unread) {
            setMarkColor(index, R.color.navbar_notice);
        }
        else {
            setMarkColor(index, R.color.navbar_inactive);
        }
    }

    private void setMarkColor(int index, int colorResId) {
        // Child views added some other way can break the match between views and states. In that
        // case the color change is logged and skipped.
        if (index >= this.getChildCount()) {
            AppLog.debug(tag, "setMarkColor index out " + String.valueOf(this.getChildCount()));
        }
        else {
            this.getChildAt(index).setBackgroundColor(context.getResources().getColor(colorResId));
        }
    }

    /**
     * A number of zero or less adds nothing.
     */
    public void addMarks(int number) {
        for (int i = 0; i < number; i++) {
            addMark();
        }
    }

    public void addMark() {
        LinearLayout mark = new LinearLayout(context);
        // A new mark starts with the inactive color, which matches its new MarkState(false,
        // false).
        mark.setBackgroundColor(context.getResources().getColor(R.color.navbar_inactive));

        // With WRAP_CONTENT width, weight 1 and no content, the marks split the row's width evenly
        // and fill its height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT
        );
        // The margins are 3 raw pixels on each side and are not scaled by density.
        params.setMargins(3, 0, 3, 0);
        params.weight = 1;

        mark.setLayoutParams(params);

        addView(mark);

        // The state is appended right after the view, so both lists get the same index.
        states.add(new MarkState(false, false));
    }

    public void clearMarks() {
        removeAllViews();
        states.clear();
    }

}
