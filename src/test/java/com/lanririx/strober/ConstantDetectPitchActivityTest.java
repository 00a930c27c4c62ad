/*
 * Exercises the constant-detection screen from the launcher after a sound type is chosen in
 * settings, because the launcher enables that screen only for some types. Tones go into Microphone
 * and the note, octave dots, deviation and change labels are read back. The free-use limits are
 * checked too: a start count kept in the settings helper's preferences and a run time measured
 * from the helper's startDetectTime field, both lifted by SettingsHelper.mPurchased. picker
 * remembers the sound-type dialog so awaitNotice can tell a newer dialog from it, and reflection
 * moves the start time back instead of waiting in real time.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.lanririx.strober.host.Microphone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class ConstantDetectPitchActivityTest extends AppTestBase {
    /**
     * The sound-type dialog from setup; any later dialog differs from it by identity.
     */
    private AlertDialog picker;

    /** The launcher after the user chose Male Voice in the settings, the type that allows constant detection. */
    private WelcomeActivity startWithMaleVoice() {
        WelcomeActivity welcome = startApp();
        SettingsActivity settings = open(welcome, R.id.settings_button);
        click(settings, R.id.soundType_button);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // Row 8 of the picker is the sound type that enables constant detection.
        shadowOf(picker).clickOnItem(8);
        idle();
        click(settings, R.id.close_button);
        resume(welcome);
        // Setup fails here if the chosen row no longer enables the button.
        assertTrue(enabled(welcome, R.id.constantDetect_button));
        return welcome;
    }

    /** Waits for a dialog other than the sound-type picker and returns its message. */
    private String awaitNotice() {
        // Identity comparison: any dialog newer than the picker counts, within 3 seconds.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != picker, 3000));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Writes the start count into the preferences file the helper reads, committing synchronously
     * before the screen opens.
     */
    private void storeStartCount(int starts) {
        app.getSharedPreferences("settings helper", Context.MODE_PRIVATE).edit()
                .putInt(ConstantDetectPitchHelper.ConstantDetectCounter, starts).commit();
    }

    /** Stand-in for a detection that has run this long. */
    private static void startedAgo(ConstantDetectPitchActivity pitch, long millis) throws Exception {
        // Moves startDetectTime back by millis so the helper sees that much elapsed time; 30500 ms
        // passes the 30-second free limit.
        Field start = ConstantDetectPitchHelper.class.getDeclaredField("startDetectTime");
        start.setAccessible(true);
        start.setLong(pitch.detectHelper, System.currentTimeMillis() - millis);
    }

    /**
     * Counts live threads named "tuning help", so a check can see a closed screen's helper thread
     * end.
     */
    private static long helperThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("tuning help")).count();
    }

    /**
     * Offsets hz by c cents as hz * 2^(c / 1200); cents(220, -5) is about 219.37 Hz.
     */
    private static double cents(double hz, double c) {
        return hz * Math.pow(2, c / 1200);
    }

    private static float deviation(ConstantDetectPitchActivity a) {
        // Parses the signed deviation label, such as "+10.0" or "-5.0".
        return Float.parseFloat(text(a, R.id.result1_textView2));
    }

    /** The change from the last note, whichever of the two labels the orientation uses. */
    private static String change(ConstantDetectPitchActivity a) {
        // Joining both labels makes the result independent of which one holds the text.
        return text(a, R.id.relative_dev_textView) + text(a, R.id.relative_dev_textView2);
    }

    @Test
    public void sungNotesShowNumberedNotationWithOctaveDotsDeviationAndChange() {
        ConstantDetectPitchActivity pitch = open(startWithMaleVoice(), R.id.constantDetect_button);
        // A fresh install announces 30 free starts left.
        assertEquals(pitch.getString(R.string.notice_free_constant_last_number, 30), ShadowToast.getTextOfLatestToast());

        // A3, 5 cents flat: degree 6 of octave 3, one dot below; no earlier note to compare with
        Microphone.tone(cents(220, -5), 0.5);
        assertTrue(runUntil(() -> text(pitch, R.id.detectednote_textView).equals("6"), 3000));
        assertEquals(".", text(pitch, R.id.note_subscript_textView));
        assertEquals("", text(pitch, R.id.note_superscript_textView));
        // Deviation within 0.3 cents of the -5 cents played.
        assertEquals(-5, deviation(pitch), 0.3);
        // With no earlier note the change label shows only a dash.
        assertEquals("-", change(pitch));
        Microphone.silence();
        // Silence between the notes lets the engine end the first, so the next is taken as a new
        // note.
        runFor(300);

        // C5, 10 cents sharp: degree 1 of octave 5, one dot above; 15 cents up from the last note
        Microphone.tone(cents(523.25, 10), 0.5);
        assertTrue(runUntil(() -> text(pitch, R.id.note_superscript_textView).equals("."), 3000));
        assertEquals("1", text(pitch, R.id.detectednote_textView));
        assertEquals("", text(pitch, R.id.note_subscript_textView));
        assertEquals(10, deviation(pitch), 0.3);
        String change = change(pitch);
        // The first and last characters are dropped before parsing, leaving 15, which is 10 - (-5)
        // cents.
        assertEquals(15, Float.parseFloat(change.substring(1, change.length() - 1)), 0.4);

        // without numbered notation the same tone shows the letter name
        click(pitch, R.id.number_checkBox);
        // Unchecking numbered notation turns the same held tone into letter and octave, and the
        // dot above clears.
        assertTrue(runUntil(() -> text(pitch, R.id.detectednote_textView).equals("C5"), 2000));
        assertEquals("", text(pitch, R.id.note_superscript_textView));
    }

    @Test
    public void minLevelBarSetsTheEngineThresholdHelpOpensAndCloseSavesTheSettings() {
        WelcomeActivity welcome = startWithMaleVoice();
        ConstantDetectPitchActivity pitch = open(welcome, R.id.constantDetect_button);

        ((SeekBar) pitch.findViewById(R.id.minamp_seekBar)).setProgress(37);
        assertEquals(0.37f, TxCorePipe.getInstance().getPitchDetectorMinAmp(), 1e-6);
        assertTrue(text(pitch, R.id.minamp_title_textView).endsWith("=37%"));
        // a tone below the threshold is not taken for a note
        Microphone.tone(220, 0.3);
        runFor(500);
        assertEquals("---", text(pitch, R.id.detectednote_textView));
        Microphone.silence();

        click(pitch, R.id.help_button);
        Intent help = shadowOf(pitch).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The 0 default makes a missing extra fail the check.
        assertEquals(6, help.getIntExtra("help type", 0));

        click(pitch, R.id.number_checkBox);
        click(pitch, R.id.close_button);
        assertTrue(pitch.isFinishing());
        // Baseline after close: once the new screen starts its own helper thread, the count
        // returns to this only if the old thread has ended.
        long helperThreads = helperThreads();

        // the next launch starts the engine afresh; the screen takes its settings from what close saved
        ConstantDetectPitchActivity again = open(startApp(), R.id.constantDetect_button);
        assertTrue("the closed screen's helper thread ends", runUntil(() -> helperThreads() == helperThreads, 2000));
        // The seek bar and the checkbox come back as they were left, so close saved them.
        assertEquals(37, ((SeekBar) again.findViewById(R.id.minamp_seekBar)).getProgress());
        assertFalse(((CheckBox) again.findViewById(R.id.number_checkBox)).isChecked());
        // One start has been used, so 29 remain.
        assertEquals(again.getString(R.string.notice_free_constant_last_number, 29), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theThirtyFreeStartsRunOut() {
        storeStartCount(30);                            // stand-in for 30 earlier starts
        WelcomeActivity welcome = startWithMaleVoice();
        ConstantDetectPitchActivity pitch = open(welcome, R.id.constantDetect_button);
        // With 30 stored starts the opening toast says the free starts are used up.
        assertEquals(pitch.getString(R.string.notice_free_constant_end), ShadowToast.getTextOfLatestToast());

        // the first sung note brings the notice instead of a result, and OK closes the screen
        Microphone.tone(220, 0.5);
        assertEquals(pitch.getString(R.string.notice_free_detect_number), awaitNotice());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // While the notice is up, recording stops and the deviation resets to +0.0.
        assertTrue(runUntil(() -> !TxCorePipe.getInstance().isRecording()
                && text(pitch, R.id.result1_textView2).equals("+0.0"), 1000));
        // Pressing OK on the notice finishes the screen.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pitch.isFinishing());

        // the next start is refused
        resume(welcome);
        open(welcome, R.id.constantDetect_button);
        // With the limit reached the start is refused with a toast and recording never begins.
        assertEquals(app.getString(R.string.start_detecting_error), ShadowToast.getTextOfLatestToast());
        assertFalse(TxCorePipe.getInstance().isRecording());
    }

    @Test
    public void theFreeTimeRunsOutAfterThirtySeconds() throws Exception {
        ConstantDetectPitchActivity pitch = open(startWithMaleVoice(), R.id.constantDetect_button);
        // 30.5 s elapsed exceeds the 30-second free time, so the first note brings the time
        // notice.
        startedAgo(pitch, 30500);

        Microphone.tone(220, 0.5);
        assertEquals(pitch.getString(R.string.notice_free_detect_time), awaitNotice());
        assertTrue(runUntil(() -> !TxCorePipe.getInstance().isRecording(), 1000));
    }

    @Test
    public void aPurchaseLiftsBothLimits() throws Exception {
        // 40 starts and, below, 60 s elapsed would each exceed a free limit without the purchase
        // flag.
        storeStartCount(40);
        WelcomeActivity welcome = startWithMaleVoice();
        SettingsHelper.mPurchased = true;
        ConstantDetectPitchActivity pitch = open(welcome, R.id.constantDetect_button);
        startedAgo(pitch, 60000);

        Microphone.tone(cents(220, 8), 0.5);
        assertTrue(runUntil(() -> text(pitch, R.id.detectednote_textView).equals("6"), 3000));
        runFor(200);
        assertEquals(8, deviation(pitch), 0.3);
        // No dialog beyond the picker appeared, so neither limit notice fired and recording
        // continues.
        assertEquals(picker, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(TxCorePipe.getInstance().isRecording());
    }
}
