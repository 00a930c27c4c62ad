/*
 * Shows the stored settings and writes each user change back through SettingsHelper, mostly
 * through its static methods and through one instance for the standard pitch. onCreate builds the
 * sound picker and the Done-key handler of the pitch field, then calls showSettings, which reloads
 * the controls from SettingsHelper. The picker callback and pressNotation call showSettings again
 * so the button and picker reflect the change. Click methods named in the layout apply each
 * change, and closeView stores the user settings before finishing.
 */
package com.lanririx.strober;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * The settings screen: sound type, what the pitch screen shows, standard pitch and pitch notation.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * The standard pitch is read and changed through this instance, unlike the static calls used
     * for the other settings.
     */
    private final SettingsHelper settingsHelper = new SettingsHelper();
    /**
     * Backing list handed to the picker, refilled in place by showSettings rather than replaced.
     */
    private final ArrayList<String> soundList = new ArrayList<>();
    private OptionsPickerView soundListView;
    private TextView stdFreqNoticeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Objects.requireNonNull(getSupportActionBar()).hide();

        // options1 is the chosen row; it is applied first, then the screen is refreshed so the
        // sound button shows the new name.
        soundListView = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            SettingsHelper.selectSound(options1);
            showSettings();
        }).build();
        soundListView.setTitleText(getString(R.string.settings_sound_type));
        stdFreqNoticeText = findViewById(R.id.stdFreqNotice_textView);
        EditText stdFreqEditText = findViewById(R.id.stdFreq_editText);
        // Reacts only to the Done action; other editor actions pass through untouched.
        stdFreqEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                float freq;
                try {
                    freq = Float.parseFloat(v.getText().toString());
                } catch (NumberFormatException e) {
                    // Text that is not a number becomes 0 Hz, which is outside the accepted range,
                    // so the notice appears.
                    freq = 0;
                }
                // Out of 400-480 Hz the value is refused and the notice says so.
                stdFreqNoticeText.setText(settingsHelper.changeInsStdFreq(freq) ? "" : getString(R.string.settings_out_of_range));
            }
            // Returning false leaves the action unconsumed, so the default Done handling still
            // runs.
            return false;
        });
        showSettings();
    }

    private void showSettings() {
        // Cleared first so repeated refreshes do not append the sounds a second time.
        soundList.clear();
        soundList.addAll(Arrays.asList(SettingsHelper.getSoundList(this)));
        soundListView.setNPicker(soundList, null, null);
        soundListView.setSelectOptions(SettingsHelper.getCurSoundIndex());
        ((Button) findViewById(R.id.soundType_button)).setText(SettingsHelper.getSoundName(-1, this));

        ((CheckBox) findViewById(R.id.showKeyIndex_checkBox)).setChecked(SettingsHelper.isShowKeyIndex(this));
        ((CheckBox) findViewById(R.id.showNoteName_checkBox)).setChecked(SettingsHelper.isShowNoteName(this));
        ((CheckBox) findViewById(R.id.fixedDo_checkBox)).setChecked(SettingsHelper.isFixedDo());
        CheckBox lowPreciseCheckBox = findViewById(R.id.lowPrecise_checkBox);
        lowPreciseCheckBox.setChecked(SettingsHelper.isLowPrecise());
        // On devices without low-precision support the box stays disabled but still shows the
        // stored value.
        lowPreciseCheckBox.setEnabled(SettingsHelper.isSupportLowPrecise());

        ((EditText) findViewById(R.id.stdFreq_editText)).setText(String.format(Locale.ROOT, "%.1f", settingsHelper.getInsStdFreq()));
        // Any notation value other than 1, such as 0, selects the Helmholtz button.
        int notationId = SettingsHelper.getPitchNotation() == 1 ? R.id.scientific_radioButton : R.id.helmholtz_radioButton;
        ((RadioButton) findViewById(notationId)).setChecked(true);
    }

    public void pressSoundButton(View v) {
        soundListView.show();
    }

    /**
     * Shared by the four checkboxes; the new checked state goes straight to the setter that
     * matches the view id.
     */
    public void pressCheckBox(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        int id = v.getId();
        if (id == R.id.showKeyIndex_checkBox) {
            SettingsHelper.enableShowKeyIndex(checked, this);
        } else if (id == R.id.showNoteName_checkBox) {
            SettingsHelper.enableShowNoteName(checked, this);
        } else if (id == R.id.fixedDo_checkBox) {
            SettingsHelper.enableFixedDo(checked, this);
        } else {
            // Every id not matched above lands here, so another checkbox sharing this handler
            // needs its own branch.
            SettingsHelper.enableLowPrecise(checked, this);
        }
    }

    // Scientific notation is note format 1, the other form 0; the sound names follow it.
    public void pressNotation(View v) {
        SettingsHelper.setPitchNotation((short) (v.getId() == R.id.scientific_radioButton ? 1 : 0));
        // Refreshes the picker list and the sound button text in the new notation.
        showSettings();
    }

    public void pressHelpButton(View v) {
        // Tells the help screen that it was opened from settings.
        startActivity(new Intent(this, HelpActivity.class).putExtra(HelpActivity.Help_Type, HelpActivity.fromSettings));
    }

    public void closeView(View v) {
        // Persists the collected settings before the screen finishes.
        SettingsHelper.storeUserSettings();
        finish();
    }
}
