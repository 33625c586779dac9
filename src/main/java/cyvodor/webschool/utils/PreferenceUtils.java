package cyvodor.webschool.utils;

import android.content.Context;

import java.util.Locale;

/** The chosen language, kept apart from the session so a logout keeps it. */
public class PreferenceUtils {
    public static String getlanguage(Context context) {
        // Until setLanguage stores a value, the device's current language is returned.
        return context.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", Locale.getDefault().getLanguage());
    }

    public static void setLanguage(Context context, String language) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        context.getSharedPreferences("language", Context.MODE_PRIVATE).edit().putString("language", language).apply();
    }
}
