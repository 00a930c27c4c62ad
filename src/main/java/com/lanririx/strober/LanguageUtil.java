package com.lanririx.strober;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The context in the given language's locale; unchanged when the language is empty.
     */
    public static Context attachBaseContext(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return context;
        }
        // A copy, so the resources' own configuration stays as it is and only the new context
        // differs.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Language only, no country: "zh" gives Locale("zh").
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
