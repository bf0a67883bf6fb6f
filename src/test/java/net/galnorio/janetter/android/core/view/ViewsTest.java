package net.galnorio.janetter.android.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.component.AppComponent;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeDrawables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void locationBarShowsCurrentOverUnreadOverRead() {
        LocationBarView bar = new LocationBarView(activity);
        bar.addMarks(3);
        bar.setStateUnread(0);
        bar.setStateCurrent(0);
        bar.setStateUnread(1);
        bar.setStateRead(2);
        int[] expected = {color(R.color.navbar_active), color(R.color.navbar_notice), color(R.color.navbar_inactive)};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], ((ColorDrawable) bar.getChildAt(i).getBackground()).getColor());
        }
        bar.setStateNotCurrent(0);
        assertEquals(expected[1], ((ColorDrawable) bar.getChildAt(0).getBackground()).getColor());
    }

    private static void touch(SortableListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void sortableListMovesAnItemWhenDragged() {
        final List<String> items = new ArrayList<String>(Arrays.asList("A", "B", "C"));
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
        SortableListView list = new SortableListView(activity);
        list.setAdapter(adapter);
        list.setSortable(true);
        list.setDragListener(new SortableListView.DragCallback() {
            @Override
            public boolean onItemMoved(int from, int to) {
                items.add(to, items.remove(from));
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        int row = list.getChildAt(0).getHeight();

        touch(list, MotionEvent.ACTION_DOWN, row / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(list, MotionEvent.ACTION_MOVE, row * 2.5f);
        touch(list, MotionEvent.ACTION_UP, row * 2.5f);
        assertEquals(Arrays.asList("B", "C", "A"), items);
    }

    private void setTheme(String theme) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_theme_key), theme).commit();
    }

    @Test
    public void themeChangeFlipsIsChangedOnceAndTheDrawables() {
        AppComponent component = new AppComponent(activity);
        int light = ThemeDrawables.thumbLoading;
        setTheme("dark");
        component.reload();
        assertTrue(component.isChanged());
        assertNotEquals(light, ThemeDrawables.thumbLoading);
        component.reload();
        assertFalse(component.isChanged());
        setTheme("light");
        component.reload();
        assertEquals(light, ThemeDrawables.thumbLoading);
    }
}
