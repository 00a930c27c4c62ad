package com.lanririx.strober;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's saved strings, such as the "language" setting.
 */
public class SpUtil {
    /**
     * The preferences file name. Renaming it leaves the values saved so far behind in the old
     * file.
     */
    public static final String FILE_NAME = "sp util";

    private final SharedPreferences sp;

    private SpUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtil getInstance(Context context) {
        // A new wrapper on each call. The same file name gives the same preferences underneath.
        return new SpUtil(context);
    }

    /**
     * The saved string, or "" when it is not set.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }
}
