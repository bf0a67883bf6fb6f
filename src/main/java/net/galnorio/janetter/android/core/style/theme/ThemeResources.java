/*
 * Holds the R ids of the current theme's drawables and colors in static fields that views read
 * directly. apply rewrites every field in ThemeDrawables and ThemeColors at once for the light or
 * dark theme. Each nested class starts on the light theme through its static initializer, so the
 * fields hold valid ids before apply is first called. Values are read at use time, so anything
 * built earlier keeps the ids it read then.
 */
package net.galnorio.janetter.android.core.style.theme;

import net.galnorio.janetter.android.core.R;

/**
 * The resources of the theme in use: ThemeDrawables and ThemeColors hold its R ids. AppComponent picks the theme.
 */
public final class ThemeResources {
    /**
     * These are the names apply compares against; only THEME_DARK selects dark.
     */
    public static final String THEME_LIGHT = "light";
    public static final String THEME_DARK = "dark";

    /**
     * No instances; everything is static.
     */
    private ThemeResources() {
    }

    /**
     * Sets ThemeDrawables and ThemeColors to the given theme's resources (light for an unknown name).
     */
    public static void apply(String theme) {
        // Any other value, null included, selects light.
        boolean dark = THEME_DARK.equals(theme);
        // Both classes are set from the same flag, so drawables and colors always come from one
        // theme.
        ThemeDrawables.set(dark);
        ThemeColors.set(dark);
    }

    /**
     * Each field holds an R.drawable id, not a drawable, and set reassigns it, so a caller that
     * keeps the int will not follow a later theme change.
     */
    public static final class ThemeDrawables {
        public static int changeAccountButtonBackground;
        public static int changeAccountDropdownIcon;
        public static int accountImageCover;
        public static int contentsHeaderBackground;
        public static int profileImageDefault;
        public static int thumbLoading;
        public static int thumbError;
        public static int headerBackgroundLegacy;
        public static int headerLeftBackground;
        public static int headerRightBackground;
        public static int contentsBackground;
        public static int locationBarBackground;
        public static int menuButtonBackground;
        public static int addBookmarkIcon;
        public static int addBookmarkBackground;
        public static int contextMenuBackground;
        public static int postIcon;
        public static int utilIconMenu;
        public static int utilIconLayer;

        static {
            set(false);
        }

        /**
         * Package-private, so from outside this package only apply switches themes. Each field
         * picks between the theme_dark_ and theme_light_ resource of the same role.
         */
        static void set(boolean dark) {
            changeAccountButtonBackground = dark ? R.drawable.theme_dark_change_account_button_background : R.drawable.theme_light_change_account_button_background;
            changeAccountDropdownIcon = dark ? R.drawable.theme_dark_change_account_dropdown_icon : R.drawable.theme_light_change_account_dropdown_icon;
            accountImageCover = dark ? R.drawable.theme_dark_account_image_cover : R.drawable.theme_light_account_image_cover;
            contentsHeaderBackground = dark ? R.drawable.theme_dark_contents_header_background : R.drawable.theme_light_contents_header_background;
            profileImageDefault = dark ? R.drawable.theme_dark_profile_image_default : R.drawable.theme_light_profile_image_default;
            thumbLoading = dark ? R.drawable.theme_dark_thumb_loading : R.drawable.theme_light_thumb_loading;
            thumbError = dark ? R.drawable.theme_dark_thumb_error : R.drawable.theme_light_thumb_error;
            headerBackgroundLegacy = dark ? R.drawable.theme_dark_header_background_legacy : R.drawable.theme_light_header_background_legacy;
            headerLeftBackground = dark ? R.drawable.theme_dark_header_left_background : R.drawable.theme_light_header_left_background;
            headerRightBackground = dark ? R.drawable.theme_dark_header_right_background : R.drawable.theme_light_header_right_background;
            contentsBackground = dark ? R.drawable.theme_dark_contents_background : R.drawable.theme_light_contents_background;
            locationBarBackground = dark ? R.drawable.theme_dark_location_bar_background : R.drawable.theme_light_location_bar_background;
            menuButtonBackground = dark ? R.drawable.theme_dark_menu_button_background : R.drawable.theme_light_menu_button_background;
            addBookmarkIcon = dark ? R.drawable.theme_dark_add_bookmark_icon : R.drawable.theme_light_add_bookmark_icon;
            addBookmarkBackground = dark ? R.drawable.theme_dark_add_bookmark_background : R.drawable.theme_light_add_bookmark_background;
            contextMenuBackground = dark ? R.drawable.theme_dark_context_menu_background : R.drawable.theme_light_context_menu_background;
            postIcon = dark ? R.drawable.theme_dark_post_icon : R.drawable.theme_light_post_icon;
            utilIconMenu = dark ? R.drawable.theme_dark_util_icon_menu : R.drawable.theme_light_util_icon_menu;
            utilIconLayer = dark ? R.drawable.theme_dark_util_icon_layer : R.drawable.theme_light_util_icon_layer;
        }
    }

    /**
     * Color resource ids for text, switched together with ThemeDrawables.
     */
    public static final class ThemeColors {
        public static int contentsHeaderTextColor;
        public static int tweetTextColor;
        public static int tweetSubTextColor;

        static {
            set(false);
        }

        /**
         * Same pattern as ThemeDrawables.set, one R.color id per field; callers still resolve the
         * id to a color value themselves.
         */
        static void set(boolean dark) {
            contentsHeaderTextColor = dark ? R.color.theme_dark_contents_header_text_color : R.color.theme_light_contents_header_text_color;
            tweetTextColor = dark ? R.color.theme_dark_tweet_text_color : R.color.theme_light_tweet_text_color;
            tweetSubTextColor = dark ? R.color.theme_dark_tweet_sub_text_color : R.color.theme_light_tweet_sub_text_color;
        }
    }
}
