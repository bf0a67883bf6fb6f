/*
 * Keeps the theme setting read from the default shared preferences and pushes it into
 * ThemeResources. This happens once on construction and again whenever reload finds a new value.
 */
package net.galnorio.janetter.android.core.component;

import android.content.Context;
import android.preference.PreferenceManager;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.style.theme.ThemeResources;

/**
 * The app-wide UI state: the theme chosen in the preferences, applied to ThemeResources.
 */
public class AppComponent {
    private final Context context;
    private String theme;
    private boolean changed = false;

    public AppComponent(Context context) {
        this.context = context;
        theme = readTheme();
        ThemeResources.apply(theme);
    }

    /**
     * Reads the theme preference again and applies it; isChanged tells whether it differed from the last one.
     */
    public void reload() {
        String newTheme = readTheme();
        // changed is worked out again on every reload, so isChanged reports only the latest
        // reload; a second reload with no new change makes it false again.
        changed = !newTheme.equals(theme);
        if (changed) {
            theme = newTheme;
            ThemeResources.apply(theme);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    private String readTheme() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_theme_key), ThemeResources.THEME_LIGHT);
    }
}
