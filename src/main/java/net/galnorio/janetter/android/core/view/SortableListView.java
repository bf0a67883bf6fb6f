/*
 * Adds hold-and-drag reordering on top of ListView's touch handling while sorting is on. A down on
 * an item posts a long-press runnable. If the finger stays within the touch slop until it fires,
 * DragCallback.onDragStarted picks the row, which is dimmed, and later moves are swallowed. On up,
 * the row is restored, the position under the finger goes to onItemMoved, and the list gets a
 * cancel so it does not also take the gesture as a click.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose items, while sortable, can be held down and dragged to a new place; the DragCallback moves them.
 */
public class SortableListView extends ListView {

    /**
     * Told when a drag starts and where the item was dropped.
     */
    public static class DragCallback {
        /**
         * Returns the position to drag; INVALID_POSITION cancels the drag.
         */
        public int onDragStarted(int position) {
            return position;
        }

        /**
         * Returns true when the item was moved.
         */
        public boolean onItemMoved(int from, int to) {
            return false;
        }
    }

    private boolean sortable = false;
    private DragCallback dragCallback = new DragCallback();
    /**
     * Adapter position being dragged, or INVALID_POSITION when no drag is active; only the
     * long-press runnable sets it and drop clears it.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downY;
    /**
     * The long-press runnable waiting in the view's queue, or null when none is pending.
     */
    private Runnable pendingDrag;

    public SortableListView(Context context) {
        this(context, null);
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragCallback callback) {
        this.dragCallback = callback;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sortable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            final int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            downY = ev.getY();
            if (position != INVALID_POSITION) {
                // A long press on an item starts the drag.
                pendingDrag = new Runnable() {
                    @Override
                    public void run() {
                        pendingDrag = null;
                        dragPosition = dragCallback.onDragStarted(position);
                        if (dragPosition != INVALID_POSITION) {
                            // Children are indexed from the first visible row, so position 12 with
                            // first visible 10 is child 2; a row scrolled out of view gives null
                            // and stays undimmed.
                            dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                            if (dragView != null) {
                                dragView.setAlpha(0.5f);
                            }
                        }
                    }
                };
                postDelayed(pendingDrag, ViewConfiguration.getLongPressTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragPosition != INVALID_POSITION) {
                // While dragging, moves are consumed without reaching ListView, so the list does
                // not scroll.
                return true;
            }
            // Moving past the slop before the timeout means a scroll, not a hold, so the pending
            // drag is withdrawn.
            if (Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                cancelPendingDrag();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The runnable must not fire after the finger lifts, or a drag would start with no
            // touch in progress.
            cancelPendingDrag();
            if (dragPosition != INVALID_POSITION) {
                drop(ev);
                // A copy of the event turned into a cancel resets ListView's own touch state
                // without an item click; obtain takes it from a pool, hence the recycle.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void cancelPendingDrag() {
        if (pendingDrag != null) {
            removeCallbacks(pendingDrag);
            pendingDrag = null;
        }
    }

    private void drop(MotionEvent ev) {
        int from = dragPosition;
        // Cleared before the early return, so a cancelled gesture also ends the drag.
        dragPosition = INVALID_POSITION;
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView = null;
        }
        // A cancel has no drop point, and an empty list has no row to drop onto.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL || getCount() == 0) {
            return;
        }
        int to = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (to == INVALID_POSITION) {
            // Dropped above the first row or below the last.
            to = ev.getY() < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        dragCallback.onItemMoved(from, to);
    }
}
