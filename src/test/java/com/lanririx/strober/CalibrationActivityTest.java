/*
 * Drives the calibration screen end to end from the launcher: entering a reference frequency,
 * playing tones into Microphone and reading the ratio and cents the screen shows. Each test starts
 * the app, opens calibration and checks what is stored by reopening the screen or through a later
 * pitch detection. calibrate is the shared path: it checks the button turns to stop, plays one or
 * two tones, waits for the result dialog and the visible result line, then silences the input and
 * checks the button turns back. shown parses the result line, so its pattern fixes the display
 * format the screen must keep.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lanririx.strober.host.Microphone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalibrationActivityTest extends AppTestBase {

    /** The shown calibration: the ratio and its cents, from "Calibration: +0.00227 (+3.93 cents)". */
    private static float[] shown(CalibrationActivity cal) {
        // Group 1 takes the signed ratio and group 2 the signed cents after the parenthesis; both
        // need an explicit sign and a decimal point.
        Matcher m = Pattern.compile("([-+]\\d+\\.\\d+) \\(([-+]\\d+\\.\\d+)").matcher(text(cal, R.id.textView_freqError));
        assertTrue(m.find());
        return new float[]{Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2))};
    }

    /** Presses start, plays the tone (and then the second, if any) until the result is in; returns the notice. */
    private static String calibrate(CalibrationActivity cal, double hz, double thenHz) {
        click(cal, R.id.button_startCalibration);
        // The label switching to stop confirms that the measurement has started.
        assertEquals(cal.getString(R.string.stop), text(cal, R.id.button_startCalibration));
        Microphone.tone(hz, 0.5);
        // With a second tone, the first plays for 450 ms so the pitch changes during the
        // measurement.
        if (thenHz > 0) {
            runFor(450);
            Microphone.tone(thenHz, 0.5);
        }
        // Passes only when a dialog exists and the result line is visible within 4 seconds.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && cal.findViewById(R.id.textView_freqError).getVisibility() == View.VISIBLE, 4000));
        // Silence and a short run let the engine settle before the button label is checked.
        Microphone.silence();
        runFor(200);
        assertEquals(cal.getString(R.string.start_calibration), text(cal, R.id.button_startCalibration));
        // The newest dialog carries the calibration outcome, returned as its message text.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Rebuilds the deviation from three labels, the trimmed whole part then two groups of decimal
     * digits: " -1", "2", "5" reads -1.25.
     */
    private static float pitchDeviation(DetectPitchActivity pitch) {
        return Float.parseFloat(text(pitch, R.id.result1_textView1).trim() + "."
                + text(pitch, R.id.result2_textView1) + text(pitch, R.id.result21_textView1));
    }

    @Test
    public void a441HzToneAgainstTheDefault440IsMeasuredAndLaterDetectionUsesIt() {
        WelcomeActivity welcome = startApp();
        CalibrationActivity cal = open(welcome, R.id.calibration_button);
        // Before any measurement the reference field starts at 440 Hz and the ratio at 0.
        assertEquals(440, Float.parseFloat(text(cal, R.id.editText_freq).trim()), 0);
        assertEquals(0, shown(cal)[0], 0);

        assertEquals(cal.getString(R.string.NOTICE_COMPLETE_CAL), calibrate(cal, 441, 0));
        // 441 / 440 - 1 = 0.0022727, within 0.00003 of the five-decimal value shown.
        assertEquals(441 / 440.0 - 1, shown(cal)[0], 0.00003);
        // 1200 * log2(441 / 440) is about 3.93 cents.
        assertEquals(3.93, shown(cal)[1], 0.1);

        // middle C played on an instrument 3.9 cents sharp, like the microphone, reads as in tune
        click(cal, R.id.close_button);
        resume(welcome);
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        click(pitch, R.id.button_fullrange);            // calibration left the key fixed (mode 2)
        // Middle C scaled by the same 441 / 440 ratio, about 262.22 Hz.
        playNote(261.63 * 441 / 440, 1200);
        // Within half a cent of zero shows the stored ratio was taken out of the reading.
        assertEquals(0, pitchDeviation(pitch), 0.5);
    }

    @Test
    public void theReferenceFieldTakes100To1200HzAndTheLastAcceptedIsMeasuredAgainst() {
        WelcomeActivity welcome = startApp();
        CalibrationActivity cal = open(welcome, R.id.calibration_button);
        EditText field = cal.findViewById(R.id.editText_freq);
        String outOfScope = cal.getString(R.string.reference_freq_outof_scope);
        // The range ends 100 and 1200 and the value 442 are kept; 50, 1200.1 and non-numeric text
        // are replaced by the out-of-scope notice.
        for (String entry : new String[]{"100", "1200", "442", "50", "1200.1", "abc"}) {
            field.setText(entry);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            boolean accepted = entry.matches("100|1200|442");
            // The entry itself is the failure message, naming which input broke.
            assertEquals(entry, accepted ? entry : outOfScope, field.getText().toString());
        }

        assertEquals(cal.getString(R.string.NOTICE_COMPLETE_CAL), calibrate(cal, 442, 0));
        // Measured against the accepted 442 Hz reference, a 442 Hz tone gives a ratio of 0.
        assertEquals(0, shown(cal)[0], 0.00003);

        click(cal, R.id.close_button);
        resume(welcome);
        Locale.setDefault(Locale.GERMANY);              // a locale that writes a decimal comma
        CalibrationActivity again = open(welcome, R.id.calibration_button);
        field = again.findViewById(R.id.editText_freq);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);   // the shown value, confirmed
        // 442 survives the reopen, so the last accepted reference is kept, and the comma locale
        // did not turn it into text parseFloat rejects.
        assertEquals(442, Float.parseFloat(text(again, R.id.editText_freq).trim()), 0);
    }

    @Test
    public void anUnstableToneKeepsTheStoredCalibrationAndResetClearsIt() {
        WelcomeActivity welcome = startApp();
        // Sets a calibration of 0.002 directly in the core before the screen opens.
        TxCorePipe.txCore.TxSetCalibration(0.002f);     // stand-in for an earlier calibration
        CalibrationActivity cal = open(welcome, R.id.calibration_button);
        // The screen reads the existing value from the core when it opens.
        assertEquals(0.002, shown(cal)[0], 1e-6);

        // the tone jumps by more than a semitone halfway through the measurement
        assertEquals(cal.getString(R.string.NOTICE_INVALID_INSTABLE), calibrate(cal, 441, 470));
        // The refused measurement leaves 0.002 in place, and reopening shows it was not
        // overwritten.
        assertEquals(0.002, shown(cal)[0], 1e-6);
        click(cal, R.id.close_button);
        resume(welcome);
        cal = open(welcome, R.id.calibration_button);
        assertEquals(0.002, shown(cal)[0], 1e-6);

        // Reset zeroes both the ratio and the cents, and the zero survives a reopen.
        click(cal, R.id.imageButton_reset);
        assertEquals(0, shown(cal)[0], 0);
        assertEquals(0, shown(cal)[1], 0);
        click(cal, R.id.close_button);
        resume(welcome);
        assertEquals(0, shown(open(welcome, R.id.calibration_button))[0], 0);
    }

    @Test
    public void aClosedScreensHelperCollectedDuringAMeasurementLeavesItRunning() {
        CalibrationActivity cal = open(startApp(), R.id.calibration_button);
        // An extra helper is created and dropped so the collection below can reclaim it while a
        // measurement runs.
        new CalibrationHelper();                        // stand-in for the helper of a closed calibration screen
        click(cal, R.id.button_startCalibration);
        Microphone.tone(441, 0.5);
        runFor(300);
        // Collection and finalization are forced mid-tone; the running measurement must still
        // finish with the 441 / 440 ratio.
        System.gc();
        System.runFinalization();
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 4000));
        runFor(200);
        assertEquals(441 / 440.0 - 1, shown(cal)[0], 0.00003);
    }

    @Test
    public void calibrationValuesUpTo0point1AreStoredAndAbove0point03FlaggedLarge() {
        WelcomeActivity welcome = startApp();
        CalibrationHelper helper = new CalibrationHelper();
        assertEquals(0, helper.setCalibrationVal(-0.03f));
        assertEquals(-0.03f, CalibrationHelper.getDefaultCalibrationVal(), 0);
        assertEquals(1, helper.setCalibrationVal(0.05f));
        assertEquals(0.05f, CalibrationHelper.getDefaultCalibrationVal(), 0);
        assertEquals(2, helper.setCalibrationVal(-0.11f));
        // The refused -0.11 leaves the previous 0.05 stored.
        assertEquals(0.05f, CalibrationHelper.getDefaultCalibrationVal(), 0);

        // measured: 441 Hz against a 400 Hz reference is +0.1025, refused, and the stored value stays
        CalibrationActivity cal = open(welcome, R.id.calibration_button);
        EditText field = cal.findViewById(R.id.editText_freq);
        field.setText("400");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(cal.getString(R.string.NOTICE_INVALID_CALIBRATION), calibrate(cal, 441, 0));
        // The screen still shows the 0.05 set through the helper before it opened, matching the
        // stored default.
        assertEquals(0.05, shown(cal)[0], 1e-6);
        assertEquals(0.05f, CalibrationHelper.getDefaultCalibrationVal(), 0);
    }
}
