/*
 * Robolectric tests that each help entry loads its page from the app's assets into a WebView, and
 * that the page language follows the saved language setting first and the device locale second.
 * assertPage checks both the URL the WebView was last asked to load and that the asset opens with
 * at least one byte.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class HelpActivityTest extends AppTestBase {
    /**
     * The URL prefix for files under assets; page names are appended to it.
     */
    private static final String ASSETS = "file:///android_asset/";

    @Test
    public void everyScreensHelpOpensItsPage() throws IOException {
        WelcomeActivity welcome = startApp();
        HelpActivity about = open(welcome, R.id.about_button);
        assertPage("help_en.html", about);
        assertEquals(about.getString(R.string.about), text(about, R.id.helptitle_textView));
        click(about, R.id.close_button);
        // Close finishes the help activity.
        assertTrue(about.isFinishing());

        SettingsActivity settings = open(welcome, R.id.settings_button);
        HelpActivity help = open(settings, R.id.help_button);
        assertPage("settings_en.html", help);
        assertEquals(help.getString(R.string.help), text(help, R.id.helptitle_textView));
        click(settings, R.id.soundType_button);
        pick(8);   // a voice, for constant detection
        click(settings, R.id.close_button);
        resume(welcome);

        // The three arrays run in parallel: each screen's button, its close button (the note pitch
        // screen closes with done) and its help page.
        int[] screens = {R.id.detectPitch_button, R.id.detectInterval_button, R.id.constantDetect_button, R.id.notePitch_button};
        int[] closes = {R.id.close_button, R.id.close_button, R.id.close_button, R.id.done_button};
        String[] pages = {"detect_pitch_en.html", "detect_interval_en.html", "constant_detect_pitch_en.html", "pitch_curve_en.html"};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(welcome, screens[i]);
            assertPage(pages[i], open(screen, R.id.help_button));
            click(screen, closes[i]);
            // Brings the welcome screen back before the next screen is opened from it.
            resume(welcome);
        }
    }

    @Test
    public void pagesFollowTheSavedLanguageElseTheDeviceLocale() throws IOException {
        // The loop uses each index as the help type, so this order must match HelpActivity's type
        // numbers.
        String[] pages = {"help", "settings", "result_curve", "pitch_curve", "detect_interval", "detect_pitch", "constant_detect_pitch"};
        Locale device = Locale.getDefault();
        try {
            // A saved "zh" selects the _chs page for every type.
            saveLanguage("zh");
            for (int type = 0; type < pages.length; type++) {
                assertPage(pages[type] + "_chs.html", help(type));
            }
            // An empty saved language falls back to the device locale: English first, then Chinese
            // once the default locale changes.
            saveLanguage("");
            assertPage("result_curve_en.html", help(HelpActivity.fromResultChart));
            Locale.setDefault(Locale.CHINA);
            assertPage("result_curve_chs.html", help(HelpActivity.fromResultChart));
            saveLanguage("en");   // a saved setting wins over the device locale
            assertPage("result_curve_en.html", help(HelpActivity.fromResultChart));
        } finally {
            // Restores the JVM default locale, which later tests share.
            Locale.setDefault(device);
        }
    }

    private HelpActivity help(int type) {
        Intent intent = new Intent(app, HelpActivity.class).putExtra(HelpActivity.Help_Type, type);
        // setup runs the activity up to resume, so its page gets loaded. It is then stopped and
        // destroyed so it does not stay around, and its WebView still records the last loaded URL.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        HelpActivity help = controller.get();
        controller.pause().stop().destroy();
        return help;
    }

    private void saveLanguage(String language) {
        // commit writes synchronously, so the next activity built reads the new value.
        app.getSharedPreferences(SpUtil.FILE_NAME, Context.MODE_PRIVATE).edit().putString("language", language).commit();
    }

    /** The help screen loaded that page, and the page is in the assets. */
    private void assertPage(String page, HelpActivity help) throws IOException {
        WebView view = help.findViewById(R.id.webView);
        assertEquals(ASSETS + page, shadowOf(view).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open(page)) {
            // read returns -1 only on an empty stream, so the page has content.
            assertTrue(in.read() >= 0);
        }
    }
}
