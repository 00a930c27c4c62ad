/*
 * Stores the application context statically in onCreate so code lacking a Context can fetch it.
 */
package com.lanririx.strober;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * The application context, set in onCreate.
     */
    public static Context getContext() {
        // Null until onCreate runs.
        return context;
    }
}
