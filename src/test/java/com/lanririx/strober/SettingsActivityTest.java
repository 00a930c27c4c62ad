/*
 * Drives the settings screen through the app's own screens and checks what each choice changes
 * elsewhere: the sound type and Helmholtz naming change the pitch screen's key text, the standard
 * pitch is stored only when in range, and the stored choices come back when the app starts again.
 * The key index and note name boxes are checked the same way, with the pitch screen reopened after
 * each change. A typed standard pitch only takes effect once the editor's Done action is sent,
 * which is why enterStdFreq sends it.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import java.util.Locale;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void settingsChangeWhatThePitchScreenShowsAndAreKeptOnClose() {
        WelcomeActivity welcome = startApp();
        SettingsActivity settings = open(welcome, R.id.settings_button);
        click(settings, R.id.soundType_button);
        // Picking entry 8 of the sound type list must leave the button labelled with the male
        // voice, the voice that the later C4 check counts keys from.
        pick(8);
        assertEquals(settings.getString(R.string.Male_Voice), text(settings, R.id.soundType_button));
        click(settings, R.id.helmholtz_radioButton);
        enterStdFreq(settings, "485");
        // 485 Hz is above the 480 Hz ceiling that SettingsHelperTest checks, so the notice appears
        // and the engine keeps its 440 Hz.
        assertEquals(settings.getString(R.string.settings_out_of_range), text(settings, R.id.stdFreqNotice_textView));
        assertEquals(440f, TxCorePipe.txCore.TxGetInsStdFreq(), 0);
        enterStdFreq(settings, "442");
        // An accepted value clears the notice text back to empty.
        assertEquals("", text(settings, R.id.stdFreqNotice_textView));
        click(settings, R.id.close_button);
        assertTrue(settings.isFinishing());
        resume(welcome);
        // The male voice chosen above turns on constant detection, which is off for the instrument
        // the app starts with.
        assertTrue("constant detection is for voices", enabled(welcome, R.id.constantDetect_button));

        // Started again, the app restores what the settings screen stored on closing.
        WelcomeActivity again = startApp();
        assertTrue(enabled(again, R.id.constantDetect_button));
        DetectPitchActivity pitch = open(again, R.id.detectPitch_button);
        playNote(262.815, 1200);   // C4 at a standard pitch of 442 Hz
        // Keys count from the male voice's lowest note E2, so C4 is key 21; Helmholtz names it c1.
        assertEquals("21 c1", text(pitch, R.id.keynote_textView));
        assertEquals("262.815Hz", text(pitch, R.id.ref_frequency_textView));

        Locale.setDefault(Locale.GERMANY);              // a locale that writes a decimal comma
        settings = open(again, R.id.settings_button);
        // The field's own text is entered back, so it must parse in a locale that wrote it with a
        // decimal comma; an empty notice shows it was accepted.
        enterStdFreq(settings, text(settings, R.id.stdFreq_editText));   // the shown value, confirmed
        assertEquals("", text(settings, R.id.stdFreqNotice_textView));
    }

    @Test
    public void keyIndexAndNoteNameBoxesChooseThePitchScreensKeyText() {
        WelcomeActivity welcome = startApp();
        SettingsActivity settings = open(welcome, R.id.settings_button);
        // A click toggles the box; after it, the pitch screen shows the note name C5 alone.
        click(settings, R.id.showKeyIndex_checkBox);
        click(settings, R.id.close_button);
        resume(welcome);
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        click(pitch, R.id.button_semirange);   // shows the playing key (the demo key C5) at once
        // The shown key text is the failure message, so a timeout reports what was actually
        // displayed.
        assertTrue(text(pitch, R.id.keynote_textView), runUntil(() -> text(pitch, R.id.keynote_textView).equals("C5"), 2000));
        click(pitch, R.id.close_button);
        resume(welcome);

        settings = open(welcome, R.id.settings_button);
        click(settings, R.id.showKeyIndex_checkBox);
        // This clicks index back on and name off, so the same C5 shows as the number 52.
        click(settings, R.id.showNoteName_checkBox);
        click(settings, R.id.close_button);
        resume(welcome);
        DetectPitchActivity pitch2 = open(welcome, R.id.detectPitch_button);
        assertTrue(text(pitch2, R.id.keynote_textView), runUntil(() -> text(pitch2, R.id.keynote_textView).equals("52"), 2000));
    }

    private static void enterStdFreq(SettingsActivity settings, String value) {
        EditText edit = settings.findViewById(R.id.stdFreq_editText);
        edit.setText(value);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Lets the main looper handle what the Done action posted before the caller reads the
        // notice.
        idle();
    }
}
