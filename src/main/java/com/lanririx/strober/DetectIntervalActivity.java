/*
 * Runs a microphone screen that detects two notes in turn and the interval between them, and shows
 * each note's name and deviation, the interval name and the interval's deviation. A
 * DetectIntervalHelper owns recording and analysis. It is handed messageHandler in onCreate and
 * posts messages back, which handleMessage sends on to showDetectedNote, showDetectedInterval,
 * showNotification or a picker reset. Three OptionsPickerView lists pass the user's choice of
 * interval, temperament and key signature into the helper. onStart starts detection if the
 * microphone is permitted, onResume and onPause resume and pause it, and closeView saves the
 * accuracy mode to the preference that the next start reads.
 */
package com.lanririx.strober;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.newventuresoftware.waveform.WaveformView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Most controls exist twice, a portrait copy and a landscape copy suffixed with 2, and the
 * handlers below keep both copies in the same state.
 */
public class DetectIntervalActivity extends BaseActivity {

    /**
     * Receives every block of samples that the helper's recording pipe reports, through the
     * listener registered in onCreate.
     */
    private WaveformView mRealtimeWaveformView;

    /**
     * Single-column picker backed by intervalList; its rows are reloaded by resetIntervalList when
     * the helper reports a temperament change.
     */
    private OptionsPickerView intervalListView;
    private Button keySignatureListBtn;  //选择音乐调式按钮
    private OptionsPickerView keySignatureListView;  //选择音乐调式列表
    private Button temperListBtn;  //选择音乐律制按钮
    private OptionsPickerView temperListView;  //选择音乐律制列表

    private Button selectIntervalButton;  //选择音程按钮
    private Button accuracyModeBtn;  //精准检测音程模式按钮
    private Button accuracyModeBtn2;  //精准检测音程模式按钮，横屏
    private ImageButton firstNoteModeButton;  //第一个音的检测、暂停按钮
    private ImageButton secondNoteModeButton;  //第二个音的检测、暂停按钮
    /**
     * Landscape copy of the note 1 lock button; pressFirstNoteModeButton and pressResetButton set
     * its selected state and image together with the portrait copy.
     */
    private ImageButton firstNoteModeButton2;
    private ImageButton secondNoteModeButton2;
    private TextView intervalDeviationText;  //音程偏差值
    /**
     * Shown only in specified-interval mode and hidden in auto mode by setIntervalMode, as is
     * buttonRightTextView.
     */
    private TextView buttonLeftTextView;
    private TextView buttonRightTextView;
    private TextView firstNoteNameText;  //第一个音的音名
    private TextView firstNoteDeviationText;  //第一个音的音分偏差
    private TextView secondNoteNameText;  //第二个音的音名
    private TextView secondNoteDeviationText;  //第二个音的音分偏差

    /**
     * Created with the activity, so it exists before onCreate binds the handler and the waveform
     * listener to it.
     */
    private final DetectIntervalHelper intervalHelper = new DetectIntervalHelper();  //检测音程实体
    /**
     * The same list object is passed to the picker by setNPicker, so resetIntervalList clears and
     * refills it in place before handing it over again.
     */
    private final ArrayList<String> intervalList = new ArrayList<>();  //音程名称列表
    private final ArrayList<String> temperList = new ArrayList<>();  //律制名称列表
    private final ArrayList<String> keySignatureList = new ArrayList<>();  //音乐调式列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //让屏幕不熄灭
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_detect_interval);

        // requireNonNull throws a NullPointerException if the theme supplies no action bar, rather
        // than failing later on hide().
        Objects.requireNonNull(getSupportActionBar()).hide();
        mRealtimeWaveformView = findViewById(R.id.waveformView);

        //绑定录音进程波形图显示
        intervalHelper.txCorePipe.setAudioDataReceivedListener(new AudioDataReceivedListener() {
            @Override
            public void onAudioDataReceived(short[] data) {
                mRealtimeWaveformView.setSamples(data);
            }
        });

        // Passes the handler through which the helper delivers every later note, interval and
        // error update; the field is already set because field initializers run before onCreate.
        intervalHelper.initDetectingIntervalHelper(messageHandler);
        selectIntervalButton = findViewById(R.id.interval_button);
        firstNoteModeButton = findViewById(R.id.imageButton_note1);
        firstNoteModeButton2 = findViewById(R.id.imageButton_note1_2);
        secondNoteModeButton = findViewById(R.id.imageButton_note2);
        secondNoteModeButton2 = findViewById(R.id.imageButton_note2_2);
        intervalDeviationText = findViewById(R.id.textView_result);
        buttonLeftTextView = findViewById(R.id.textView_buttonleft);
        buttonRightTextView = findViewById(R.id.textView_buttonright);
        firstNoteNameText = findViewById(R.id.textView_note1_name);
        firstNoteDeviationText = findViewById(R.id.textView_note1_dev);
        secondNoteNameText = findViewById(R.id.textView_note2_name);
        secondNoteDeviationText = findViewById(R.id.textView_note2_dev);
        accuracyModeBtn = findViewById(R.id.button_detectinter_mode);
        accuracyModeBtn2 = findViewById(R.id.button_detectinter_mode2);

        // The list must be filled before initIntervalListPicker hands it to setNPicker, and the
        // auto button is highlighted to match setIntervalMode(false) further down.
        setIntervalListPickerViewContentList();
        initIntervalListPicker();
        selectIntervalModeButton(0);

        //音乐律制列表
        temperListBtn = findViewById(R.id.temperament_button_interval);
        keySignatureListBtn = findViewById(R.id.mode_button_interval);
        // Both lists must be filled first, because the two init methods index them with the stored
        // selection and an empty list would make get(curIndex) throw IndexOutOfBoundsException.
        setPickerViewContentList();  //获取列表内容
        initModeListPicker();  //调式列表
        initTemperListPicker();  //律制列表

        // Initial state: both note names show "...", auto interval mode is active, and the
        // interval name and deviation read "---".
        _showNoteContent(1, DetectIntervalHelper.show_Unknow);
        _showNoteContent(2, DetectIntervalHelper.show_Unknow);
        setIntervalMode(false);
        selectIntervalButton.setText("---");
        intervalDeviationText.setText("---");

        //横屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            ViewGroup.LayoutParams params = firstNoteModeButton.getLayoutParams();
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics());
            firstNoteModeButton.setLayoutParams(params);
            firstNoteModeButton.setVisibility(View.INVISIBLE);

            // Reuses the same LayoutParams object that was just changed for the first button, so
            // both buttons get the same collapsed height.
            secondNoteModeButton.setLayoutParams(params);
            secondNoteModeButton.setVisibility(View.INVISIBLE);

            firstNoteModeButton2.setVisibility(View.VISIBLE);
            secondNoteModeButton2.setVisibility(View.VISIBLE);
        }

        // Sets the accuracy button labels from the helper's current mode so they match from the
        // first frame.
        _showAccuracyMode(intervalHelper.getPitchDetectMode());
    }

    //读取界面的音程名列表
    private void setIntervalListPickerViewContentList() {
        // Appends without clearing, so it is called once at creation; later refreshes go through
        // resetIntervalList.
        String[] interval_list = intervalHelper.getIntervalList(this);
        intervalList.addAll(Arrays.asList(interval_list));
    }

    //初始化设置选择音程的列表
    private void initIntervalListPicker() {
        //条件选择器
        intervalListView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the row index chosen in the one-column picker; the helper stores it
                // and the button shows the name the helper gives back for that index.
                intervalHelper.specifyInterval(options1);
                selectIntervalButton.setText(intervalHelper.getCurIntervalName(getApplicationContext()));
            }
        })
                .setItemVisibleCount(8) //设置可见项目数
                .setContentTextSize(24)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(Color.TRANSPARENT)
                .build();
        intervalListView.setTitleText(getString(R.string.select_interval));
        intervalListView.setNPicker(intervalList, null, null);
        // Opens the picker on the interval the helper already holds.
        int curIndex = intervalHelper.getCurIntervalIndex();
        intervalListView.setSelectOptions(curIndex);
        selectIntervalButton.setText(intervalHelper.getCurIntervalName(this));
    }

    //重设音程名列表
    private void resetIntervalList() {
        // Clearing first keeps the list from doubling when the helper returns a new set of names
        // after a temperament change.
        intervalList.clear();
        String[] interval_list = intervalHelper.getIntervalList(this);
        intervalList.addAll(Arrays.asList(interval_list));
        intervalListView.setNPicker(intervalList, null, null);
    }

    public void pressHelp(View v) {
        // Stops detection before opening help; onStart calls startAudioRecordingSafe again when
        // this screen comes back.
        intervalHelper.stopDetection();
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra(HelpActivity.Help_Type, HelpActivity.fromDetectInterval);  //帮助内容:在音程检测
        startActivity(intent);
    }

    //按波形界面，启停检测
    public void pressWavView(View v) {
        // Tapping the waveform toggles detection on or off inside the helper.
        intervalHelper.switchDetection();
    }

    //按精准检测音程按钮，改变检测精准度
    public void pressAccuracyMode(View v) {
        // Flips between modes 0 and 1; any mode other than 0 is treated as 1 and switches to 0.
        if (intervalHelper.getPitchDetectMode() == 0) _changeAccuracyMode(1);
        else _changeAccuracyMode(0);
    }

    /**
     * Landscape copy of pressAccuracyMode with the same toggle.
     */
    public void pressAccuracyMode2(View v) {
        if (intervalHelper.getPitchDetectMode() == 0) _changeAccuracyMode(1);
        else _changeAccuracyMode(0);
    }

    //改变检测模式并显示
    private void _changeAccuracyMode(int mode) {
        // The helper is changed first, then the same mode value is used for both button labels.
        intervalHelper.changePitchDetectMode(mode);
        _showAccuracyMode(mode);
    }

    //显示按钮文字上的检测模式
    private void _showAccuracyMode(int mode) {
        // Mode 0 gets the adaptable labels; every non-zero mode gets the precision labels.
        if (mode == 0) {
            accuracyModeBtn.setText(R.string.more_adaptable);
            accuracyModeBtn2.setText(R.string.accuracy_036);
        } else {
            accuracyModeBtn.setText(R.string.more_precision);
            accuracyModeBtn2.setText(R.string.accuracy_01);
        }
    }

    //设置开放检测模式的样式
    private void setIntervalMode(boolean is_specified) {
        // The helper's mode is set before the UI so getCurIntervalName reflects it. In both modes
        // the deviation text is reset to "---", so a stale value from the other mode is never left
        // on screen.
        intervalHelper.setIntervalMode(is_specified);
        if (is_specified) {  //固定音程模式
            buttonLeftTextView.setVisibility(View.VISIBLE);
            buttonRightTextView.setVisibility(View.VISIBLE);
            selectIntervalButton.setText(intervalHelper.getCurIntervalName(this));  //显示音程名
        } else {
            buttonLeftTextView.setVisibility(View.INVISIBLE);
            buttonRightTextView.setVisibility(View.INVISIBLE);
            selectIntervalButton.setText("---");  //将音程名清空
        }
        intervalDeviationText.setText("---");
    }

    //选中一种开放音程模式的按钮，并全暗其它按钮
    private void selectIntervalModeButton(int butnum) {
        // butnum 0 highlights button_auto_interval and 1 highlights button_notrecognize; any other
        // value dims both.
        findViewById(R.id.button_auto_interval).setBackgroundColor(butnum == 0 ?
                getColor(R.color.button_highlight) : getColor(R.color.button_background));
        findViewById(R.id.button_notrecognize).setBackgroundColor(butnum == 1 ?
                getColor(R.color.button_highlight) : getColor(R.color.button_background));
    }

    //在文本框显示正在检测的音名
    private void showDetectedNote(int noteOrder, int kind, String noteName, String pitchDev, boolean quitRepeat) {
        // Any noteOrder other than 1 updates note 2. A kind matching none of the constants changes
        // nothing. The quitRepeat check runs after the branch, so it overrides a blink just
        // started: show_Waiting with quitRepeat true ends with the animation cleared.
        if (noteOrder == 1) {
            if (kind == DetectIntervalHelper.show_NameAndDev) {  //检测出了音名
                firstNoteNameText.setText(noteName);
                firstNoteDeviationText.setText(pitchDev);
                Log.i("显示检测的音级1：", "显示音级1名称.");
            } else if (kind == DetectIntervalHelper.show_Nothing) {  //不显示
                _showNoteContent(1, DetectIntervalHelper.show_Nothing);
                Log.i("显示检测的音级1：", "不显示。");
            } else if (kind == DetectIntervalHelper.show_Unknow) {  //正检测，没检测出来（volume不够）
                _showNoteIsWaiting(1, false);
                _showNoteContent(1, DetectIntervalHelper.show_Unknow);
                Log.i("显示检测的音级1：", "未知。");
            } else if (kind == DetectIntervalHelper.show_UnknowAndWaiting) { //正检测，按了重复按钮
                _showNoteIsWaiting(1, true);
                _showNoteContent(1, DetectIntervalHelper.show_Unknow);
                Log.i("显示检测的音级1：", "未知、等待。");
            } else if (kind == DetectIntervalHelper.show_Waiting) {  //按了重复按钮
                _showNoteIsWaiting(1, true);
                Log.i("显示检测的音级1：", "等待。");
            } else if (kind == DetectIntervalHelper.show_NotWaiting) {  //延迟到未重复时
                _showNoteIsWaiting(1, false);
                Log.i("显示检测的音级1：", "不等待。");
            }
            // Stops the blink once the helper marks the wait as finished, whatever kind was shown.
            if (quitRepeat) _showNoteIsWaiting(1, false);
        } else {  //检测音名2的情况
            // Same handling as note 1, without the log lines.
            if (kind == DetectIntervalHelper.show_NameAndDev) {
                secondNoteNameText.setText(noteName);
                secondNoteDeviationText.setText(pitchDev);
            } else if (kind == DetectIntervalHelper.show_Nothing) {
                _showNoteContent(2, DetectIntervalHelper.show_Nothing);
            } else if (kind == DetectIntervalHelper.show_Unknow) {
                _showNoteIsWaiting(2, false);
                _showNoteContent(2, DetectIntervalHelper.show_Unknow);
            } else if (kind == DetectIntervalHelper.show_UnknowAndWaiting) {
                _showNoteIsWaiting(2, true);
                _showNoteContent(2, DetectIntervalHelper.show_Unknow);
            } else if (kind == DetectIntervalHelper.show_Waiting) {
                _showNoteIsWaiting(2, true);
            } else if (kind == DetectIntervalHelper.show_NotWaiting) {
                _showNoteIsWaiting(2, false);
            }
            if (quitRepeat) _showNoteIsWaiting(2, false);
        }
    }

    //在等音名时有闪停效果
    private void _showNoteIsWaiting(int noteOrder, boolean is_wait) {
        // The alpha fades from 0 to 1 over 800 ms and repeats without end until clearAnimation is
        // called; starting it again replaces the running animation on that view.
        if (is_wait) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1f);
            animation.setDuration(800);//设置动画持续时间
            animation.setRepeatCount(Animation.INFINITE);
            if (noteOrder == 1) firstNoteNameText.startAnimation(animation);
            else secondNoteNameText.startAnimation(animation);
        } else {
            if (noteOrder == 1) firstNoteNameText.clearAnimation();
            else secondNoteNameText.clearAnimation();
        }
    }

    //按类型显示（不显示）音名
    private void _showNoteContent(int noteOrder, int kind) {
        // Only show_Unknow writes "..." into the name; every other kind blanks it. The deviation
        // text is cleared for every kind.
        String notename = "";
        String notedev = "";
        if (kind == DetectIntervalHelper.show_Unknow) notename = "...";
        if (noteOrder == 1) {
            firstNoteNameText.setText(notename);
            firstNoteDeviationText.setText(notedev);
        } else {
            secondNoteNameText.setText(notename);
            secondNoteDeviationText.setText(notedev);
        }
    }

    //显示检测到的音程
    private void showDetectedInterval(String intervalName, String deviation) {
        // "Do Nothing" is a marker that leaves that field as it is, so the helper can update only
        // the name or only the deviation. For example, {"Do Nothing", "+5"} changes just the
        // deviation text.
        if (!intervalName.equals("Do Nothing")) selectIntervalButton.setText(intervalName);
        if (!deviation.equals("Do Nothing")) intervalDeviationText.setText(deviation);
    }

    //在音程偏差值的位置显示提示信息
    private void showNotification(String message) {
        Log.i("音程检测-显示提示信息：", message);
        // Reads the on-screen position of the deviation text and uses its y value as the toast's
        // top offset, so the message appears level with that text.
        int[] loc = new int[2];
        intervalDeviationText.getLocationOnScreen(loc);
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, loc[1]);
        toast.show();
    }

    public void pressFirstNoteModeButton(View v) {
        // alterNoteLocker returns the new lock state, and true shows microphone_off. The toast
        // fires when the result is false and at least one copy was unselected beforehand, that is,
        // a lock was asked for but no note had been detected. Unlocking a note whose two copies
        // were both selected shows no toast.
        boolean ison = intervalHelper.alterNoteLocker(1);
        if ((!firstNoteModeButton.isSelected() || !firstNoteModeButton2.isSelected())
                && !ison)  //突然暂停了，没有检测到音符
            Toast.makeText(this, getString(R.string.notice_have_not_detected_this_note),
                    Toast.LENGTH_SHORT).show();
        firstNoteModeButton.setSelected(ison);
        firstNoteModeButton.setImageResource(ison ? R.drawable.microphone_off : R.drawable.microphone_on);
        firstNoteModeButton2.setSelected(ison);
        firstNoteModeButton2.setImageResource(ison ? R.drawable.microphone_off : R.drawable.microphone_on);
    }

    public void pressSecondNoteModeButton(View v) {
        // Same lock logic as note 1, for the second note and its two buttons.
        boolean ison = intervalHelper.alterNoteLocker(2);
        if ((!secondNoteModeButton.isSelected() || !secondNoteModeButton2.isSelected())
                && !ison)
            Toast.makeText(this, getString(R.string.notice_have_not_detected_this_note),
                    Toast.LENGTH_SHORT).show();
        secondNoteModeButton.setSelected(ison);
        secondNoteModeButton.setImageResource(ison ? R.drawable.microphone_off : R.drawable.microphone_on);
        secondNoteModeButton2.setSelected(ison);
        secondNoteModeButton2.setImageResource(ison ? R.drawable.microphone_off : R.drawable.microphone_on);
    }

    public void pressResetButton(View v) {
        // The helper drops both notes, and all four lock buttons return to the unlocked
        // microphone_on state.
        intervalHelper.resetAllNote();
        // Both copies of each button are cleared, as the lock buttons set them.
        firstNoteModeButton.setSelected(false);
        firstNoteModeButton.setImageResource(R.drawable.microphone_on);
        firstNoteModeButton2.setSelected(false);
        firstNoteModeButton2.setImageResource(R.drawable.microphone_on);
        secondNoteModeButton.setSelected(false);
        secondNoteModeButton.setImageResource(R.drawable.microphone_on);
        secondNoteModeButton2.setSelected(false);
        secondNoteModeButton2.setImageResource(R.drawable.microphone_on);
    }

    public void pressAutoIntervalButton(View v) {
        // Switches to auto interval mode and highlights its button.
        setIntervalMode(false);
        selectIntervalModeButton(0);
    }

    /**
     * Switches to specified-interval mode, which shows the left and right labels and the chosen
     * interval name.
     */
    public void pressSpecifiedIntervalButton(View v) {
        setIntervalMode(true);
        selectIntervalModeButton(1);
    }

    private void startAudioRecordingSafe() {
        // Detection starts only if RECORD_AUDIO is already granted; no permission request is made
        // here, only a toast when it is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)  //检测权限
                == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences sharedPreferences = getSharedPreferences("settings helper", Context.MODE_PRIVATE);
            // Returns -1 when closeView has never saved a mode, and that value is passed to the
            // helper unchanged.
            int det_mode = sharedPreferences.getInt("interval accuracy mode", -1);
            if (!intervalHelper.startDetection(det_mode))
                Toast.makeText(this, getString(R.string.start_detecting_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.No_microphone_permissions), Toast.LENGTH_SHORT).show();
        }
    }

    public void closeView(View v) {
        // Stops detection, then stores the current accuracy mode under the key read by
        // startAudioRecordingSafe. apply() writes the preference in the background before the
        // activity finishes.
        intervalHelper.stopDetection();
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("settings helper", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("interval accuracy mode", intervalHelper.getPitchDetectMode());
        edit.apply();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the note 1 name blinking on every start, while the first note is awaited.
        _showNoteIsWaiting(1, true);
        // Only warns for inharmonic sound types; detection still starts right after.
        if (intervalHelper.isInharmonicSoundType()) {
            Toast.makeText(this, getString(R.string.detect_interval_is_not_for_inharmonic_type_tone),
                    Toast.LENGTH_SHORT).show();
        }
        startAudioRecordingSafe();
        _showAccuracyMode(intervalHelper.getPitchDetectMode());  // the mode just restored from the saved setting
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart on each return to the foreground, so detection resumes after the
        // start issued there.
        intervalHelper.resumeDetection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses detection while another window covers the screen; onResume resumes it.
        intervalHelper.pauseDetection();
    }

    public void selectInterval(View v) {
        // Opens the interval picker; the choice is applied in its select listener.
        intervalListView.show();
    }

    public void selectMusicTemperament(View v) {
        // Opens the temperament picker.
        temperListView.show();
    }

    public void selectMusicMode(View v) {
        // Opens the key signature picker.
        keySignatureListView.show();
    }

    //读取界面的律制及调式列表
    private void setPickerViewContentList() {
        // The temperament names take a Context and the key signature names do not; both lists fill
        // once and are only read afterwards.
        String[] tempers_list = SettingsHelper.getTemperamentList(this);
        temperList.addAll(Arrays.asList(tempers_list));
        String[] modes_list = SettingsHelper.getKeySignatureList();
        keySignatureList.addAll(Arrays.asList(modes_list));
    }

    //初始化设置选择律制的列表
    private void initTemperListPicker() {
        //条件选择器
        temperListView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The application context goes to the helper with the chosen index. A later
                // MSG_NoticeTemperChanged from the helper triggers resetIntervalList, so the
                // interval names follow the new temperament.
                intervalHelper.changeTemperament(options1, getApplicationContext());
                temperListBtn.setText(temperList.get(options1));
            }
        })
                .setItemVisibleCount(8) //设置可见项目数
                .setContentTextSize(24)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(Color.TRANSPARENT)
                .build();
        temperListView.setTitleText(getString(R.string.select_temper));
        temperListView.setNPicker(temperList, null, null);
        // The stored index must fall within temperList, or get(curIndex) throws.
        int curIndex = SettingsHelper.getCurTemperIndex(this);
        temperListView.setSelectOptions(curIndex);
        temperListBtn.setText(temperList.get(curIndex));
    }

    //初始化设置选择调式的列表
    private void initModeListPicker() {
        //条件选择器
        keySignatureListView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The helper gets the index, and the button shows the music_mode_ prefix followed
                // by that list entry.
                intervalHelper.changeKeySignatureMode(options1);
                String s = getString(R.string.music_mode_) + keySignatureList.get(options1);
                keySignatureListBtn.setText(s);
            }
        })
                .setItemVisibleCount(8) //设置可见项目数
                .setContentTextSize(24)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(Color.TRANSPARENT)
                .build();
        keySignatureListView.setTitleText(getString(R.string.select_mode));
        keySignatureListView.setNPicker(keySignatureList, null, null);
        int curIndex = SettingsHelper.getKeySignatureIndex(this);
        keySignatureListView.setSelectOptions(curIndex);
        // Builds the same prefixed label as the select listener, so the first display matches
        // later choices.
        String s = getString(R.string.music_mode_) + keySignatureList.get(curIndex);
        keySignatureListBtn.setText(s);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage can touch views even when the helper posts from elsewhere.
     */
    private final Handler messageHandler = new Handler() {  //定义处理消息的方法
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages that arrive after finish() are dropped, so no view is updated on a closing
            // screen.
            if (isFinishing()) return;
            switch (msg.what) {  //获取消息
                // msg.obj must be a ShowDetectedNoteMessage here, or the cast throws
                // ClassCastException.
                case DetectIntervalHelper.MSG_ShowDetectedNoteMessage:  //检测出一个音
                    DetectIntervalHelper.ShowDetectedNoteMessage md =
                            (DetectIntervalHelper.ShowDetectedNoteMessage) msg.obj;
                    showDetectedNote(md.noteorder, md.type, md.name, md.deviation, md.finish);
                    break;
                case DetectIntervalHelper.MSG_ShowDetectedInterval:  //计算出音程值
                    // obj is a String[] holding the interval name at 0 and the deviation at 1;
                    // either may be the "Do Nothing" marker.
                    String[] md2 = (String[]) msg.obj;
                    showDetectedInterval(md2[0], md2[1]);
                    break;
                case DetectIntervalHelper.MSG_ShowNotification:  //显示检测出的错误信息
                    showNotification((String) msg.obj);
                    break;
                case DetectIntervalHelper.MSG_ShowValidTone:  //讯息到了，关掉waiting动画
                    // arg1 of 1 stops the note 1 blink; any other value stops note 2.
                    if (msg.arg1 == 1) firstNoteNameText.clearAnimation();
                    else secondNoteNameText.clearAnimation();
                    break;
                case DetectIntervalHelper.MSG_NoticeTemperChanged:  //切换了律制，重新设置音程名列表
                    resetIntervalList();
                    break;
                // Acknowledged with no UI change, so it does not fall through to the
                // unknown-message error.
                case DetectIntervalHelper.MSG_NoticeMusicModeChanged:
                    break;
                case DetectIntervalHelper.MSG_NoticeAppError12:  //检测的错误信息列表
                    // arg1 carries the error code, which is formatted into the detect_error_code
                    // string.
                    showNotification(getString(R.string.detect_error_code, msg.arg1));
                    break;
                default:
                    // Any message code not listed is logged and shown to the user as error 20035.
                    Log.e("DetectingActivity消息错误", "没有定义。");
                    showNotification(getString(R.string.detect_error_code, 20035));
                    break;
            }
        }
    };
}
