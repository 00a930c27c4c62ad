/*
 * Launcher screen that sets up detection through WelcomeHelper, starts the purchase flow and
 * routes button presses to the other screens. onCreate initialises WelcomeHelper with the app
 * files path, hands purchaseHandler to SettingsHelper, restores and queries the purchase state,
 * offers the purchase when SettingsHelper says to, and asks for the microphone if it is not yet
 * granted. Purchase results arrive as messages on the main-looper handler, which updates the price
 * button, shows toasts or refreshes the buttons. showButtonStates runs on each resume, so
 * returning from another screen enables buttons as the helpers now allow.
 */
package com.lanririx.strober;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Objects;

/**
 * The launcher screen: sets the engine going, restores the purchase state and leads into every
 * other screen.
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Created with the activity; onCreate initialises it before onResume first reads button states
     * from it.
     */
    private final WelcomeHelper welcomeHelper = new WelcomeHelper();
    private final SettingsHelper settingsHelper = new SettingsHelper();
    /**
     * Kept as a field because both the handler and showButtonStates change it.
     */
    private Button purchaseButton;

    /**
     * Turns the in-app purchase messages of SettingsHelper into what the user sees.
     */
    private final Handler purchaseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message types not listed below are ignored.
            switch (msg.what) {
                case SettingsHelper.ptype_show_price:
                    // Whatever msg.obj carries is formatted into the button label as the price.
                    purchaseButton.setText(getString(R.string.purchase_price, msg.obj));
                    break;
                case SettingsHelper.ptype_area_not_supported:
                    showToast(getString(R.string.purchase_area_not_supported));
                    break;
                // Product and purchase errors carry their code in arg2, whereas the generic error
                // below uses arg1.
                case SettingsHelper.ptype_get_product_error:
                case SettingsHelper.ptype_purchase_error:
                    showToast(getString(R.string.purchase_error, msg.arg2));
                    break;
                case SettingsHelper.ptype_othererror:
                    showToast(getString(R.string.purchase_error, msg.arg1));
                    break;
                case SettingsHelper.ptype_obtainPurchaseInfo_error:
                case SettingsHelper.ptype_parse_produces_Info_error:
                    showToast(getString(R.string.purchase_query_error, msg.arg2));
                    break;
                // A finished query that found no purchase is reported to the user as not
                // purchased.
                case SettingsHelper.ptype_obtainPurchaseInfo_complete:
                    showToast(getString(R.string.purchase_not_purchased));
                    break;
                // Re-evaluates the buttons so the purchase button disappears once the app is paid.
                case SettingsHelper.ptype_have_purchased:
                    showButtonStates();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Objects.requireNonNull(getSupportActionBar()).hide();
        purchaseButton = findViewById(R.id.purchase_button);

        // Runs before SettingsHelper setup so the detection helper is ready when onResume queries
        // it.
        welcomeHelper.initialHelper(this, getFilesDir().getPath());
        // The handler is registered first so the purchase queries that follow can post their
        // replies to it.
        settingsHelper.initHelper(purchaseHandler);
        SettingsHelper.initSetPurchaseState();
        SettingsHelper.obtainPurchasedInfo(this, purchaseHandler);
        // Only when the notice applies does the instance check whether in-app purchase is
        // available.
        if (SettingsHelper.showPurchaseNotice(getApplication())) {
            settingsHelper.isEnableInAppPurchase(this);
        }
        // Asks for the microphone only when not yet granted; the answer comes later and this
        // method does not wait for it.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made elsewhere show in the buttons.
        showButtonStates();
    }

    // Results need detected keys, constant detection a voice sound type, purchase an unpaid app.
    private void showButtonStates() {
        findViewById(R.id.result_button).setEnabled(welcomeHelper.enableShowDetectResult());
        findViewById(R.id.constantDetect_button).setEnabled(welcomeHelper.enableConstantDetection());
        // GONE removes the button from the layout rather than leaving an empty gap.
        purchaseButton.setVisibility(SettingsHelper.isPurchase() ? View.GONE : View.VISIBLE);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void pressDetectPitch(View v) {
        startActivity(new Intent(this, DetectPitchActivity.class));
    }

    public void pressDetectInterval(View v) {
        startActivity(new Intent(this, DetectIntervalActivity.class));
    }

    public void pressConstantDetect(View v) {
        startActivity(new Intent(this, ConstantDetectPitchActivity.class));
    }

    public void pressResult(View v) {
        // Both this and pressNotePitch open ResultActivity; the entrance type selects showing
        // detected results or checking presets.
        startActivity(new Intent(this, ResultActivity.class).putExtra(ResultActivity.Entance_Type, ResultActivityHelper.EditCurveMode_ShowDetectResults));
    }

    public void pressNotePitch(View v) {
        startActivity(new Intent(this, ResultActivity.class).putExtra(ResultActivity.Entance_Type, ResultActivityHelper.EditCurveMode_CheckPreset));
    }

    public void pressCalibration(View v) {
        startActivity(new Intent(this, CalibrationActivity.class));
    }

    public void pressSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void pressAbout(View v) {
        startActivity(new Intent(this, HelpActivity.class).putExtra(HelpActivity.Help_Type, HelpActivity.fromWelcome));
    }

    public void pressPurchase(View v) {
        // Starts the purchase; its outcome comes back as messages to purchaseHandler.
        settingsHelper.purchaseFunction(this);
    }
}
