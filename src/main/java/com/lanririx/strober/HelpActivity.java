/*
 * Shows a help page in a WebView, picking a local asset page from the help-type extra in the
 * launching intent and from the app's language. The language comes from a stored preference, or
 * from the device locale when none is stored, and decides between the Chinese and English sets of
 * pages. Help types with no page of their own open the general help page and change the title to
 * the about text.
 */
package com.lanririx.strober;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Objects;

public class HelpActivity extends BaseActivity {
    private final static String TAG = "帮助";
    public final static String Help_Type = "help type";

    public final static int fromWelcome = 0;
    public final static int fromSettings = 1;
    public final static int fromResultChart = 2;
    public final static int fromCheckNotePitchChart = 3;
    public final static int fromDetectInterval = 4;
    public final static int fromDetectPitch = 5;
    public final static int fromConstantDetectPitch = 6;

    WebView helpView;

    int helpType = fromResultChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        Objects.requireNonNull(getSupportActionBar()).hide();

        int lang = getCurLanguage();

        // Without the extra, the result-curve page is shown.
        helpType = getIntent().getIntExtra(Help_Type, fromResultChart);
        helpView = findViewById(R.id.webView);
        // Language code 1 selects the Chinese page set, and any other value selects English.
        if (lang == 1) {
            if (helpType == fromCheckNotePitchChart) {
                helpView.loadUrl("file:///android_asset/pitch_curve_chs.html");
            } else if (helpType == fromDetectInterval) {
                helpView.loadUrl("file:///android_asset/detect_interval_chs.html");
            } else if (helpType == fromDetectPitch) {
                helpView.loadUrl("file:///android_asset/detect_pitch_chs.html");
            } else if (helpType == fromResultChart) {
                helpView.loadUrl("file:///android_asset/result_curve_chs.html");
            } else if (helpType == fromSettings) {
                helpView.loadUrl("file:///android_asset/settings_chs.html");
            } else if (helpType == fromConstantDetectPitch) {
                helpView.loadUrl("file:///android_asset/constant_detect_pitch_chs.html");
            } else {
                helpView.loadUrl("file:///android_asset/help_chs.html");
                TextView helptitle_textView = findViewById(R.id.helptitle_textView);
                helptitle_textView.setText(getString(R.string.about));
            }
        } else {
            if (helpType == fromCheckNotePitchChart) {
                helpView.loadUrl("file:///android_asset/pitch_curve_en.html");
            } else if (helpType == fromDetectInterval) {
                helpView.loadUrl("file:///android_asset/detect_interval_en.html");
            } else if (helpType == fromDetectPitch) {
                helpView.loadUrl("file:///android_asset/detect_pitch_en.html");
            } else if (helpType == fromResultChart) {
                helpView.loadUrl("file:///android_asset/result_curve_en.html");
            } else if (helpType == fromSettings) {
                helpView.loadUrl("file:///android_asset/settings_en.html");
            } else if (helpType == fromConstantDetectPitch) {
                helpView.loadUrl("file:///android_asset/constant_detect_pitch_en.html");
            } else {
                helpView.loadUrl("file:///android_asset/help_en.html");
                TextView helptitle_textView = findViewById(R.id.helptitle_textView);
                helptitle_textView.setText(getString(R.string.about));
            }
        }

    }

    /**
     * Takes a View so the method fits the signature of a view click handler.
     */
    public void closeActivity(View view){
        this.finish();
    }

    /**
     * Returns 1 for Chinese and 0 otherwise. An empty stored value falls back to the device
     * locale, where only the language code "zh" counts as Chinese. A stored value counts as
     * Chinese only when it equals LanguageType.CHINESE's language.
     */
    private int getCurLanguage() {
        String lang = SpUtil.getInstance(HelpActivity.this)
                .getString("language");
        Log.i(TAG, "存储的语言：" + lang);
        if (lang.isEmpty()) {
            String local_lang = Locale.getDefault().getLanguage();
            Log.i(TAG, "当前语言：" + local_lang);
            if (local_lang.equals("zh")) {
                return 1;
            }
        } else {
            if (lang.equals(LanguageType.CHINESE.getLanguage())) {
                return 1;
            }
        }

        return 0;
    }
}
