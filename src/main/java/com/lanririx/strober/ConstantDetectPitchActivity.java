/*
 * Runs a continuous pitch-detection screen. It sends audio buffers from the shared pipe to a
 * waveform view and gives a UI-thread Handler to ConstantDetectPitchHelper. It then turns the
 * helper's messages into a note name, octave dots and pitch-deviation text. The minimum amplitude,
 * free-use counter and numbered-note option are read from the "settings helper" preferences in
 * onCreate and written back only through _closeView. Detection starts in onStart after a
 * permission check and follows pause and resume. Two option pickers pass temperament and
 * key-signature choices on to the helper.
 */
package com.lanririx.strober;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.Objects;

public class ConstantDetectPitchActivity extends BaseActivity {

    //region 变量
    private static final String TAG = "连续检测页面";
    /**
     * Preference key for the saved minimum-amplitude fraction (0 to 1).
     */
    private static final String MinAmpContext = "min amp";
    /**
     * Preference key for the numbered-note checkbox state.
     */
    private static final String NumberContext = "number note";

    /**
     * The helper obtains its pipe from TxCorePipe.getInstance(), so the waveform listener and
     * min-amp calls below act on that same pipe.
     */
    ConstantDetectPitchHelper detectHelper = new ConstantDetectPitchHelper();

    /**
     * Draws incoming samples and also the band for the minimum-amplitude threshold set through
     * setMinAmp.
     */
    private WaveformView mRealtimeWavformView;              // 波形显示

    private TextView detectedNote;                          // 检测的音名
    private TextView superscriptNote;                       // 音的八度标识：上点
    private TextView subscriptNote;                         // 音的八度标识：下点
    private TextView resultText1;                           // 音差数值 1
    private TextView relativeDev;                           // 相对变化 1
    private TextView relativeDev2;                          // 相对变化 2
    private TextView minAmpTitle;                           // 最小声量门限
    private TextView noteNameTitle;                         // 音名标题
    private TextView pitchDevTitle;                         // 音差标题

    /**
     * Filled by setPickerViewContentList before the picker is built; picker indexes are positions
     * in this list.
     */
    private Button temperListBtn;                           // 律制
    private final ArrayList<String> temperList = new ArrayList<>();

    /**
     * Label shows the music-mode prefix plus the selected entry of modeList.
     */
    private Button modeListBtn;                             // 调号
    private final ArrayList<String> modeList = new ArrayList<>();

    private OptionsPickerView temperListView;
    private OptionsPickerView modeListView;

    /**
     * When checked, the note is shown as number text with octave dots instead of the plain note
     * name; its state is persisted on close.
     */
    private CheckBox numberCheckBox;                        // 发唱名选项

    //endregion

    // region Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_constant_detect_pitch);
        Objects.requireNonNull(getSupportActionBar()).hide();                 // 隐藏ActionBar

        // 初始化三色带
        mRealtimeWavformView = findViewById(R.id.waveformView2);
        // Each audio buffer the pipe delivers is handed straight to the waveform view for drawing.
        detectHelper.txCorePipe.setAudioDataReceivedListener(new AudioDataReceivedListener() {
            @Override
            public void onAudioDataReceived(short[] data) {
                mRealtimeWavformView.setSamples(data);
            }
        });

        // 初始化帮助
        detectHelper.initConstantDetectHelper(messageHandler);

        // 取历史信息
        SharedPreferences mPrefs = getSharedPreferences("settings helper",0);    // 公共参数
        // Restored before onStart so the free-use notice and startDetection see the saved count.
        detectHelper.freeDetectCounter = mPrefs.getInt(ConstantDetectPitchHelper.ConstantDetectCounter , 0);
        // -1 marks a value that was never saved; in that case the pipe's current threshold is
        // used.
        float initialMinAmp = mPrefs.getFloat(MinAmpContext , -1.0f);
        if(initialMinAmp < 0){
            initialMinAmp = detectHelper.txCorePipe.getPitchDetectorMinAmp();
        }

        // 最小声量门限控件
        SeekBar minAmpBar = findViewById(R.id.minamp_seekBar);
        // Progress 1 to 100 maps to a threshold of 0.01 to 1.00; for example a saved 0.25 gives
        // progress 25.
        minAmpBar.setMin(1);
        minAmpBar.setMax(100);
        minAmpBar.setProgress((int)(initialMinAmp*100));
        // The listener is attached after setProgress, so the initial position does not trigger it;
        // the label is set later by startAudioRecordingSafe.
        minAmpBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example progress 37 gives 0.37, which is applied to the pipe and shown as
                // "=37%".
                float minAmp = (progress/100.0f);
                detectHelper.txCorePipe.setPitchDetectorMinAmp(minAmp);
                setMinAmp(minAmp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 音名选项
        numberCheckBox = findViewById(R.id.number_checkBox);
        // Defaults to numbered-note display when nothing has been saved.
        numberCheckBox.setChecked(mPrefs.getBoolean(NumberContext,true));

        // 其它
        detectedNote = findViewById(R.id.detectednote_textView);
        superscriptNote = findViewById(R.id.note_superscript_textView);
        subscriptNote = findViewById(R.id.note_subscript_textView);
        minAmpTitle = findViewById(R.id.minamp_title_textView);
        noteNameTitle = findViewById(R.id.detectnote_title_textView);
        pitchDevTitle = findViewById(R.id.detected_pitchdev_title_textView);
        resultText1 = findViewById(R.id.result1_textView2);
        relativeDev = findViewById(R.id.relative_dev_textView2);
        relativeDev2 = findViewById(R.id.relative_dev_textView);
        // Posted so the empty placeholder display runs after the current UI work and uses the
        // current orientation.
        resultText1.post(new Runnable() {
            @Override
            public void run() {
                showDetectResult(false,false,null);
            }
        });
        temperListBtn = findViewById(R.id.temperament_button_pitch2);
        modeListBtn = findViewById(R.id.mode_button_pitch2);

        // 设置律制/调式 选项滚轮
        setPickerViewContentList();
        initModeListPicker();
        initTemperListPicker();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The counter is shown before startDetection increments it; for example a counter of 12
        // reports 30 - 12 = 18 uses left.
        if(!SettingsHelper.isPurchase()){
            Toast toast = Toast.makeText(this, (detectHelper.freeDetectCounter < ConstantDetectPitchHelper.FreeDetectNumber?
                                            getString(R.string.notice_free_constant_last_number,ConstantDetectPitchHelper.FreeDetectNumber - detectHelper.freeDetectCounter):
                                            getString(R.string.notice_free_constant_end)), Toast.LENGTH_LONG);
            toast.show();
        }

        // 录音许可
        startAudioRecordingSafe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only resumes the pipe's audio wave; detection itself is started in onStart.
        detectHelper.resumeDetection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses the pipe's audio wave.
        detectHelper.pauseDetection();
    }

    // endregion

    // region activity event.

    //关闭
    public void pressClose(View v){
        _closeView();
    }

    private void _closeView(){

        // Detection is stopped before the settings are saved and the screen finishes.
        detectHelper.stopDetection();

        // Writes the threshold, use counter and checkbox state asynchronously through apply().
        SharedPreferences.Editor editor = getSharedPreferences("settings helper",0).edit();
        editor.putFloat(MinAmpContext , detectHelper.txCorePipe.getPitchDetectorMinAmp());
        editor.putInt(ConstantDetectPitchHelper.ConstantDetectCounter , detectHelper.freeDetectCounter);         //记录使用次数
        editor.putBoolean(NumberContext , numberCheckBox.isChecked());
        editor.apply();

        finish();
    }

    //问号
    public void pressHelpButton(View v){

        // When the user returns from help, onStart runs again and restarts detection, which counts
        // another use if not purchased.
        detectHelper.stopDetection();

        Intent intent = new Intent(this, HelpActivity.class);       // 帮助
        intent.putExtra(HelpActivity.Help_Type, HelpActivity.fromConstantDetectPitch);
        startActivity(intent);
    }

    //停止/开始 测音
    public void pressWavView(View v){
        // Toggles the pipe's audio wave between paused and running.
        detectHelper.switchDetection();
    }

    //律制
    public void pressTmeperamentButton(View v){
        temperListView.show();
    }

    //调号
    public void pressModeButton(View v){
        modeListView.show();
    }

    //上下点
    public void pressNumberNoteButton(View v){
        // Resets the display to the empty placeholders so the next result uses the new note
        // format.
        showDetectResult(false, false,null);
    }

    // endregion

    // region private function.

    // 设置波形图中三色带的位置（分量为0-1.0）
    private void setMinAmp(float minAmp) {
        mRealtimeWavformView.setMinAmp(minAmp);
        // The fraction is shown as a rounded percentage; for example 0.376 becomes round(37.6) =
        // 38, so "=38%".
        minAmpTitle.setText(getString(R.string.min_amp) + String.format("=%d",Math.round(minAmp * 100)) + "%");
    }

    private void startAudioRecordingSafe() {
        // The permission is only checked here, not requested; without it detection never starts.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permission == PackageManager.PERMISSION_GRANTED) {

            // startDetection returns false when the free-use limit is exceeded or the pipe fails
            // to begin.
            if(detectHelper.startDetection()) {
                setMinAmp(detectHelper.txCorePipe.getPitchDetectorMinAmp());
            }
            else{
                Toast.makeText(this, getString(R.string.start_detecting_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.No_microphone_permissions), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isShow false or a null obj shows dimmed placeholders; otherwise obj must be a
     * ConstantDetectResultsContent.
     */
    private void showDetectResult(boolean isShow , boolean newNote, Object obj) {

        // 横屏状态隐藏一些说明文字
        boolean isLand;
        int orientation = getResources().getConfiguration().orientation;
        isLand = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Landscape hides the two titles and shrinks the deviation text from 64 to 43.
        if(isLand){
            noteNameTitle.setVisibility(View.INVISIBLE);
            pitchDevTitle.setVisibility(View.INVISIBLE);
            resultText1.setTextSize(43);
        }
        else{
            noteNameTitle.setVisibility(View.VISIBLE);
            pitchDevTitle.setVisibility(View.VISIBLE);
            resultText1.setTextSize(64);
        }

        // 显示结果
        if(!isShow || obj == null){
            superscriptNote.setText("");
            subscriptNote.setText("");
            detectedNote.setText("---");
            resultText1.setText("---");
            relativeDev.setText("");
            relativeDev2.setText("");
            showDetectFinish(true);
            return;
        }

        // 显示结果
        String strPitchDev;
        String strRelativeDev;
        ConstantDetectPitchHelper.ConstantDetectResultsContent content = (ConstantDetectPitchHelper.ConstantDetectResultsContent)obj;

        // One signed decimal; for example -2.04 becomes "-2.0".
        strPitchDev = String.format("%+.1f", content.pitchDev);
        resultText1.setText(strPitchDev);

        // Shows the difference from the last result; for example pitchDev 5.0 with lastNotePitch
        // 2.0 gives "(+3.0)".
        if(content.lastNoteValid){
            strRelativeDev = String.format("(%+.1f)",(content.pitchDev - content.lastNotePitch));
        }
        else{
            strRelativeDev = "-";
        }

        // Landscape uses relativeDev and portrait uses relativeDev2; the other view is cleared.
        relativeDev.setText( isLand? strRelativeDev : "");
        relativeDev2.setText( isLand? "" : strRelativeDev);

        superscriptNote.setText("");
        subscriptNote.setText("");
        if(numberCheckBox.isChecked()) {
            // The last two characters of noteName_Number must be digits giving the octave; for
            // example "03" gives 3 - 4 = -1, so one dot is shown below. Values outside 1 to 7 show
            // no dots.
            int noteBase = Integer.parseInt(content.noteName_Number.substring(content.noteName_Number.length() - 2, content.noteName_Number.length()));
            switch (noteBase - 4) {
                case -3:
                    subscriptNote.setText("...");
                    break;
                case -2:
                    subscriptNote.setText("..");
                    break;
                case -1:
                    subscriptNote.setText(".");
                    break;
                case 0:
                    break;
                case 1:
                    superscriptNote.setText(".");
                    break;
                case 2:
                    superscriptNote.setText("..");
                    break;
                case 3:
                    superscriptNote.setText("...");
                    break;
            }
            // Everything before the two octave digits is the displayed note text.
            String strNoteNumber = content.noteName_Number.substring(0, content.noteName_Number.length() - 2);
            detectedNote.setText(strNoteNumber);
        }
        else{
            detectedNote.setText(content.noteName);
        }
        // Restores full opacity for a live result.
        showDetectFinish(false);
    }

    /**
     * Dims the deviation texts to 30% when detection has ended or nothing is shown.
     */
    private void showDetectFinish(boolean isEnd) {
        if(isEnd){
            resultText1.setAlpha(0.3f);
            relativeDev.setAlpha(0.3f);
            relativeDev2.setAlpha(0.3f);
        }
        else{
            resultText1.setAlpha(1.0f);
            relativeDev.setAlpha(1.0f);
            relativeDev2.setAlpha(1.0f);
        }
    }

    /**
     * A toast is placed at the top, offset to the vertical screen position of resultText1;
     * otherwise a dialog is shown.
     */
    private void showNotification(String text, boolean isToast) {
        if (isToast) {
            int[] location = new int[2];
            resultText1.getLocationOnScreen(location);
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, location[1]);
            toast.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.notice));
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.yes), null);
            // This second setPositiveButton replaces the first, so the dialog's one positive
            // button closes the screen through _closeView.
            builder.setPositiveButton(getString(R.string.myok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _closeView();
                }
            });
            builder.show();
        }
    }

    // 设置律制/调式 选项滚轮
    private void setPickerViewContentList() {
        //律制
        String[] temperListItems = SettingsHelper.getTemperamentList(this);
        // Appends to the list; it is called once from onCreate, so each entry appears once.
        temperList.addAll(Arrays.asList(temperListItems));

        //调式
        String[] modeListItems = SettingsHelper.getKeySignatureList();
        modeList.addAll(Arrays.asList(modeListItems));
    }

    private void initTemperListPicker() {
        //选项滚轮事件处理
        OnOptionsSelectListener listener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index chosen in temperList; the button label follows the same
                // index.
                detectHelper.changeTemperament(options1 , getApplicationContext());
                temperListBtn.setText(temperList.get(options1));
            }
        };

        // 设置相关属性
        OptionsPickerBuilder builder = new OptionsPickerBuilder(this, listener).setItemVisibleCount(8).setContentTextSize(24)
                .setDividerColor(0xFFCCCCCC)        // 分版线
                .setBgColor(0xFF000000)             // bg
                .setTitleBgColor(0xFF444444)        // 标题栏
                .setTitleColor(0xFFCCCCCC)          // 标题文字
                .setCancelColor(0xFFFFFF00)         // cancel
                .setSubmitColor(0xFFFFFF00)         // 确认
                .setTextColorCenter(0xFFCCCCCC)     // 文字
                .isCenterLabel(false)
                .setOutSideColor(0x00000000);

        temperListView = builder.build();
        temperListView.setTitleText(getString(R.string.select_temper));

        //指定内容
        temperListView.setNPicker(temperList, null, null);
        //载入上次设置的律制
        int initIndex = SettingsHelper.getCurTemperIndex(this);
        temperListView.setSelectOptions(initIndex);
        temperListBtn.setText(temperList.get(initIndex));

    }

    private void initModeListPicker() {
        //选项滚轮事件处理
        OnOptionsSelectListener listener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The helper turns this list index into a key offset by subtracting 7.
                detectHelper.changeMusicMode(options1);
                String strShow = getString(R.string.music_mode_) + modeList.get(options1);
                modeListBtn.setText(strShow);
            }
        };

        //选项滚轮设置显示风格等相关属性
        OptionsPickerBuilder builder = new OptionsPickerBuilder(this, listener).setItemVisibleCount(8).setContentTextSize(24)
                .setDividerColor(0xFFCCCCCC)        // 分版线
                .setBgColor(0xFF000000)             // bg
                .setTitleBgColor(0xFF444444)        // 标题栏
                .setTitleColor(0xFFCCCCCC)          // 标题文字
                .setCancelColor(0xFFFFFF00)         // cancel
                .setSubmitColor(0xFFFFFF00)         // 确认
                .setTextColorCenter(0xFFCCCCCC)     //文字
                .isCenterLabel(false)
                .setOutSideColor(0x00000000);

        modeListView = builder.build();
        modeListView.setTitleText(getString(R.string.select_mode));

        //指定内容
        modeListView.setNPicker(modeList, null, null);
        //载入上次设置的调号
        int initIndex = SettingsHelper.getKeySignatureIndex(this);
        modeListView.setSelectOptions(initIndex);
        String strShow = getString(R.string.music_mode_) + modeList.get(initIndex);
        modeListBtn.setText(strShow);

    }

    // endregion

    //region Handler： 处理UI线程处理消息

    private final Handler messageHandler = new Handler()
    {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the screen starts finishing are dropped.
            if(isFinishing()) return;

            if(msg.what == ConstantDetectPitchHelper.ActivityMsgType_Finish) {
                showDetectFinish(true);
            }
            else if(msg.what == ConstantDetectPitchHelper.ActivityMsgType_MoreFreeDetectNumber) {     //检测超过免费次数
                // Limit notices use the dialog form, whose button closes the screen.
                showNotification(getString(R.string.notice_free_detect_number), false);
            }
            else if(msg.what == ConstantDetectPitchHelper.ActivityMsgType_MoreFreeDetectTime) {      //检测超过免费使用时间
                showNotification(getString(R.string.notice_free_detect_time), false);
            }
            else if(msg.what == ConstantDetectPitchHelper.ActivityMsgType_SameNote) {
                // NewNote and SameNote differ only in the newNote flag passed on.
                showDetectResult(true, false, msg.obj);
            }
            else if(msg.what == ConstantDetectPitchHelper.ActivityMsgType_NewNote) {
                showDetectResult(true, true, msg.obj);
            }
            else if(msg.what == ConstantDetectPitchHelper.ActivityMsgType_Reset) {
                // Sent after temperament or key changes, to clear the previous result.
                showDetectResult(false, false, null);
            }
            else{
                Log.e("DetectingActivity消息错误","没有定义。");
            }
        }
    };

    //endregion
}
