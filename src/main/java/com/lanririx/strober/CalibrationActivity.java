/*
 * Screen for measuring and storing the device's frequency calibration against a reference tone.
 * The start button asks CalibrationHelper to record, and the helper thread posts notice, state and
 * value messages to messageHandler, which updates the screen on the main thread. Any state message
 * ends the measurement and restores the controls. onStop takes the instrument out of calibration
 * mode.
 */
package com.lanririx.strober;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Objects;

public class CalibrationActivity extends BaseActivity {
    private CalibrationHelper calHelper = new CalibrationHelper();
    private Button startButton;
    private ImageButton resetButton;
    private TextView calibrationValText;
    private EditText signalFreqEditText;

    /**
     * 处理从校准帮助线程发来的消息的handler
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive from the helper thread after finish(); they are dropped so
            // that no dialog opens on a closing screen.
            if (isFinishing()) return;
            switch (msg.what) {
                case CalibrationHelper.Calivration_showVal: {
                    float v = ((Float) msg.obj).floatValue();
                    showCalibrationVal(v);
                    break;
                }
                case CalibrationHelper.Calivration_showState: {
                    showCalibrationState(msg.arg1);
                    break;
                }
                case CalibrationHelper.Calivration_showNotice: {
                    // Element 0 is the text and element 1 the title, which may be empty.
                    String[] notice = (String[]) msg.obj;
                    showCalibrationNotice(notice[0], notice[1]);
                    break;
                }
                default: {
                    Log.e("DetectingActivity消息错误", "没有定义, 类型=" + msg.what);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // The samples are ignored on this screen.
        calHelper.txCorePipe.setAudioDataReceivedListener(new AudioDataReceivedListener() {
            @Override
            public void onAudioDataReceived(short[] samples) {
                //TODO 在校准页面显示波形
            }
        });
        // Hands messageHandler to the helper and starts a new helper thread, quitting the pipe's
        // previous one.
        calHelper.initHelper(messageHandler);
        startButton = findViewById(R.id.button_startCalibration);
        resetButton = findViewById(R.id.imageButton_reset);
        calibrationValText = findViewById(R.id.textView_freqError);
        signalFreqEditText = findViewById(R.id.editText_freq);
        signalFreqEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; returning false still lets the keyboard do its
                // default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Focus leaves the field, but a later tap can focus it again.
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(true);
                    String freqStr = v.getText().toString();
                    float freq;
                    try {
                        freq = Float.parseFloat(freqStr);
                    } catch (NumberFormatException e) {
                        // Unparsable text such as "abc" is replaced by the out-of-range message.
                        v.setText(R.string.reference_freq_outof_scope);
                        return false;
                    }
                    // setSignalFreq stores only values in [100, 1200]: 440 is saved and returns 0,
                    // while 1500 returns 1 and leaves the stored frequency unchanged.
                    int re = calHelper.setSignalFreq(freq);
                    if (re != 0) {
                        v.setText(R.string.reference_freq_outof_scope);
                    }
                }
                return false;
            }
        });
        showSignalFreq();
        showCalibrationVal(CalibrationHelper.getDefaultCalibrationVal());
    }

    @Override
    protected void onStop() {
        // This runs whenever the screen stops, whether or not a measurement ran.
        calHelper.resumeInstrument();
        super.onStop();
    }

    /**
     * 关闭此界面
     */
    public void closeActivity(View view) {
        // While recording, closing is ignored, so the user must stop first.
        if (calHelper.isWorking()) return;
        finish();
    }

    /**
     * 开始/停止校准按钮的响应
     */
    public void pressStartButton(View view) {
        // isWorking reports whether the shared audio pipe is recording, so one button both starts
        // and stops.
        if (calHelper.isWorking()) {
            stopCalibration();
        } else {
            //权限检查
            int permission = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");
            // Without microphone permission only a toast is shown.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.No_microphone_permissions), Toast.LENGTH_SHORT).show();
                return;
            }

            // The controls are locked and the value hidden until stopCalibration restores them.
            startButton.setText(getString(R.string.stop));
            signalFreqEditText.setEnabled(false);
            calibrationValText.setVisibility(View.INVISIBLE);
            resetButton.setEnabled(false);
            // On a failed start only a toast appears, and the controls stay as just set.
            int re = calHelper.startCalibrating(true);
            if (re != 0) {
                Toast.makeText(this, getString(R.string.start_calibration_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 重置校准值
     */
    public void resetCalibration(View view) {
        // Zero lies inside ±0.1, so setCalibrationVal accepts it.
        calHelper.setCalibrationVal(0);
        showCalibrationVal(0);
    }

    /**
     * 停止校准操作
     */
    private void stopCalibration() {
        // Writes back the helper's kept calibration, which is the new value if one was accepted,
        // and stops detection.
        calHelper.startCalibrating(false);
        startButton.setText(R.string.start_calibration);
        signalFreqEditText.setEnabled(true);
        calibrationValText.setVisibility(View.VISIBLE);
        resetButton.setEnabled(true);
    }

    /**
     * 设置界面的标准频率显示区
     */
    private void showSignalFreq() {
        float freq = calHelper.getSignalFreq();
        // Width 8 with three decimals, e.g. 440 shows as " 440.000", with the point that
        // Float.parseFloat reads back whatever the locale.
        signalFreqEditText.setText(String.format(Locale.ROOT, "%8.3f", freq));
    }

    /**
     * 显示校准值
     */
    private void showCalibrationVal(float calibration) {
        // Converts the relative error c to cents as 1200·log2(1+c): c = 0.01 gives about 17.2
        // cents, and c = 0 gives 0.
        double calCent = 1200 * Math.log10(1 + calibration) / Math.log10(2);
        calibrationValText.setText(getString(R.string.calibration_format, calibration, calCent));
        resetButton.setEnabled(true);
    }

    /** 显示信号情况
     *
     * @param info 显示信息
     * @param title 为空时用默认title，"警告"
     */
    private void showCalibrationNotice(final String info, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The helper sends an empty title for failed or unstable results, which then get the
        // warning title.
        if (title.length() == 0) {
            builder.setTitle(getString(R.string.warning));
        } else {
            builder.setTitle(title);
        }
        builder.setMessage(info);
        builder.setPositiveButton(getString(R.string.yes), null);
        builder.show();
    }

    /** 校准状态改变
     *
     * @param info 校准状态编号
     */
    private void showCalibrationState(int info) {
        // Every state code the helper posts (1, 2 or -1) ends here and returns the controls to
        // idle.
        stopCalibration();
    }
}
