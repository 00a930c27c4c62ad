/*
 * Robolectric tests for the pitch screen, fed by the test Microphone's tone and silence, and in
 * two tests by messages or a listener placed directly on TxCorePipe. They check the key label
 * (number and name), the reference frequency, and the cents spread over three digit views. The
 * cents are checked live while a tone lasts and as a final value after it stops; the final value
 * is marked by the digits fading to gray. Further tests cover the median behind the final value,
 * samples read while the engine is held, fixed, semi-auto and full key ranges for unpaid and paid
 * apps, the saved accuracy mode, the temperament and key signature pickers, pausing, and the help
 * page.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lanririx.strober.host.Microphone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class DetectPitchActivityTest extends AppTestBase {

    /** The deviation the result digits show, or NaN while they show none. */
    private static float shown(Activity a) {
        try {
            return Float.parseFloat(text(a, R.id.result1_textView1).trim() + "."
                    + text(a, R.id.result2_textView1) + text(a, R.id.result21_textView1));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    private static boolean near(Activity a, double cents) {
        // The 0.06 margin absorbs rounding in the two-decimal display, so a reading shown as 15.65
        // still matches 15.64.
        return Math.abs(shown(a) - cents) < 0.06;
    }

    private static String key(Activity a) {
        return text(a, R.id.keynote_textView);
    }

    /** A finished result fades to gray 500 ms later (high precision); a live one stays white. */
    private static boolean finalShown(Activity a) {
        // Idles the main looper 500 ms first so that any pending fade has happened. Every call
        // therefore moves the test clock on, which also paces polling inside runUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((TextView) a.findViewById(R.id.result1_textView1)).getCurrentTextColor() == a.getColor(R.color.dialog_gray);
    }


    @Test
    public void c4ShowsKeyReferenceAndCentsLiveThenFinal() {
        SettingsHelper.enableLowPrecise(false, app);   // the settings' high precision: all three digits
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        // "-- --" and NaN are the idle display before any note.
        assertEquals("-- --", key(pitch));
        assertTrue(Float.isNaN(shown(pitch)));

        Microphone.tone(261.63, 0.5);
        // 261.63 Hz is +0.03 cents from C4. C4 is key 40, since key 1 is A0 (as the result screen
        // shows) and C4 lies 39 semitones above it.
        assertTrue(runUntil(() -> key(pitch).equals("40 C4") && !Float.isNaN(shown(pitch)), 4000));
        assertEquals("261.626Hz", text(pitch, R.id.ref_frequency_textView));
        assertEquals("+0", text(pitch, R.id.result1_textView1).trim());
        assertTrue(near(pitch, 0.03));
        // While the tone lasts, the digits stay white.
        assertFalse("live", finalShown(pitch));

        // Silence ends the note; the final value then stays and fades to gray.
        Microphone.silence();
        assertTrue("final", runUntil(() -> finalShown(pitch), 3000));
        assertEquals("40 C4", key(pitch));
        assertTrue(near(pitch, 0.03));
    }

    @Test
    public void finalResultIsTheMedianOfTheLoudReadings() {
        SettingsHelper.enableLowPrecise(false, app);
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);

        // 1200 * log2(264 / 261.626) is 15.64 cents.
        Microphone.tone(264, 0.5);                      // C4 +15.64 cents, loud
        assertTrue(runUntil(() -> near(pitch, 15.64), 4000));
        runFor(300);
        // 0.04 is below 1/8 of the loud tone's 0.5, which is 0.0625, so these readings stay out of
        // the median even though there are more of them.
        Microphone.tone(261.63, 0.04);                  // then in tune, quiet, for longer
        assertTrue(runUntil(() -> near(pitch, 0.03), 3000));
        runFor(1000);
        Microphone.silence();

        assertTrue(runUntil(() -> finalShown(pitch), 3000));
        assertEquals("40 C4", key(pitch));
        assertTrue("median of the loud readings: " + shown(pitch), near(pitch, 15.64));
    }

    @Test
    public void readingsQueuedBeforeTheFinishCountInItsMedian() throws Exception {
        SettingsHelper.enableLowPrecise(false, app);
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        // This level starts no note, but the test waits until the engine reports a nonzero level,
        // so recording is running before the messages are sent.
        Microphone.tone(261.63, 0.005);                 // a level below a note's onset
        assertTrue(runUntil(() -> TxCorePipe.txCore.TxGetAudioAMP()[0] > 0, 2000));

        // the engine's onset, three live readings and its finish, all queued before the helper looks
        Handler helper = TxCorePipe.getInstance().mHelperHandler;
        // The first task posted blocks the helper thread on this latch. The four messages below
        // therefore all queue behind it and are handled together once countDown releases it;
        // without the hold, the finish could be handled before the later readings arrived.
        CountDownLatch busy = new CountDownLatch(1);
        helper.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        Message.obtain(helper, 0x20).sendToTarget();
        for (int i = 0; i < 3; i++) Message.obtain(helper, 0x8, 10f).sendToTarget();
        Message.obtain(helper, 0x8000 | 0x20, 50f).sendToTarget();
        busy.countDown();

        // The four values sort to 10, 10, 10, 50, and the mean of the middle two is 10: the
        // finish's own 50 counts but does not move the median.
        assertTrue(runUntil(() -> finalShown(pitch), 3000));
        assertTrue("median of 10, 10, 10 and 50: " + shown(pitch), near(pitch, 10));
    }

    @Test
    public void samplesReadWhileTheEngineIsBusyReachItAsRead() throws Exception {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        runFor(300);
        // held reports that the listener has been entered and is now blocked; busy releases it.
        CountDownLatch busy = new CountDownLatch(1), held = new CountDownLatch(1);
        TxCorePipe.getInstance().setAudioDataReceivedListener(samples -> {
            held.countDown();
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Waiting here makes sure the tone starts only after delivery is stalled.
        held.await();
        // a note played and ended while the engine is still on an earlier block
        Microphone.tone(261.63, 0.5);
        // These are real Thread.sleep calls, because the microphone is read in wall-clock time,
        // not on the main looper: one second of tone and 0.6 s of silence go by while the listener
        // is blocked.
        Thread.sleep(1000);
        Microphone.silence();
        Thread.sleep(600);
        busy.countDown();
        // Once released, the samples read during the stall must still produce C4.
        assertTrue(runUntil(() -> key(pitch).equals("40 C4"), 3000));
    }

    @Test
    public void notRecognizeKeepsTheChosenKeyAndSemiAutoPicksItFromTheTone() {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        // In auto mode the key is chosen from the tone, so the key-up button is disabled.
        assertFalse("auto picks the key itself", enabled(pitch, R.id.keyup_imageButton));

        click(pitch, R.id.button_notrecognize);
        // Unpaid, the starting A4 moves to C5, the next of the demo keys C1 to C8 listed in the
        // unpaid test.
        assertTrue("A4 moved to the next demo key", runUntil(() -> key(pitch).equals("52 C5"), 1000));
        assertEquals(pitch.getString(R.string.keynote_title_selected), text(pitch, R.id.keynote_title_textView));
        click(pitch, R.id.keydown_imageButton);
        assertTrue(runUntil(() -> key(pitch).equals("40 C4"), 1000));

        // With the key fixed at C4, C5 is 1200 cents off; an unpaid app shows the limit, +100,
        // with a notice.
        sound(523.25, () -> !Float.isNaN(shown(pitch)));  // C5 against the fixed C4: +1200, shown as the limit
        assertEquals("40 C4", key(pitch));
        assertEquals("+100", text(pitch, R.id.result1_textView1).trim());
        assertTrue(runUntil(() -> pitch.getString(R.string.can_not_exceed_100cents_if_no_inapp_purchase)
                .equals(ShadowToast.getTextOfLatestToast()), 2000));

        // Semi-auto takes the key from the tone, so C5 at 523.25 Hz, about 0 cents, sets key 52
        // and enables the key buttons again.
        click(pitch, R.id.button_semirange);
        sound(523.25, () -> key(pitch).equals("52 C5") && near(pitch, 0));
        assertTrue(enabled(pitch, R.id.keyup_imageButton));
    }

    @Test
    public void unpaidOnlyDemoKeysGiveNumbersPaidAllKeys() {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        // 1200 * log2(444 / 440) is 15.67 cents. A4 is not a demo key, so unpaid the digits read 0
        // and a toast lists the demo keys.
        sound(444, () -> key(pitch).equals("49 A4") && !Float.isNaN(shown(pitch)));  // A4 +15.67
        assertTrue(runUntil(() -> pitch.getString(R.string.notes_can_be_detected_when_no_purchase,
                "C1, C2, C3, C4, C5, C6, C7, C8").equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertEquals(0f, shown(pitch), 0f);
        click(pitch, R.id.button_semirange);
        assertTrue(runUntil(() -> enabled(pitch, R.id.keyup_imageButton), 1000));
        click(pitch, R.id.keyup_imageButton);
        // Unpaid, key up from A4 skips to the next demo key, C5 (key 52).
        assertTrue("up to the next demo key", runUntil(() -> key(pitch).equals("52 C5"), 1000));
        click(pitch, R.id.close_button);

        SettingsHelper.setPurchased(true, 0, app);
        DetectPitchActivity paid = open(welcome, R.id.detectPitch_button);
        // After the purchase, a newly opened screen in full range shows the number; key up then
        // moves one key, to 50 bB4.
        click(paid, R.id.button_fullrange);
        sound(444, () -> key(paid).equals("49 A4") && near(paid, 15.6));
        click(paid, R.id.button_semirange);
        assertTrue(runUntil(() -> enabled(paid, R.id.keyup_imageButton), 1000));
        click(paid, R.id.keyup_imageButton);
        assertTrue("up by one key", runUntil(() -> key(paid).equals("50 bB4"), 1000));
    }

    @Test
    public void accuracyModeIsSavedOnCloseAndShownOnReopening() {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        String before = text(pitch, R.id.button_detect_mode);
        click(pitch, R.id.button_detect_mode);
        String pitchMode = text(pitch, R.id.button_detect_mode);
        assertNotEquals(before, pitchMode);
        click(pitch, R.id.close_button);
        // Closing saves 1 for the more-precision label and 0 otherwise in the "settings helper"
        // preferences.
        int saved = pitchMode.equals(pitch.getString(R.string.more_precision)) ? 1 : 0;
        assertEquals(saved, app.getSharedPreferences("settings helper", Context.MODE_PRIVATE).getInt("pitch accuracy mode", -1));

        // The interval screen keeps its own mode; choosing the other one there must not show on this screen.
        DetectIntervalActivity interval = open(welcome, R.id.detectInterval_button);
        click(interval, R.id.button_detectinter_mode);
        String intervalMode = text(interval, R.id.button_detectinter_mode);
        // One click on the interval screen gives the pitch screen's starting label, so its mode is
        // stored apart from the pitch screen's.
        assertEquals(before, intervalMode);
        click(interval, R.id.close_button);

        // Reopening each screen must show the mode last chosen on that screen.
        assertEquals(pitchMode, text(open(welcome, R.id.detectPitch_button), R.id.button_detect_mode));
        assertEquals(intervalMode, text(open(welcome, R.id.detectInterval_button), R.id.button_detectinter_mode));
    }

    @Test
    public void temperamentAndKeySignaturePickersChangeTheReferenceFrequency() {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        click(pitch, R.id.button_notrecognize);
        assertTrue(runUntil(() -> key(pitch).equals("52 C5"), 1000));
        // In equal temperament with A4 at 440 Hz, C5 is 523.251 Hz.
        assertEquals("523.251Hz", text(pitch, R.id.ref_frequency_textView));

        click(pitch, R.id.temperament_button_pitch);
        pick(1);                                        // Pythagorean: C is 5.865 cents below A's equal temperament
        assertEquals(pitch.getString(R.string.Pythagorean), text(pitch, R.id.temperament_button_pitch));
        // 523.251 Hz lowered by 5.865 cents is 521.482 Hz.
        assertTrue(runUntil(() -> text(pitch, R.id.ref_frequency_textView).equals("521.482Hz"), 1000));

        click(pitch, R.id.mode_button_pitch);
        pick(8);                                        // key of G: C is now the fourth degree, -7.82 cents
        assertEquals(pitch.getString(R.string.music_mode_) + "G", text(pitch, R.id.mode_button_pitch));
        // Lowered by 7.82 cents instead, 523.251 Hz becomes 520.893 Hz.
        assertTrue(runUntil(() -> text(pitch, R.id.ref_frequency_textView).equals("520.893Hz"), 1000));
    }

    @Test
    public void tappingTheWaveformPausesAndResumesDetection() {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        // The first tap pauses detection, so the tone during the next 800 ms leaves the key at "--
        // --".
        click(pitch, R.id.waveformView);
        Microphone.tone(261.63, 0.5);
        runFor(800);
        assertEquals("paused", "-- --", key(pitch));

        // A second tap resumes detection.
        click(pitch, R.id.waveformView);
        assertTrue("resumed", runUntil(() -> key(pitch).equals("40 C4"), 4000));
    }

    @Test
    public void helpOpensThePitchPage() {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        click(pitch, R.id.help_button);
        Intent help = shadowOf(pitch).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(HelpActivity.fromDetectPitch, help.getIntExtra(HelpActivity.Help_Type, -1));

        // back at once, before the stopped recording's loop looks again: one recorder, and it hears
        resume(pitch);
        // Counts live threads with TxCorePipe.record on their stack. Exactly one means the resumed
        // screen did not start a second recorder next to the stopped one, and the tone after it
        // must still be heard.
        assertTrue(runUntil(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
                f -> f.getClassName().equals(TxCorePipe.class.getName()) && f.getMethodName().equals("record"))).count() == 1, 2000));
        Microphone.tone(261.63, 0.5);
        assertTrue(runUntil(() -> key(pitch).equals("40 C4"), 4000));
    }
}
