/*
 * Runs the live pitch-deviation screen, turning microphone audio into an on-screen cents-style
 * readout, a key/note label and a waveform. It owns one DetectPitchHelper and gives it
 * messageHandler, so the helper's results come back as Handler messages whose what code picks the
 * display routine. Raw sample buffers reach the waveform view through a separate listener.
 * onCreate wires views and pickers, onStart checks the microphone permission and starts detection
 * with the accuracy mode saved in shared preferences, and onResume/onPause resume and pause it.
 * closeView stops detection and saves the mode before finishing, while the button handlers forward
 * user choices to the helper and refresh labels.
 */
package com.lanririx.strober;

import android.Manifest;
import android.app.AlertDialog;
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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.newventuresoftware.waveform.WaveformView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DetectPitchActivity extends BaseActivity {

    private WaveformView mRealtimeWaveformView;
    private SeekBar sensitivitySlider;
    private ProgressBar signalQualityProgress;
    private TextView refFreqTedxt;
    private TextView resultText1;
    private TextView resultText2;
    private TextView resultText21;
    private TextView resultTextDot;
    private TextView keyNoteText;
    private TextView soundInstablityText;
    // 频率检测器 在此构建
    private DetectPitchHelper tuningHelper = new DetectPitchHelper();
    private Button accuracyModeBtn;
    private Button accuracyModeBtn2;
    //下面选择乐器和音调模式的按钮
    private  OptionsPickerView  modeListView;
    private  Button modeListBtn;
    private  OptionsPickerView  temperListView;
    private  Button temperListBtn;
    private ArrayList<String> temperList = new ArrayList<>();
    private ArrayList<String> modeList = new ArrayList<>();
    /**
     * Both display flags are read from SettingsHelper in onCreate and decide the key/note text
     * format in showPlayingKeyandNote.
     */
    private boolean showKeyIndex;
    private boolean showNoteName;
    private boolean showUndetecedKeys = true;
    /**
     * Used as a Handler message code in the same switch as the DetectPitchHelper codes, so it must
     * differ from each of them. showDetectResult removes any pending copy before it may send a new
     * one, so only the latest grey-out can fire.
     */
    private final int DelayFinishAction = -10000; // 结束提示后，回到状态待机的延迟
    private boolean isLowPrecision = false; // 是否是低精度模式，  如果是，则界面上次位的数字不显示
    /**
     * Starts true so the very first key display gets the "selected" title; changeKeyString sets it
     * again and showPlayingKeyandNote clears it after one use.
     */
    private boolean userSelectedKey; // 记录是否是用户主动选择的音级
                                     // 在进行用户手动选择后的第一次显示准确值，然后变回“自动”值

    // 监听一些音频检测处理完成后的结果，通过消息通知结果。
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages queued before finish() can still arrive; dropping them keeps views of a
            // closing screen from being updated.
            if (isFinishing()) {
                return;
            }
            // 把检测结果显示出来。此处尽可能迅速，不要等待
            switch (msg.what) {
            // msg.obj must be a MessageDetectResultsContent here, or the cast throws.
            case DetectPitchHelper.ActivityMsgType_ShowDetectResult:
                // 自动模式
                DetectPitchHelper.MessageDetectResultsContent content = (DetectPitchHelper.MessageDetectResultsContent)msg.obj;
                showDetectResult(content.show, content.result, content.finish, content.harmonicRelativeAmp);
                break;
            case DetectPitchHelper.ActivityMsgType_showToneState:
                // arg1 is the sound state: 1 means invalid, 0 means valid, anything else means the
                // sound ended (see show).
                show(msg.arg1);
                break;
            case DetectPitchHelper.ActivityMsgType_ShowKeyAndNote:
                // 第一次显示待检测弦和音级,若有结果以提示视觉效果显示
                showPlayingKeyandNote(msg.arg1, msg.arg2, (String) msg.obj, false);
                break;
            case DetectPitchHelper.ActivityMsgType_showNotification:
                // 此处是提示信息（大概率为用户操作引发的弹出通知信息）
                showNotification((String) msg.obj, msg.arg1 == 1);
                break;
            case DetectPitchHelper.ActivityMsgType_ShowPitchAutoRecogMode:
                // 显示模式、键、音，特别用于自动乐器值的变化通知
                Log.e("显示改变自动模式","模式="+msg.arg1+"；键="+msg.arg2+"；音符="+msg.obj.toString());
                // arg1 is the auto-recognition mode (0, 1 or 2), arg2 the key and obj the note.
                showPitchAutoMode(msg.arg1, msg.arg2, msg.obj.toString());
                break;
            // Sent by showDetectResult 500 ms after a finished result, to grey out the digits.
            case DelayFinishAction:
                finishHighlightResults();
                break;
            default:
                Log.e("DetectingActivity消息错误", "没有定义。");
            }
        }
    };

    /**
     * The order matters: the audio listener and initDetectingHelper come before anything that may
     * call the helper, and the picker lists are filled before the pickers that index into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);     // 保持屏幕幕常亮
        setContentView(R.layout.activity_detect_pitch);
        // 如果支持自定义的ActionBar，无论ActionBar隐藏还是显示，该语句无效。
        Objects.requireNonNull(getSupportActionBar()).hide();

        mRealtimeWaveformView = findViewById(R.id.waveformView);
        //实现接收数据接口
        tuningHelper.txCorePipe.setAudioDataReceivedListener(new AudioDataReceivedListener() {
            @Override
            public void onAudioDataReceived(short[] array) {
                mRealtimeWaveformView.setSamples(array);
            }
        });
        // 在此之后，根据情况才能处理检测器
        tuningHelper.initDetectingHelper(messageHandler, DetectPitchActivity.this);     // 创建检测器

        // 是否显示
        showKeyIndex = SettingsHelper.isShowKeyIndex(this);
        showNoteName = SettingsHelper.isShowNoteName(this);

        accuracyModeBtn = findViewById(R.id.button_detect_mode);
        accuracyModeBtn2 = findViewById(R.id.button_detect_mode2);

        resultText1 = findViewById(R.id.result1_textView1);
        resultText2 = findViewById(R.id.result2_textView1);
        resultText21 = findViewById(R.id.result21_textView1);
        resultTextDot = findViewById(R.id.result0_textView1);
        soundInstablityText = findViewById(R.id.signal_quality_textView);
        keyNoteText = findViewById(R.id.keynote_textView);
        keyNoteText.setText("");
        refFreqTedxt = findViewById(R.id.ref_frequency_textView);
        refFreqTedxt.setText("");

        sensitivitySlider = findViewById(R.id.sensitivity_seekBar);
        // Maps the helper's -100..100 sensitivity onto the slider's 0..100 range: -100 gives 0, 0
        // gives 50, 100 gives 100; integer division drops halves, so 1 also gives 50. The listener
        // is attached afterwards, so this call does not feed back into setSensitivity.
        sensitivitySlider.setProgress((DetectPitchHelper.getSensitivity() + 100) / 2);  // 控件界面范围是0-100，实际应用时映射到-100-100.
        // 敏感度监听
        sensitivitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse mapping: progress 0 gives -100, 50 gives 0, 100 gives 100, so only even
                // sensitivities can be set from the slider.
                tuningHelper.setSensitivity((progress * 2) - 100);  // 界面范围0-100，实际需映射到-100-100
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 按住滑块
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 离开滑块
            }
        });
        // Hidden, but still wired, so sensitivity stays at the value restored above unless the
        // slider is made visible.
        sensitivitySlider.setVisibility(View.INVISIBLE);
        signalQualityProgress = findViewById(R.id.signalQualityProgress_progressBar);
        signalQualityProgress.setMax(100);    // 暂时不用监听。
        // 是否是低精度提示
        if (SettingsHelper.isLowPrecise()) {
            isLowPrecision = true;
        }

        // 延时显示所有弦状态，初次显示为无效参考。
        resultText1.post(new Runnable() {
            @Override
            public void run() {
                // 安排第一次状态显示
                showDetectResult(false, 0.0f, false, null);
            }
        });
        // 第一次究竟是什么状态，在Resume之后
        userSelectedKey = true;     // 第一次进入后，默认是手选。之后根据实际情况确保

        temperListBtn = findViewById(R.id.temperament_button_pitch);
        modeListBtn = findViewById(R.id.mode_button_pitch);
        // 创建音律、调式表，准备好选项
        setPickerViewContentList();
        // 按选项表，创建选择器，以便随后激活选择器显示界面
        initModeListPicker();
        initTemperListPicker();
        // 是否显示
        showKeyIndex = SettingsHelper.isShowKeyIndex(this);
        showNoteName = SettingsHelper.isShowNoteName(this);

        // Labels the accuracy buttons from the helper's current mode; onStart repeats this after
        // startDetection, which may change it.
        _showAccuracyMode(tuningHelper.getPitchDetectMode());
    }

    protected void onStart() {
        super.onStart();
        // Clears the signal-quality bar each time the screen becomes visible.
        signalQualityProgress.setProgress(0);

        startAudioRecordingSafe();  // 调用修正好的录音函数
        _showAccuracyMode(tuningHelper.getPitchDetectMode());  // the mode just restored from the saved setting

        // Only the landscape layout is trimmed here; in portrait the layout's own visibilities are
        // kept.
        int currentOrient = getResources().getConfiguration().orientation;
        if (currentOrient == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏 (默认情况下）
            findViewById(R.id.detect_title_textView).setVisibility(View.INVISIBLE);       // 不显示,但保留
            findViewById(R.id.keynote_title_textView).setVisibility(View.INVISIBLE);      // 不显示
            findViewById(R.id.title_layout).setVisibility(View.GONE);        // 没有文字
            refFreqTedxt.setVisibility(View.INVISIBLE);
        }

}


    protected void onResume() {
        super.onResume();
        // Pairs with onPause so detection runs only while the screen is in the foreground.
        tuningHelper.resumeDetection();
    }

    protected void onPause() {
        super.onPause();
        tuningHelper.pauseDetection();
    }

    // 调整当前谐波
    public void changeHarmonic(boolean next) {
        // Moves the detected partial one step up or down.
        int delta = next?1:-1;
        tuningHelper.changeDetectPartial(delta, this);
    }

    // 调整变化偏差
    public void changePartialDeviation(boolean increase) {
        // Shifts the preset deviation by exactly ±1.0 per call.
        float step = increase?(1.0f):(-1.0f);
        tuningHelper.changePresetDeviation(step);
    }

    /** safe call for audio recording, will check microphone permission first */
    private void startAudioRecordingSafe() {
        // 检查调用麦克风的权限是否可用，如果不可用，不再显示录音功能。
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // 所需权限可用。

            // 调用录音，会启动一个线程不断进行回调。 // 是否能启动关系到后续处理。因此该函数返回true/false以处理。
            int pitchModeBeforePause = getSharedPreferences("settings helper", Context.MODE_PRIVATE).getInt("pitch accuracy mode", -1);
            // On failure the user is told once; no retry happens until the next onStart.
            if (!tuningHelper.startDetection(pitchModeBeforePause)) {
                // 明确表示不能使用。在此处解决！
                Toast.makeText(this, getString(R.string.start_detecting_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // No permission request is made here, so detection stays off until the permission is
            // granted elsewhere and the screen starts again.
            Toast.makeText(this, getString(R.string.No_microphone_permissions), Toast.LENGTH_SHORT).show();
        }
    }

    public void closeView(View v) {
        // Detection is stopped before the mode is saved and the activity finishes.
        tuningHelper.stopDetection();

        SharedPreferences sp = App.getContext().getSharedPreferences("settings helper", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Saved so that startAudioRecordingSafe can pass it back to startDetection next time.
        e.putInt("pitch accuracy mode", tuningHelper.getPitchDetectMode());
        e.apply();

        finish();
    }

    /**
     * Shows the key/note label and the reference frequency. keyStatus 1 shows grey dashes and
     * clears the frequency; other values show the key and/or note per the display flags, status 4
     * also flashing it. The label title is chosen only for statuses other than 1.
     */
    private void showPlayingKeyandNote(int keyStatus, int key, String note, boolean autoMode) {
        int keyColor = getColor(R.color.dialog_white);
        keyNoteText.clearAnimation();
        String keyNote;     // 准备显示的文字；
        // Placeholder width follows the display flags: note hidden gives "--", note and key index
        // give "-- --", note only gives "---".
        if (keyStatus == 1) {
            // 表示检测被设置成无效 。此时显示为--音符
            if (!showNoteName) {
                keyNote = "--";
            } else {
                if (showKeyIndex) {
                    keyNote = "-- --";
                } else {
                    keyNote = "---";
                }
            }
            keyColor = getColor(R.color.dialog_gray_text);
        } else {
            // 显示准备的音符
            if (showKeyIndex && showNoteName) {
                // With both flags on, key 3 and note "A4" show as "3 A4".
                keyNote = String.format("%d %s", key, note);
            } else if (showKeyIndex) {
                keyNote = String.format("%d", key);
            } else {
                keyNote = String.format("%s", note);
            }
            // Status 2 only logs; status 4 fades the text from transparent to opaque in 200 ms,
            // repeated 4 more times, so about 1 s of flashing.
            if (keyStatus == 2) {
                // 明确指示已经检测到
                Log.w("显示检测键和检测音级", key + " " + note);
            } else if (keyStatus == 4) {
                // 以闪烁方式提示出现
                keyNoteText.setText(keyNote);   // 闪烁方式中首先先以确定文字显示。接着以动画动作变成透明，然后回到文字显示。
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(200);
                alphaAnimation.setRepeatCount(4);
                keyNoteText.startAnimation(alphaAnimation);
            } else {
                // 不明确的其它情况
            }
            // 显示标题
            if (userSelectedKey) {
                ((TextView)findViewById(R.id.keynote_title_textView)).setText(getString(R.string.keynote_title_selected));
                userSelectedKey = false;
            } else {
                if (autoMode) {
                    // 自动模式下，按显示的模式显示不同的标题
                    if (tuningHelper.getAutoDetectMode() == 0) {
                        ((TextView)findViewById(R.id.keynote_title_textView)).setText(getString(R.string.keynote_title_autokey));
                    } else {
                        ((TextView)findViewById(R.id.keynote_title_textView)).setText(getString(R.string.keynote_title_selected));
                    }
                } else {
                    if (tuningHelper.getAutoDetectMode() == 2) {
                        ((TextView)findViewById(R.id.keynote_title_textView)).setText(getString(R.string.keynote_title_selected));
                    } else {
                        ((TextView)findViewById(R.id.keynote_title_textView)).setText(getString(R.string.keynote_title_autokey));
                    }
                }
            }
        }
        // Colour is white except for status 1, which was set to grey above.
        keyNoteText.setTextColor(keyColor);
        keyNoteText.setText(keyNote);

        // 同步显示参考频率
        if (keyStatus != 1) {
            // 取得当前全局参考频率显示
            float refFreq = tuningHelper.getRefFreq();
            // 按格式转换显示
            String freqTitle;
            if (refFreq < 100) {
                freqTitle = String.format("%.4fHz", refFreq);
            } else if (refFreq < 1000) {
                freqTitle = String.format("%.3fHz", refFreq);
            } else if (refFreq < 10000) {
                freqTitle = String.format("%.2fHz", refFreq);
            } else {
                freqTitle = String.format("%.1fHz", refFreq);
            }
            // 显示
            refFreqTedxt.setText(freqTitle);
        } else {
            refFreqTedxt.setText("");
        }
    }

    /**
     * Reflects an auto-recognition mode change: highlights one of three mode buttons (0 full, 1
     * semi, 2 not recognise), sets the title, enables or disables the key buttons, refreshes the
     * key label and resets the digits.
     */
    private void showPitchAutoMode(int mode, int detect, String note) {
        // 更新视觉显示
            findViewById(R.id.button_fullrange)
            .setBackgroundColor(mode == 0?getColor(R.color.button_highlight):getColor(R.color.button_background));
        ((Button) findViewById(R.id.button_fullrange))
            .setTextColor(mode == 0?getColor(R.color.button_text_highlight):getColor(R.color.button_text_normal));
        findViewById(R.id.button_semirange)
            .setBackgroundColor(mode == 1?getColor(R.color.button_highlight):getColor(R.color.button_background));
        ((Button) findViewById(R.id.button_semirange))
            .setTextColor(mode == 1?getColor(R.color.button_text_highlight):getColor(R.color.button_text_normal));
        findViewById(R.id.button_notrecognize)
            .setBackgroundColor(mode == 2?getColor(R.color.button_highlight):getColor(R.color.button_background));
        ((Button) findViewById(R.id.button_notrecognize))
                .setTextColor(mode == 2?getColor(R.color.button_text_highlight):getColor(R.color.button_text_normal));

        // Only mode 2 uses the "selected" title; modes 0 and 1 use the auto title.
        if (mode != 2) {
            ((TextView)findViewById(R.id.keynote_title_textView)).setText(getString(R.string.keynote_title_autokey));
        } else {
            ((TextView)findViewById(R.id.keynote_title_textView)).setText(getString(R.string.keynote_title_selected));
        }
        // In mode 0 the key buttons are disabled and dimmed, matching changeKeyString, which
        // ignores key changes in that mode.
        if (mode == 0) {
            // 自动模式时两个按钮为静谧状态（但如果检测到却也有提示）
            // 按钮不可用，并变灰
            findViewById(R.id.keydown_imageButton).setEnabled(false);
            findViewById(R.id.keydown_imageButton).setAlpha(0.5f);
            findViewById(R.id.keyup_imageButton).setEnabled(false);
            findViewById(R.id.keyup_imageButton).setAlpha(0.5f);
        } else {
            findViewById(R.id.keydown_imageButton).setEnabled(true);
            findViewById(R.id.keydown_imageButton).setAlpha(1.0f);
            findViewById(R.id.keyup_imageButton).setEnabled(true);
            findViewById(R.id.keyup_imageButton).setAlpha(1.0f);
        }
        // Modes 1 and 2 show the given key and note as detected (status 2); mode 0 shows the
        // invalid placeholder (status 1).
        if (mode != 0) {
            showPlayingKeyandNote(2, detect, note, true);     // 刚切换到半自动或不识别时显示提示
        } else {
            showPlayingKeyandNote(1, 0, "", true);
        }
        // Resets the digits to the grey "no result" state after any mode switch.
        showDetectResult(false, 0.0f, false, null);       // 最新一个结果不明
    }

    /**
     * Steps the played key by delta only outside full-auto mode, and flags the next key display to
     * carry the "selected" title.
     */
    private void changeKeyString(short delta) {
        if (tuningHelper.getAutoDetectMode() != 0) {
            userSelectedKey = true; // 在用户改变键之后的一次显示将会显示“准确”   // 首次也会如此显示，因为初始状态的该变量为true
            // 向指定方向，变化数值1
            tuningHelper.changeInsPlayingString((short)0, delta);
        }
    }

    // 向上和向下调节指定的键
    public void pressKeyNoteUp(View v) {
        changeKeyString((short)1);
    }

    public void pressKeyNoteDown(View v) {
        changeKeyString((short)-1);
    }

    public void pressAutoButton(View v) {
        // 因为直接赋值也是通过回调函数处理，因此不额外处理。
        tuningHelper.changeAutoDetectMode(0);
    }

    public void pressSemiAutoButton(View v) {
        // 设置半自动，相当于一次性检测
        tuningHelper.changeAutoDetectMode(1);
    }

    public void pressNotRecgnizedButton(View v) {
        tuningHelper.changeAutoDetectMode(2);
    }

    /**
     * Detection is stopped before leaving; returning to this screen runs onStart, which starts it
     * again.
     */
    public void pressHelpButton(View v) {
        tuningHelper.stopDetection();
        Intent i = new Intent(this, HelpActivity.class);
        i.putExtra(HelpActivity.Help_Type, HelpActivity.fromDetectPitch);
        startActivity(i);
    }

    /**
     * Tapping the waveform toggles detection through the helper.
     */
    public void pressWavView(View v) {
        tuningHelper.switchDetection();
    }

    /**
     * Toggles between accuracy modes: 0 becomes 1, and any other mode becomes 0.
     */
    public void pressAccuracyMode(View v) {
        if (tuningHelper.getPitchDetectMode() == 0) {
            _changeAccuracyMode(1);
        } else {
            _changeAccuracyMode(0);
        }
    }

    /**
     * Same toggle as pressAccuracyMode, for the second accuracy button.
     */
    public void pressAccuracyMode2(View v) {
        if (tuningHelper.getPitchDetectMode() == 0) {
            _changeAccuracyMode(1);
        } else {
            _changeAccuracyMode(0);
        }
    }

    /**
     * The labels show the requested mode directly, without reading it back from the helper.
     */
    private void _changeAccuracyMode(int mode) {
        tuningHelper.changePitchDetectMode(mode);
        _showAccuracyMode(mode);
    }

    /**
     * Mode 0 gets the "adaptable" labels; any other value gets the "precision" labels.
     */
    private void _showAccuracyMode(int mode) {
        if (mode == 0) {
            accuracyModeBtn.setText(R.string.more_adaptable);
            accuracyModeBtn2.setText(R.string.accuracy_036);
        } else {
            accuracyModeBtn.setText(R.string.more_precision);
            accuracyModeBtn2.setText(R.string.accuracy_01);
        }
    }

    // 显示检测结果
    private void showDetectResult(boolean detected, float result, boolean finished, List<Float> harmonicRelativeAmp) {
        // 首先清除待机消息，然后根据情况安排
        messageHandler.removeMessages(DelayFinishAction);

        float fontSize;
        // Font size tracks the result view's current size: landscape uses height / 4.2 and
        // portrait width / 7.6, so a 760 px wide view gives 100, applied as dip. The hundredths
        // digit gets half of that.
        int currentOrient = getResources().getConfiguration().orientation;
        if (currentOrient == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            fontSize = resultText1.getHeight() / 4.2F;      // 计算出的字号更方便应用
        } else {
            // 竖屏
            fontSize = resultText1.getWidth() / 7.6F;
        }

        // 要设置的字号应该在运行界面中在时时运行中确定，因此特殊需要此条件

        // 以dp为单位设置字号
        resultText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        resultText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        resultText21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize / 2);
        String show;
        if (detected) {
            // Values beyond ±999.9999 are clamped to a ±999.99 display and a toast is shown.
            if (result > 999.9999f) {
                resultText1.setText("+999");
                resultText2.setText("9");
                resultText21.setText("9");
                showNotification(getString(R.string.detected_pitch_dev_too_large), true);
            } else if (result < -999.9999f) {
                resultText1.setText("-999");
                resultText2.setText("9");
                resultText21.setText("9");
                showNotification(getString(R.string.detected_pitch_dev_too_large), true);
            } else {
                // "%+7.2f" splits into integer part, tenths and hundredths; resultTextDot supplies
                // the point. For 12.34: " +12.34" gives " +12", "3", "4". For -5.6: "  -5.60"
                // gives "  -5", "6", "0". For 999.996, which passes the clamp, "+1000.00" gives
                // "+1000", "0", "0".
                show = String.format("%+7.2f", result);
                resultText1.setText(show.substring(0, show.length() - 3));
                resultText2.setText(show.substring(show.length() - 2, show.length() - 1));
                resultText21.setText(show.substring(show.length() - 1));
            }
            // Low precision blanks the hundredths digit after it has been set.
            if (isLowPrecision) {
                // 如果选择是低精度，则不显示计算的数
                resultText21.setText("");
            }
            resultText1.setTextColor(getColor(R.color.dialog_white));
            resultText2.setTextColor(getColor(R.color.dialog_white));
            resultText21.setTextColor(getColor(R.color.dialog_white));
            resultTextDot.setTextColor(getColor(R.color.dialog_white));

            // In low-precision mode no grey-out is scheduled, so the digits stay white until the
            // next update.
            if (finished && !isLowPrecision) {
                // 有结果，安排清除结果的显示
                messageHandler.sendEmptyMessageDelayed(DelayFinishAction, 500);
            }
        } else {
            // No result: dashes in grey, with the hundredths dash omitted in low-precision mode.
            resultText1.setText("  --");
            resultText2.setText("-");
            if (isLowPrecision) {
                // 如果选择是低精度，则不显示计算的数
                resultText21.setText("");
            } else {
                resultText21.setText("-");
            }
            resultText1.setTextColor(getColor(R.color.helptext_grey));
            resultText2.setTextColor(getColor(R.color.helptext_grey));
            resultText21.setTextColor(getColor(R.color.helptext_grey));
            resultTextDot.setTextColor(getColor(R.color.helptext_grey));
        }
    }

    // 结束结果高亮，变为灰色
    private void finishHighlightResults() {
        // Dims all result digits, including the separately shown point, once a finished result has
        // been on screen for 500 ms.
        resultText1.setTextColor(getColor(R.color.dialog_gray));
        resultText2.setTextColor(getColor(R.color.dialog_gray));
        resultText21.setTextColor(getColor(R.color.dialog_gray));
        resultTextDot.setTextColor(getColor(R.color.dialog_gray));
    }

    // 利用回调，显示声音状态和识别结果
    private void show(int soundState) {
        // States 1 and 0 both reset the digits to the no-result display; state 0 also cancels any
        // queued grey-out.
        if (soundState == 1) {
            Log.i("TuningActivity：", "显示声音状态:声音无效，需要立即关闭高亮状态、闪烁显示检测键、不显示检测结果数值");
            showDetectResult(false, 0.0f, false, null);
        } else if (soundState == 0) {
            Log.i("TuningActivity：", "声音有效，需要高亮提示，清除检测结果数值显示");
            showDetectResult(false, 0.0f, false, null);
            messageHandler.removeMessages(DelayFinishAction);
        } else {
            Log.i("TuningActivity：", "声音结束");
        }
    }

    // 显示一个通知消息（不是结果，而是通知）
    private void showNotification(String message, boolean isToast) {
        // The toast is pinned to the top edge, offset by the screen y of resultText1, so it
        // appears at the result digits.
        if (isToast) {
            int[] location = new int[2];
            resultText1.getLocationOnScreen(location);
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, location[1]);
            toast.show();
        } else {
            // Modal notice whose only button has no listener, so pressing it just dismisses the
            // dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.notice));
            dialog.setMessage(message);
            dialog.setPositiveButton(getString(R.string.yes), null);
            dialog.show();
        }
    }
    //选择乐器按钮
    public void pressTmeperamentButton(View v) {
        // Opens the temperament picker built in initTemperListPicker; it must have been built
        // first.
        temperListView.show();
    }
    //选择模式
    public void pressModeButton(View v) {
        // Opens the music-mode picker built in initModeListPicker.
        modeListView.show();
    }
    /**
     * Appends to the lists, so it relies on being called once per activity instance; a second call
     * would duplicate every entry.
     */
    private void setPickerViewContentList() {
        //乐器表
        String[] temperamentArray = SettingsHelper.getTemperamentList(this);
        temperList.addAll(Arrays.asList(temperamentArray));
        //模式表
        String[] keySignatureArray = SettingsHelper.getKeySignatureList();
        modeList.addAll(Arrays.asList(keySignatureArray));
    }

    private void initTemperListPicker() {
        // 乐器选择器。 创建的时同时记下设
        temperListView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 根据设置显示，记录当前乐器，并显示到表面上。
                // options1 is used both as the temperament index for the helper and as the index
                // into temperList. This relies on the picker's list and the settings list sharing
                // the same order.
                tuningHelper.changeTemperament(options1, getApplicationContext());
                temperListBtn.setText(temperList.get(options1));
            }
        })
                .setItemVisibleCount(8) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                .setContentTextSize(24)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(0x00000000) //设置外部遮罩颜色
                .build();
        temperListView.setTitleText(getString(R.string.select_temper));
        // Single-column picker; the second and third columns are null.
        temperListView.setNPicker(temperList, null, null);

        // 设置默认值（数，对应项，字符）
        int curTemperIndex = SettingsHelper.getCurTemperIndex(this);
        temperListView.setSelectOptions(curTemperIndex);
        temperListBtn.setText(temperList.get(curTemperIndex));
    }

    // 调式选择器。 创建的时同时记下设
    private void initModeListPicker() {
        // On confirm, the helper gets the chosen music-mode index and the button shows it with the
        // mode prefix.
        modeListView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 根据设置显示，记录当前，并显示到表面上。
                tuningHelper.changeMusicMode(options1);
                modeListBtn.setText(getString(R.string.music_mode_) + modeList.get(options1));
            }
        })
                .setItemVisibleCount(8) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                .setContentTextSize(24)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(0x00000000) //设置外部遮罩颜色
                .build();
        modeListView.setTitleText(getString(R.string.select_mode));
        modeListView.setNPicker(modeList, null, null);

        // 设置默认值（数，对应项，字符）
        int curModeIndex = SettingsHelper.getKeySignatureIndex(this);
        modeListView.setSelectOptions(curModeIndex);
        String curModeStr = getString(R.string.music_mode_) + modeList.get(curModeIndex);
        modeListBtn.setText(curModeStr);
    }
}
