/*
 * Robolectric tests of the result chart screen in both its uses: detected results from the result
 * button, and note pitches from the note pitch button. Keys are selected by tapping the chart or
 * with the key buttons. The tests then read the value line, the marker text and the chart's data
 * sets, and step through the option sheets to reset results, edit note pitches with a chosen step,
 * edit detected harmonics and show the temperament. The helpers at the end send a tap, read the
 * marker after a draw and list the rows of the latest sheet.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ResultActivityTest extends AppTestBase {

    @Test
    public void resultsChartTheDetectedKeysAndShowEachKeysDetails() throws Exception {
        WelcomeActivity welcome = startApp();
        DetectPitchActivity pitch = open(welcome, R.id.detectPitch_button);
        playNote(261.63, 1200);   // C4, key 40: a demo key, so it is recorded unpaid
        playNote(523.25, 1200);   // C5, key 52
        click(pitch, R.id.close_button);
        resume(welcome);

        ResultActivity result = open(welcome, R.id.result_button);
        assertEquals(result.getString(R.string.Curve_title_results), text(result, R.id.resulttitle_textView));
        LineChart chart = result.findViewById(R.id.view_result);
        // Data set 2 holds the detected keys, with x as the key number and y as its value.
        ILineDataSet detected = chart.getData().getDataSetByIndex(2);
        assertEquals("detected keys", detected.getLabel());
        assertEquals(2, detected.getEntryCount());
        assertEquals(40f, detected.getEntryForIndex(0).getX(), 0);
        assertEquals(52f, detected.getEntryForIndex(1).getX(), 0);
        // The key buttons stay hidden until a key is selected.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.keyup_imageButton).getVisibility());

        // A tap at the chart's left edge selects key 1, which was not detected.
        tap(chart, 1, chart.getHeight() / 2f);
        assertEquals(View.VISIBLE, result.findViewById(R.id.keyup_imageButton).getVisibility());
        // Key 1 is A0 at 27.5 Hz; since it was not detected, dashes stand in place of the cents.
        assertTrue(text(result, R.id.value_textView), text(result, R.id.value_textView).matches("  1\\(A0\\)  H\\d 27\\.5000Hz ------  "));

        // Right and left walk the detected keys only; the marker shows the point's value.
        click(result, R.id.keyup_imageButton);
        // Key up from key 1 jumps to 40, the first detected key, and the marker shows that entry's
        // y with one decimal.
        assertTrue(text(result, R.id.value_textView), text(result, R.id.value_textView).matches(" 40\\(C4\\)  H1 261\\.626Hz  [+-]0\\.\\d\\dc "));
        assertEquals(String.format("%.1f", detected.getEntryForIndex(0).getY()), markerText(chart));
        click(result, R.id.keyup_imageButton);
        // From 40, key up reaches 52; the next click stays there, since no later key was detected.
        click(result, R.id.keyup_imageButton);
        assertTrue(text(result, R.id.value_textView).startsWith(" 52(C5)  H1 523.251Hz "));
        click(result, R.id.keydown_imageButton);
        assertTrue(text(result, R.id.value_textView).startsWith(" 40(C4) "));

        click(result, R.id.help_button);
        assertEquals(HelpActivity.fromResultChart, shadowOf(result).getNextStartedActivity().getIntExtra(HelpActivity.Help_Type, -1));

        // a key that the engine keeps no record for has no detected partial
        SettingsHelper.enableLowPrecise(false, app);
        // The engine keeps no record for key 0, so its detected partial is 0.
        assertEquals(0, result.mHelper.getDetectedPartial(0, result));

        click(result, R.id.option_button);
        // Detected results offer only the reset row. Picking it finishes the screen and disables
        // the welcome screen's result button.
        assertArrayEquals(new CharSequence[]{result.getString(R.string.reset_results)}, sheetRows());
        pick(0);
        assertTrue(result.isFinishing());
        resume(welcome);
        assertFalse(enabled(welcome, R.id.result_button));
    }

    @Test
    public void editedNotePitchValuesAreAppliedOrDiscarded() {
        WelcomeActivity welcome = startApp();
        ResultActivity notes = open(welcome, R.id.notePitch_button);
        assertEquals(notes.getString(R.string.note_pitch), text(notes, R.id.resulttitle_textView));
        LineChart chart = notes.findViewById(R.id.view_result);
        assertEquals("temperament", chart.getData().getDataSetByIndex(1).getLabel());
        click(notes, R.id.keyup_imageButton);   // from key 1 to key 2
        // Key 2 is bB0 at 29.1352 Hz, on the first harmonic, not yet edited.
        assertEquals("  2(bB0) H1 29.1352Hz   +0.0c ", text(notes, R.id.value_textView));

        click(notes, R.id.option_button);
        assertArrayEquals(new CharSequence[]{notes.getString(R.string.show_temperament_action),
                notes.getString(R.string.edit_note_pitch_val), notes.getString(R.string.Reset_note_pitch)}, sheetRows());
        // Row 1 enters edit mode: the title changes and the option button is hidden until editing
        // ends.
        pick(1);
        assertEquals(notes.getString(R.string.edit_note_pitch_values), text(notes, R.id.resulttitle_textView));
        assertEquals(View.INVISIBLE, notes.findViewById(R.id.option_button).getVisibility());
        click(notes, R.id.button_select_step);
        pick(2);   // step 0.01
        click(notes, R.id.done_button);   // nothing changed: leaves edit mode without asking
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.option_button).getVisibility());

        click(notes, R.id.option_button);
        pick(1);
        // Reopening edit mode keeps the step chosen before.
        assertEquals("the step chosen before", "0.01", text(notes, R.id.button_select_step));
        click(notes, R.id.help_button);   // and back: editing goes on
        resume(notes);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.plus_button).getVisibility());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.button_select_step).getVisibility());
        click(notes, R.id.button_select_step);
        pick(0);   // step 1.0
        assertEquals("1.0", text(notes, R.id.button_select_step));
        // Two steps of 1.0 give +2.0, then one step down of 0.1 leaves +1.9, which the edited
        // curve (data set 2, entry 1 for key 2) shows.
        click(notes, R.id.plus_button);
        click(notes, R.id.plus_button);
        click(notes, R.id.button_select_step);
        pick(1);   // step 0.1
        click(notes, R.id.minus_button);
        assertTrue(text(notes, R.id.value_textView).endsWith("  +1.9c "));
        assertEquals(1.9f, chart.getData().getDataSetByIndex(2).getEntryForIndex(1).getY(), 1e-4);
        click(notes, R.id.done_button);
        assertArrayEquals(new CharSequence[]{notes.getString(R.string.modify_note_pitch_yes),
                notes.getString(R.string.modify_note_pitch_no)}, sheetRows());
        pick(0);   // apply
        // Applying leaves edit mode with the note pitch title.
        assertEquals(notes.getString(R.string.Curve_title_Note_Pitch), text(notes, R.id.resulttitle_textView));

        click(notes, R.id.option_button);
        pick(1);
        click(notes, R.id.plus_button);
        assertTrue(text(notes, R.id.value_textView).endsWith("  +2.0c "));
        click(notes, R.id.done_button);
        // Discarding brings back the last applied +1.9, both in the chart and in the engine's
        // relative pitch for key 2.
        pick(1);   // discard: the applied curve comes back
        assertTrue(text(notes, R.id.value_textView).endsWith("  +1.9c "));
        assertEquals(1.9f, chart.getData().getDataSetByIndex(2).getEntryForIndex(1).getY(), 1e-4);
        assertEquals(1.9f, TxCorePipe.txCore.getKeyRelativePitch((short) 2), 1e-4);

        click(notes, R.id.done_button);
        // Done outside edit mode closes the screen.
        assertTrue(notes.isFinishing());
    }

    @Test
    public void notePitchHarmonicsTemperamentViewAndReset() {
        WelcomeActivity welcome = startApp();
        SettingsActivity settings = open(welcome, R.id.settings_button);
        click(settings, R.id.lowPrecise_checkBox);   // harmonics are edited only without low precision
        click(settings, R.id.close_button);
        resume(welcome);
        ResultActivity notes = open(welcome, R.id.notePitch_button);
        click(notes, R.id.keyup_imageButton);

        click(notes, R.id.option_button);
        // Without low precision a fourth row, for editing detected harmonics, appears at index 2.
        assertEquals(4, sheetRows().length);
        assertEquals(notes.getString(R.string.edit_detected_harmonic), sheetRows()[2]);
        pick(2);
        assertEquals(notes.getString(R.string.edit_detected_harmonics), text(notes, R.id.resulttitle_textView));
        // Harmonics change in whole numbers, so the step button is hidden.
        assertEquals(View.INVISIBLE, notes.findViewById(R.id.button_select_step).getVisibility());
        click(notes, R.id.plus_button);
        // Plus moves key 2 to its second harmonic, 2 * 29.1352 = 58.2705 Hz.
        assertEquals("  2(bB0) H2 58.2705Hz   +0.0c ", text(notes, R.id.value_textView));
        click(notes, R.id.done_button);
        pick(0);

        click(notes, R.id.option_button);
        pick(0);   // show temperament: the temperament alone, per fundamental
        assertEquals(TxCorePipe.txCore.TxGetInsTemperName(), text(notes, R.id.resulttitle_textView));
        // The temperament view has two data sets, and its value line drops the harmonic.
        assertEquals(2, notes.<LineChart>findViewById(R.id.view_result).getData().getDataSetCount());
        assertEquals("  2(bB0) 29.1352Hz   +0.0c ", text(notes, R.id.value_textView));
        click(notes, R.id.option_button);
        // The only option there leads back to the note pitches.
        assertArrayEquals(new CharSequence[]{notes.getString(R.string.show_note_pitch_action)}, sheetRows());
        pick(0);
        assertEquals(notes.getString(R.string.Curve_title_Note_Pitch), text(notes, R.id.resulttitle_textView));

        click(notes, R.id.option_button);
        pick(3);   // reset note pitch
        // Reset returns key 2 to +0.0 cents and the first harmonic.
        assertEquals("  2(bB0) H1 29.1352Hz   +0.0c ", text(notes, R.id.value_textView));
        // After selectInsByType with 101, the engine reports harmonic 1 for key 2, so the reset
        // reached the engine too.
        TxCorePipe.txCore.selectInsByType((short) 101);
        assertEquals(1, TxCorePipe.txCore.getDetectingHarmonic((short) 2, true));
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point and time form a tap; idle then lets the screen handle
        // it before the next assertion.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Draws the chart and returns the text its marker shows. */
    private static String markerText(LineChart chart) throws Exception {
        // Drawing into a bitmap first makes the chart fill in the marker for the highlighted
        // entry. The marker view is then taken from the private "marker" field by reflection.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field field = LineChart.class.getDeclaredField("marker");
        field.setAccessible(true);
        return ((TextView) ((View) field.get(chart)).findViewById(R.id.marker_textView)).getText().toString();
    }

    private static CharSequence[] sheetRows() {
        // The item rows of the latest alert dialog, in order, as the option sheets show them.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

}
