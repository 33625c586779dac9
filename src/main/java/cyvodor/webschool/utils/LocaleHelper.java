/*
 * Builds a context whose configuration uses the stored language and also makes that language the
 * JVM's default locale. Resources and locale-aware formatting both follow it.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Applies the stored language to an activity's context (attachBaseContext). */
public class LocaleHelper {
    public static Context onAttach(Context context) {
        return setLocale(context, PreferenceUtils.getlanguage(context));
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Copies the configuration, so the original context's own configuration is left unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
