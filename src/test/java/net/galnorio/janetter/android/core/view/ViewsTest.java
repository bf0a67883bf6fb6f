/*
 * Robolectric tests, with native graphics, of the app's views: drag sorting in SortableListView,
 * theme switching through AppComponent, ThumbImageView downloading into and reusing its cache, and
 * AdmobView swapping its banner for the ad. Each test builds its views on one Activity set up per
 * test. Each moves the main looper by hand with idle calls, since posted work and delayed
 * callbacks run only then. The image test also serves its pictures from a local HttpServer on an
 * ephemeral port.
 */
package net.galnorio.janetter.android.core.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;

import com.google.ads.AdRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.component.AppComponent;
import net.galnorio.janetter.android.core.data.image.ExecutorConfig;
import net.galnorio.janetter.android.core.style.theme.ThemeResources;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeDrawables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Reads the colour of a solid-colour drawable; anything but a ColorDrawable throws
     * ClassCastException.
     */
    private static int color(Object drawable) {
        return ((ColorDrawable) drawable).getColor();
    }

    /**
     * Dispatches one touch at x=10 and the given y in list pixels, with down time and event time
     * both now.
     */
    private static void touch(SortableListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void sortableListMovesAnItemWhenDragged() {
        List<String> items = new ArrayList<>(Arrays.asList("A", "B", "C"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        SortableListView list = new SortableListView(activity);
        list.setAdapter(adapter);
        list.setSortable(true);
        list.setDragListener(new SortableListView.DragCallback() {
            @Override
            public boolean onItemMoved(int from, int to) {
                // Removes, then inserts at to: from 0 and to 2 on A, B, C gives B, C, A, as
                // asserted below.
                items.add(to, items.remove(from));
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        activity.setContentView(list);
        // Runs the pending layout so the rows exist and getChildAt(0) has a height.
        shadowOf(Looper.getMainLooper()).idle();
        int row = list.getChildAt(0).getHeight();
        // Presses the middle of row 0 (A); the drop below is at 2.5 rows, the middle of row 2.
        touch(list, MotionEvent.ACTION_DOWN, row / 2f);
        // Advances the looper clock past the long-press timeout while the finger is down, so the
        // pending long-press callback runs before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(list, MotionEvent.ACTION_MOVE, row * 2.5f);
        touch(list, MotionEvent.ACTION_UP, row * 2.5f);
        assertEquals(Arrays.asList("B", "C", "A"), items);
    }

    private void reloadWithTheme(AppComponent component, String theme) {
        // commit() writes at once, so reload() reads the new theme.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_theme_key), theme).commit();
        component.reload();
    }

    @Test
    public void themeChangeFlipsIsChangedOnceAndTheDrawables() {
        AppComponent component = new AppComponent(activity);
        // Holds the drawable id of the theme in use before any reload, which the final reload back
        // to light must restore.
        int light = ThemeDrawables.thumbLoading;
        reloadWithTheme(component, ThemeResources.THEME_DARK);
        assertTrue(component.isChanged());
        assertNotEquals(light, ThemeDrawables.thumbLoading);
        // A second reload with the preference unchanged must report no change.
        component.reload();
        assertFalse(component.isChanged());
        reloadWithTheme(component, ThemeResources.THEME_LIGHT);
        assertEquals(light, ThemeDrawables.thumbLoading);
    }

    /**
     * Polls up to 500 times 10 ms apart, about 5 seconds, idling the main looper each round so the
     * listener's callback can run; gives null if neither callback came.
     */
    private static String load(CachedImageView view, String url, String[] result) throws Exception {
        // Cleared first so a result left by the previous load is not taken for this one.
        result[0] = null;
        view.loadImage(url);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void imageViewLoadsIntoItsCacheShowsErrorsAndReusesTheCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] body = png.toByteArray();
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/a.png");
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                hits.incrementAndGet();
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            AppConfig.init(activity);
            ExecutorConfig.init(2);
            ThumbImageView view = new ThumbImageView(activity);
            String[] result = new String[1];
            view.setOnDownloadImageListener(new CachedImageView.OnDownloadImageListener() {
                @Override
                public void onDownloadImage(String localPath) {
                    result[0] = localPath;
                }

                @Override
                public void onDownloadImageFailed(String url) {
                    result[0] = "failed";
                }
            });
            // Loads the same URL twice; the hit count checked after shows the second load came
            // from the cache, not the server.
            for (int i = 0; i < 2; i++) {
                assertTrue(load(view, base + "/a.png", result).startsWith(AppConfig.getThumbImageCacheDir()));
                assertEquals(60, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            }
            assertEquals(1, hits.get());
            assertEquals("failed", load(view, base + "/missing.png", result));
            // A failed download shows the theme's thumbError drawable, compared by colour.
            assertEquals(color(activity.getDrawable(ThemeDrawables.thumbError)), color(view.getDrawable()));
        } finally {
            server.stop(0);
        }
    }

    private static void assertShown(View shown, View hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertNotEquals(View.VISIBLE, hidden.getVisibility());
    }

    @Test
    public void admobViewSwapsBannerAndAdWhenAnAdComesOrFails() {
        AdmobView ad = new AdmobView(activity);
        View banner = ad.findViewById(R.id.ad_janetter);
        View adView = ad.findViewById(R.id.admob_view);
        assertShown(banner, adView);
        // The AdView here posts onReceiveAd to the main looper, so the idle below delivers it.
        ad.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(adView, banner);
        // Calls the view's own listener directly to make the ad fail; the banner must come back.
        ad.new AdListenerImpl().onFailedToReceiveAd(null, AdRequest.ErrorCode.NO_FILL);
        assertShown(banner, adView);
    }
}
