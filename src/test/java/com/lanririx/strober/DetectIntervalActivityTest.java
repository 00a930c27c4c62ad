/*
 * Robolectric tests that open the interval screen from the welcome screen, play tones into it and
 * check the results. They check each note's name and deviation in cents, the interval it
 * recognises and that interval's deviation. They cover auto detection of an octave, locking a note
 * and resetting, measuring against a picked interval, unpaid against purchased limits, and
 * intervals under the Pythagorean temperament. Each step waits on a display condition built by the
 * small suppliers below rather than on a fixed delay: sound a note, wait for its name, then
 * assert.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

public class DetectIntervalActivityTest extends AppTestBase {
    /**
     * The result text when an unpaid app holds back the number for an interval outside its demo
     * set, as the unpaid test expects.
     */
    private static final String DOTS = "\u2022\u2022\u2022";

    /**
     * The supplier rereads the view on every call, so a polling helper sees it turn true once the
     * screen updates.
     */
    private static BooleanSupplier shows(Activity a, int id, String expected) {
        return () -> text(a, id).equals(expected);
    }

    /**
     * Throws if the result still shows "---", the dots or a notice, so call it only after a number
     * is known.
     */
    private static float result(Activity a) {
        return Float.parseFloat(text(a, R.id.textView_result));
    }


    /** The second note blinks once the first is finished and the screen waits for the second. */
    private static BooleanSupplier waitsForSecond(Activity a) {
        // Tests wait on this before locking the first note, so by the click that note has already
        // been detected.
        return () -> a.findViewById(R.id.textView_note2_name).getAnimation() != null;
    }

    private static boolean selected(Activity a, int id) {
        return a.findViewById(id).isSelected();
    }

    @Test
    public void c4ThenC5GiveTheOctaveAndItsDeviation() {
        WelcomeActivity welcome = startApp();
        DetectIntervalActivity screen = open(welcome, R.id.detectInterval_button);
        // "---" is the result before any pair has been measured.
        assertEquals("---", text(screen, R.id.textView_result));

        sound(261.63, shows(screen, R.id.textView_note1_name, "C4"));
        // 261.63 Hz is about +0.03 cents from C4's 261.626 Hz, which rounds to the 0.0 shown.
        assertEquals("(0.0)", text(screen, R.id.textView_note1_dev));
        sound(525, shows(screen, R.id.textView_note2_name, "C5"));   // C5 +5.77 cents
        // The interval label appears only after both notes are in, so this waits for the pair to
        // be measured.
        assertTrue(runUntil(shows(screen, R.id.interval_button, screen.getString(R.string.Interval_Perfect_Octave)), 2000));
        assertEquals("(5.8)", text(screen, R.id.textView_note2_dev));
        // The octave's deviation is the second note's +5.77 minus the first note's +0.03, about
        // 5.75.
        assertEquals(5.75f, result(screen), 0.051f);
    }

    @Test
    public void aLockedNoteStaysUnlockingAndResetClearNotes() {
        WelcomeActivity welcome = startApp();
        DetectIntervalActivity screen = open(welcome, R.id.detectInterval_button);
        click(screen, R.id.imageButton_note1);
        // Locking a note that has not been detected is refused with a notice, and the button stays
        // unselected.
        assertEquals(screen.getString(R.string.notice_have_not_detected_this_note), ShadowToast.getTextOfLatestToast());
        assertFalse(selected(screen, R.id.imageButton_note1));

        sound(261.63, shows(screen, R.id.textView_note1_name, "C4"));
        assertTrue(runUntil(waitsForSecond(screen), 2000));
        // C4 is detected by now, so this lock is accepted, unlike the one above.
        click(screen, R.id.imageButton_note1);
        assertTrue(selected(screen, R.id.imageButton_note1));
        sound(523.25, shows(screen, R.id.textView_note2_name, "C5"));
        // Unlocked, a third note would start a new pair; locked, the first note stays.
        sound(659.26, shows(screen, R.id.textView_note2_name, "E5"));
        // E5 is 16 semitones above the locked C4, more than an octave, so the result shows the
        // notice and the interval label stays empty.
        assertTrue(runUntil(shows(screen, R.id.textView_result, screen.getString(R.string.can_not_exceed_a_octave)), 2000));
        assertEquals("C4", text(screen, R.id.textView_note1_name));
        assertEquals("", text(screen, R.id.interval_button));

        // Locks the second note, E5, then clicks the first note's button again to unlock it;
        // runFor gives the screen time to update.
        click(screen, R.id.imageButton_note2);
        click(screen, R.id.imageButton_note1);
        runFor(200);
        assertFalse(selected(screen, R.id.imageButton_note1));
        // Unlocking clears the first note back to "...", while the locked second note keeps its
        // name; with one note left the result goes back to "---".
        assertEquals("...", text(screen, R.id.textView_note1_name));
        assertEquals("the locked second note stays", "E5", text(screen, R.id.textView_note2_name));
        assertEquals("---", text(screen, R.id.textView_result));

        // Reset also unlocks the second note, on both the portrait and the landscape button, and
        // clears its name, so locking it afterwards is refused again.
        click(screen, R.id.reset_button);
        runFor(200);
        assertFalse(selected(screen, R.id.imageButton_note2));
        assertFalse("the landscape copy too", selected(screen, R.id.imageButton_note2_2));
        assertEquals("...", text(screen, R.id.textView_note2_name));
        // Clears earlier toasts, so the next assertion sees only the toast from this click.
        ShadowToast.reset();
        click(screen, R.id.imageButton_note2);
        assertEquals(screen.getString(R.string.notice_have_not_detected_this_note), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specifiedModeMeasuresAgainstThePickedInterval() {
        WelcomeActivity welcome = startApp();
        DetectIntervalActivity screen = open(welcome, R.id.detectInterval_button);
        // The left label is hidden in auto mode and shown once the not-recognize button switches
        // to a picked interval.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.textView_buttonleft).getVisibility());
        click(screen, R.id.button_notrecognize);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView_buttonleft).getVisibility());
        String third = screen.getString(R.string.Interval_Major_3rd);
        // The picked-interval mode starts on the major third.
        assertEquals(third, text(screen, R.id.interval_button));

        sound(261.63, shows(screen, R.id.textView_note1_name, "C4"));
        sound(345.22, shows(screen, R.id.textView_note2_name, "F4"));   // F4 -20 cents: 480 cents above C4
        assertTrue(runUntil(() -> !text(screen, R.id.textView_result).equals("---"), 2000));
        // The notes form a near-fourth, yet in this mode the label keeps the picked interval.
        assertEquals(third, text(screen, R.id.interval_button));
        // F4 at -20 cents lies 500 - 20 = 480 cents above C4; against the 400-cent major third
        // that is 80 cents sharp.
        assertEquals(80f, result(screen), 0.1f);

        click(screen, R.id.interval_button);
        // Item 11 of the interval list is the octave, as the temperament test's list also shows.
        pick(11);
        assertEquals(screen.getString(R.string.Interval_Perfect_Octave), text(screen, R.id.interval_button));
        // Back in auto mode, the label returns to "---" until a pair is heard.
        click(screen, R.id.button_auto_interval);
        assertEquals("---", text(screen, R.id.interval_button));
    }

    @Test
    public void unpaidOnlyDemoIntervalsGiveNumbersPaidAll() {
        WelcomeActivity welcome = startApp();
        DetectIntervalActivity screen = open(welcome, R.id.detectInterval_button);
        // The notice names the intervals an unpaid app measures. The same text is expected both
        // for a detected interval it withholds and for a refused pick.
        String notice = screen.getString(R.string.intervals_can_be_detected_when_no_purchase, "Unison, Major 3rd, Perfect octave");
        String fifth = screen.getString(R.string.Interval_Perfect_5th);
        sound(261.63, shows(screen, R.id.textView_note1_name, "C4"));
        assertTrue(runUntil(waitsForSecond(screen), 2000));
        // Locks C4, so later tones pair with it.
        click(screen, R.id.imageButton_note1);
        sound(393, shows(screen, R.id.textView_note2_name, "G4"));     // G4 +4.43 cents
        assertTrue(runUntil(shows(screen, R.id.interval_button, fifth), 2000));
        // A fifth is not a demo interval, so the number is withheld as dots and the notice is
        // shown.
        assertEquals(DOTS, text(screen, R.id.textView_result));
        assertEquals(notice, ShadowToast.getTextOfLatestToast());
        click(screen, R.id.button_notrecognize);
        ShadowToast.reset();
        click(screen, R.id.interval_button);
        pick(7);                                                       // minor sixth: refused
        assertEquals(notice, ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the picked interval on the major third.
        assertEquals(screen.getString(R.string.Interval_Major_3rd), text(screen, R.id.interval_button));

        // Marks the app as purchased; the same open screen then accepts the minor sixth.
        SettingsHelper.setPurchased(true, 0, app);
        click(screen, R.id.interval_button);
        pick(7);
        assertEquals(screen.getString(R.string.Interval_Minor_6th), text(screen, R.id.interval_button));
        click(screen, R.id.button_auto_interval);
        // In auto mode G4 pairs again with the locked C4; waiting for its "(4.4)" shows the tone
        // was heard.
        sound(393, shows(screen, R.id.textView_note2_dev, "(4.4)"));
        assertTrue(runUntil(shows(screen, R.id.interval_button, fifth), 2000));
        // G4's +4.43 minus C4's +0.03 is about 4.40; once paid, the number is shown.
        assertEquals(4.40f, result(screen), 0.051f);
    }

    @Test
    public void intervalsFollowTheTemperament() {
        WelcomeActivity welcome = startApp();
        DetectIntervalActivity screen = open(welcome, R.id.detectInterval_button);
        click(screen, R.id.temperament_button_interval);
        pick(1);                                                       // Pythagorean
        // Polls the engine's temperament name before going on, then runs the screen 200 ms more,
        // so the interval list below is built from the new temperament.
        assertTrue(runUntil(() -> TxCorePipe.txCore.TxGetInsTemperName().equals(screen.getString(R.string.Pythagorean)), 1000));
        runFor(200);
        click(screen, R.id.interval_button);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = list.getListView().getAdapter();
        // Each list item gives the interval's size in the current temperament; items 4, 7, 9 and
        // 11 are the major third, minor sixth, minor seventh and octave.
        assertEquals("Major 3rd (407.8 cents)", items.getItem(4).toString());
        assertEquals("Minor 6th (792.2 cents)", items.getItem(7).toString());
        assertEquals("Minor 7th (996.1 cents)", items.getItem(9).toString());
        assertEquals("Perfect octave (1200.0 cents)", items.getItem(11).toString());
        list.dismiss();

        // C4 and E4 each at the Pythagorean reference: a pure Pythagorean third
        sound(260.741, shows(screen, R.id.textView_note1_name, "C4"));
        // 260.741 Hz is 261.626 Hz lowered by 5.865 cents, and 330.000 / 260.741 is 81/64, the
        // 407.8-cent Pythagorean third, so against that third the deviation is 0.
        sound(330.000, shows(screen, R.id.textView_note2_name, "E4"));
        assertTrue(runUntil(shows(screen, R.id.interval_button, screen.getString(R.string.Interval_Major_3rd)), 2000));
        assertEquals(0f, result(screen), 0.051f);
    }
}
