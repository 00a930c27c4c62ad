/*
 * Starts the welcome screen and checks its state and where its buttons lead: the engine's starting
 * instrument, which buttons are enabled before and after a detection, and how the purchase flow
 * answers. Purchase cases set up products or owned purchases before startApp, since the owned
 * purchases are queried when the app starts; results are read from toasts, the purchase button and
 * SettingsHelper.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.huawei.hms.iap.Iap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void startSetsTheEngineGoingAndLeadsIntoEveryScreen() {
        WelcomeActivity welcome = startApp();

        // Type 101 is the instrument that SettingsHelperTest selects again to check the saved
        // temperament.
        assertEquals(101, TxCorePipe.txCore.TxGetInsType());
        assertFalse("constant detection is for voices only", enabled(welcome, R.id.constantDetect_button));
        assertFalse("no results before a detection", enabled(welcome, R.id.result_button));

        // buttons and screens are paired by index: button i must start screen i.
        int[] buttons = {R.id.detectPitch_button, R.id.detectInterval_button, R.id.notePitch_button,
                R.id.calibration_button, R.id.settings_button, R.id.about_button};
        Class<?>[] screens = {DetectPitchActivity.class, DetectIntervalActivity.class, ResultActivity.class,
                CalibrationActivity.class, SettingsActivity.class, HelpActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(welcome, buttons[i]);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
            // only the screen its own click started.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void resultsAreEnabledAfterAFinishedDetection() {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        playNote(261.63, 1200);
        click(pitch, R.id.close_button);
        resume(welcome);

        // Only a finished detection, here a C4 of 261.63 Hz played for 1200 and the pitch screen
        // closed, enables results.
        assertTrue(enabled(welcome, R.id.result_button));
    }

    @Test
    public void purchaseAnswersUnpaid() {
        // With a product registered, its price $1.99 is filled into the purchase button's text.
        Iap.addProduct("Full_Function", "$1.99");
        WelcomeActivity welcome = startApp();
        assertEquals(welcome.getString(R.string.purchase_price, "$1.99"), text(welcome, R.id.purchase_button));
        assertEquals(welcome.getString(R.string.purchase_not_purchased), ShadowToast.getTextOfLatestToast());

        click(welcome, R.id.purchase_button);

        // Only the part of the error message before "(" is compared, so whatever code is shown in
        // the parentheses does not matter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(welcome.getString(R.string.purchase_error, 0).split("\\(")[0]));
        assertFalse(SettingsHelper.isPurchase());
        // A failed purchase must not start the trial either.
        assertFalse("no trial started", SettingsHelper.enableDetectAllNotes());
    }

    @Test
    public void ownedPurchaseIsRestoredAtStart() {
        Iap.addOwnedPurchase("{\"productId\":\"Full_Function\",\"purchaseState\":0,\"purchaseType\":1,\"purchaseTime\":5}");
        WelcomeActivity welcome = startApp();

        assertTrue(SettingsHelper.isPurchase());
        // A restored purchase hides the purchase button.
        assertFalse(welcome.findViewById(R.id.purchase_button).isShown());
    }

    @Test
    public void unreadablePurchaseIsReportedAndLeavesTheAppUnpaid() {
        Iap.addOwnedPurchase("not json");
        WelcomeActivity welcome = startApp();

        // Text that isn't JSON produces the query error toast formatted with code 0, and the app
        // stays unpaid.
        assertTrue(ShadowToast.showedToast(welcome.getString(R.string.purchase_query_error, 0)));
        assertFalse(SettingsHelper.isPurchase());
    }
}
