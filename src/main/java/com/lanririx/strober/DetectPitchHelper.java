/*
 * Connects the shared TxCorePipe detection engine to an activity's Handler: it installs a handler
 * on its own background thread as the pipe's helper handler and turns each engine notice or
 * detection result into display messages posted to the activity. initDetectingHelper must run
 * before detection starts, because every _show method posts to mActivityHandler and results arrive
 * only through the installed helper handler. Results carry bit flags in Message.what. Live values
 * are collected in a static list during a note, and the median of the louder samples becomes the
 * final deviation. Unless all notes may be detected, play is confined to a set of demo keys, with
 * deviations clamped to ±100.
 */
package com.lanririx.strober;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetectPitchHelper {

    public static final int ActivityMsgType_ShowKeyAndNote = -100;
    public static final int ActivityMsgType_ShowDetectResult = -101;
    public static final int ActivityMsgType_ShowPitchAutoRecogMode = -102;

    public static final int ActivityMsgType_showToneState = -103; /* 音无效或者有效的消息 */
    public static final int ActivityMsgType_showNotification = -104;
    public static final int ActivityMsgType_showFluctuation = -105;

    /**
     * These two codes are matched by the helper thread's switch before its default branch, so they
     * go to the processive record rather than being read as result flags.
     */
    public static final int ActivityMsgType_resetProcessiveRecord = -106;
    public static final int ActivityMsgType_setProcessiveRecord = -107;

    private static final String TAG = "音调检测帮助：";
    public final static String key_notice_tuning = "notice tuning";

    TxCorePipe txCorePipe = TxCorePipe.getInstance();

    private ArrayList<Float> tuningRecoreds = new ArrayList<>();
    private ArrayList<Float> detectRecoreds = new ArrayList<>();
    private boolean isDetectAllNotes = false;
    /**
     * Counts how many demo-only notices have been posted; it is zeroed in initDetectingHelper and
     * checked against 3 in the result handler.
     */
    private int demoNoticeCounter;

    private HandlerThread mDetectingHlpThread;

    Handler mActivityHandler;
    Context mActivityContext;
    /**
     * Number of partials requested from the engine spectrum; setHarmonicAmp reads three floats per
     * partial, so up to index 46 of the returned array.
     */
    private final static int harmonicNum =16;
    List<Float> harmonicRelativeAmp = new ArrayList<>(); // 检测分音与最强分音的幅度差

    public DetectPitchHelper() {
    }

    /**
     * Must be called before startDetection. It replaces the pipe's helper handler and rereads the
     * detect-all-notes setting, so calling it again also rebuilds the worker thread.
     */
    public void initDetectingHelper(Handler activityHandler, Context activityContext) {
        mActivityHandler = activityHandler;
        mActivityContext = activityContext;
        initHandlerThread();
        isDetectAllNotes = SettingsHelper.enableDetectAllNotes();
        demoNoticeCounter = 0;
        harmonicRelativeAmp.clear();
    }

    @Override
    public void finalize() {
    }

    private void initHandlerThread() {
        // The helper thread that the pipe delivered to until now is no longer reached: it ends.
        if (txCorePipe.mHelperHandler != null) txCorePipe.mHelperHandler.getLooper().quitSafely();
        mDetectingHlpThread = new HandlerThread("tuning help");
        mDetectingHlpThread.start();

        // Every engine notice and result is handled on this thread, one message at a time and in
        // arrival order. The static record list and demoNoticeCounter are therefore touched there
        // without locking.
        txCorePipe.mHelperHandler =
                new Handler(mDetectingHlpThread.getLooper()) {
                    public void handleMessage(Message mgs) {
                        switch (mgs.what) {
                            case TxConstants.NoticeMusicModeChanged:
                            case TxConstants.NoticeTemperChanged:
                                _showPlayingKeyandNote(DetectPitchHelper.normalShow);
                                break;

                            case TxConstants.NoticeChangedPitchRecognitionMode:
                                Log.i("检测音调页面帮助线程：", "接收到改变检测模式信息");
                                _showPitchAutoRecogMode(mgs.arg1);
                                break;

                            case DetectPitchHelper.ActivityMsgType_resetProcessiveRecord:
                                resetProcessiveRecord();
                                break;

                            case DetectPitchHelper.ActivityMsgType_setProcessiveRecord:
                                setProcessiveRecord((Float) mgs.obj);
                                break;

                            case TxConstants.NoticeChangedPlayingKey:
                                Log.i("检测音调页面帮助线程：", "接收到键改变信息");
                                _showPlayingKeyandNote(DetectPitchHelper.normalShow);
                                break;

                            default:
                                Log.i("检测音调页面帮助线程：", "接收到检测结果处理信息");
                                // Any code not matched above is treated as a detection result:
                                // what holds the result flags and obj holds a boxed float
                                // deviation, with 0 used when none was attached.
                                _processPitchDetectResult(
                                        mgs.what,
                                        mgs.obj == null ? 0f : (float) mgs.obj,
                                        mActivityContext);
                                break;
                        }
                    }
                };
    }

    /**
     * Values sent as arg1 with ActivityMsgType_ShowKeyAndNote to say how the key and note should
     * be displayed.
     */
    public static final int normalShow = 2;
    public static final int showNewDetectedKey = 4;

    // 未知音符
    public static final int unknowNote = 1;

    // 未开始的音符
    public static final int noteInactive = 3;

    // 调音状态
    public static final int toneValid = 0;
    public static final int toneInvalid = 1;
    public static final int toneFinish = 2;
    public static final int toneEnd = 3;

    // 获取Demo音符串
    public static short[] getDemoKeyString() {
        // Instrument type 0 uses a fixed ascending list; other types ask the engine.
        // getNextDemoKey relies on the list being in ascending order.
        if (TxCorePipe.txCore.TxGetInsType() == 0)
            return new short[]{4, 16, 28, 40, 52, 64, 76, 88};
        else
            return TxCorePipe.txCore.TxGetDemoStrings();
    }

    // 判断当前演奏的音符是否为Demo音符
    public static boolean isDemoKey() {
        short key = TxCorePipe.txCore.TxGetInsPlayingString();
        short[] demoKeys = getDemoKeyString();
        for (short demoKey : demoKeys) {
            if (key == demoKey) {
                return true;
            }
        }
        return false;
    }

    // 获取下一个Demo音符
    public static short getNextDemoKey(boolean inc) {
        // The key argument is not used here: the search starts from the engine's current playing
        // string. For keys 4, 16, …, 88 and current 20, inc gives 28 and dec gives 16. At 88, inc
        // finds nothing and returns 88 unchanged.
        short[] demoKeys = getDemoKeyString();
        short key = TxCorePipe.txCore.TxGetInsPlayingString();
        if (inc) {
            for (short demoKey : demoKeys) {
                if (demoKey > key)
                    return demoKey;
            }
        } else {
            for (int i = demoKeys.length - 1; i >= 0; --i) {
                if (demoKeys[i] < key)
                    return demoKeys[i];
            }
        }
        return key;
    }

    /**
     * Joins the note symbols of all demo keys with ", " and inserts them into one of four strings,
     * chosen by onlyDemo and by the low-precision setting.
     */
    public String getDemoNotesNotice(boolean onlyDemo, Context context) {
        StringBuilder notes = new StringBuilder();
        short[] demoKeys = getDemoKeyString();
        for (int i = 0; i < demoKeys.length; ++i) {
            String symbal =
                    TxCorePipe.txCore.TxGetNoteSymbal(TxCorePipe.txCore.TxGetInsNoteOfString(demoKeys[i]), (short) -1, true);
            notes.append(symbal);
            if (i != (demoKeys.length - 1))
                notes.append(", ");
        }
        if (onlyDemo) {
            return SettingsHelper.isLowPrecise() ? context.getString(
                    R.string.notes_can_be_detected_when_no_purchase, notes) :
                    context.getString(R.string.notes_can_be_detected_when_no_purchase_high_accuracy,
                            notes);
        } else {
            return SettingsHelper.isLowPrecise() ? context.getString(
                    R.string.all_notes_can_be_detected_when_no_purchase, notes) :
                    context.getString(
                            R.string.all_notes_can_be_detected_when_no_purchase_high_accuracy
                            , notes);
        }
    }

    // 切换自动识别模式
    public void changeAutoDetectMode(int mode) {
        Log.i("changeAutoDetectMode", "自动识别模式=" + mode);
        // Posting the end state first makes the display drop the running reading before the engine
        // switches mode.
        _showToneState(toneEnd);
        txCorePipe.changeAutoDetectMode(mode);
    }

    public void changePitchDetectMode(int mode) {
        _showToneState(toneEnd);
        txCorePipe.pitchDetectMode = mode;
    }

    public void changeInsPlayingString(short key, short direction) {
        _showToneState(toneEnd);
        // In demo-only mode, the requested key is ignored. The move goes to the neighbouring demo
        // key in the sign of direction, and direction is zeroed, so the pipe gets an absolute key.
        if (!isDetectAllNotes) {
            key = getNextDemoKey(direction > 0);
            direction = 0;
        }

        txCorePipe.changeInsPlayingString(key, direction);
    }

    // 设置调音灵敏度
    public void setSensitivity(int sensitivity) {
        txCorePipe.changeSensitivity(sensitivity);
    }

    public static int getSensitivity() {
        return TxCorePipe.txCore.TxGetSensitivity();
    }

    public void changeDetectPartial(int partial, Context context) {
        // In low-precision mode the partial is fixed, which matches getDetectPartial returning 1,
        // so the change is ignored and the tone state is left alone.
        if (SettingsHelper.isLowPrecise()) {
            return;
        }
        _showToneState(toneEnd);
        txCorePipe.changeHarmonic(partial);
    }

    // 预设偏差值
    public void changePresetDeviation(float val) {
        _showToneState(toneEnd);
        txCorePipe.changePresetDeviation(val);
    }

    public void changeTemperament(int temperament, Context context) {
        _showToneState(toneEnd);
        txCorePipe.changeTemperament(temperament);
    }

    public void changeMusicMode(int mode) {
        // The key signature mode is passed to the pipe offset by 7, so mode 7 becomes 0 and mode 0
        // becomes -7.
        txCorePipe.changeKeySignatureMode(mode - 7);
    }

    // 获取音调检测模式
    public int getPitchDetectMode() {
        return txCorePipe.pitchDetectMode;
    }

    /**
     * Fills harmonicRelativeAmp with the amplitude of the detected partial minus that of the
     * strongest partial. The spectrum is read as triples: element 3i holds a partial index (0
     * meaning empty) and element 3i+1 its amplitude. For example, a strongest amplitude of 30 and
     * a detected amplitude of 24 give -6.
     */
    private void setHarmonicAmp() {
        harmonicRelativeAmp.clear();
        float[] harsSpectrum = TxCorePipe.txCore.TxGetHarsSpectrum((short) harmonicNum);
        int maxIndex = 0;
        float relativeAmp;
        // maxIndex starts at 0 and moves only to entries with a non-zero partial index and a
        // larger amplitude.
        for ( short index = 0; index < harmonicNum; index++) {
           if (harsSpectrum[index*3] != 0 && harsSpectrum[(maxIndex)*3+1] < harsSpectrum[index*3+1]) {
                maxIndex = index;
            }
        }
        short detectIndex = TxCorePipe.txCore.TxGetDetectHarIndex();
        for (short index = 0; index < harmonicNum; index++) {
            // Each entry whose partial index equals the engine's detected index adds one value, so
            // the list may end up empty or hold more than one entry.
            if (detectIndex == harsSpectrum[index*3]) {
                relativeAmp = harsSpectrum[index*3+1] - harsSpectrum[(maxIndex)*3+1];
                harmonicRelativeAmp.add(relativeAmp);
            }
        }
    }

    public boolean startDetection(int pitchDetectMode) {
        SettingsHelper.verifyPurchase();
        // A session that cannot detect all notes may not start on a non-demo key, so the playing
        // string is first moved up to the next demo key.
        if (!isDetectAllNotes) {
            if (!isDemoKey())
                TxCorePipe.txCore.TxSetInsPlayingString(getNextDemoKey(true));
        }

        // A negative mode keeps the pipe's current detect mode.
        if (pitchDetectMode >= 0) {
            txCorePipe.pitchDetectMode = pitchDetectMode;
        }
        // If the pipe refuses to start, nothing is posted to the activity and the caller gets
        // false.
        if (!txCorePipe.beginDetection(true, TxConstants.AM_PitchDetect))
            return false;

        _showToneState(toneInvalid);

        // With auto-detect mode 0, the key is shown as unknown until a result arrives. Otherwise
        // the current key is shown normally.
        _showPlayingKeyandNote(
                TxCorePipe.txCore.TxGetAutoDetectMode() == 0 ? DetectPitchHelper.unknowNote
                        : DetectPitchHelper.normalShow
        );

        _showPitchAutoRecogMode(TxCorePipe.txCore.TxGetAutoDetectMode());
        return true;
    }

    public boolean stopDetection() {
        if (!txCorePipe.beginDetection(false, 0))
            return false;

        // The purchase check runs only when the pipe actually stopped.
        SettingsHelper.verifyPurchase();
        return true;
    }

    /**
     * Decodes the bit flags in msg_stage. A finish flag ends detection and nothing else is done. A
     * complete flag takes the final-result path. Otherwise the signal and invalid-audio flags set
     * the tone state, and the quick-detect flag adds a live reading.
     */
    private void _processPitchDetectResult(int msg_stage, float signalvalue,
                                           Context context) {

        if ((msg_stage & TxConstants.DETECTRESULT_FINISHDETECTION) != 0) {
            txCorePipe.finishDetection(true);
            return;
        }

        // 检测完成后的处理
        if ((msg_stage & TxConstants.DETECTRESULT_COMPLETE) != 0) {
            Log.i("_ProcessDetectResult", "请求完成检测后处理。signaltype = " + msg_stage);
            // Invalid audio at completion shows only the invalid state (and an exceed-range
            // notice) and posts no final deviation.
            if ((msg_stage & TxConstants.DETECTRESULT_AUDIO_I) != 0) {
                _showToneState(toneInvalid);
                if ((msg_stage & TxConstants.DETECTRESULT_EXCEEDRANGE) != 0) {
                    String unstable = context.getString(R.string.NOTICE_EXCEEDRANGE);
                    _showNotification(unstable, true);
                }
            } else {
                if ((msg_stage & TxConstants.DETECTRESULT_SIGNAL) != 0) {
                    _showToneState(toneValid);
                }

                // In demo-only mode, a non-demo key resets the engine's record. A demo key whose
                // deviation reaches ±100 cents shows a notice and also resets it. In both cases
                // the result below is still posted, clamped or zeroed by _showDetectResult.
                if (!isDetectAllNotes) {
                    if (!isDemoKey()) {
                        // 非Demo音：显示提示（最多三次），并重置检测记录
                        if (demoNoticeCounter++ < 3)
                            _showNotification(
                                    getDemoNotesNotice(true, mActivityContext),
                                    true);
                        TxCorePipe.txCore.TxResetDetectRecord(TxCorePipe.txCore.TxGetInsPlayingString());
                    } else if (Math.abs(signalvalue) >= 100.) {
                        // Demo音偏差达到100音分时显示提示，并重置检测记录
                        String notice = context.getString(
                                R.string.can_not_exceed_100cents_if_no_inapp_purchase);
                        _showNotification(notice, true);
                        TxCorePipe.txCore.TxResetDetectRecord(
                                TxCorePipe.txCore.TxGetInsPlayingString());
                    }
                }

                // Replaces the last deviation with the median of the louder samples collected
                // during this note. This also clears the record list for the next note.
                signalvalue = getAverageDeviation(signalvalue);
                _showDetectResult(true, signalvalue, true);

                if ((msg_stage & TxConstants.DETECTRESULT_LOWPRICESE) != 0) {
                    String unstable = context.getString(R.string.notice_low_precision);
                    _showFluctuation(-1, unstable, mActivityContext);
                }

                // 新检测到音，显示检测到的音
                if ((msg_stage & TxConstants.DETECTRESULT_NEWSTRING) != 0) {
                    _showPlayingKeyandNote(showNewDetectedKey);
                } else if (TxCorePipe.txCore.TxGetAutoDetectMode() == 0) {
                    _showPlayingKeyandNote(DetectPitchHelper.normalShow);
                }

                // 重置为结束状态
                _showToneState(toneEnd);
            }
            return;
        }
        // A valid signal starts a new note: the key display is refreshed and earlier live samples
        // are discarded before the quick-detect branch below adds the current one.
        if ((msg_stage & TxConstants.DETECTRESULT_SIGNAL) != 0) {
            Log.i("_ProcessDetectResult：", "检测到有效信号");
            _showToneState(toneValid);
            if ((msg_stage & TxConstants.DETECTRESULT_NEWSTRING) != 0) {
                Log.i("_ProcessDetectResult：", "检测到不同弦/键");
                _showPlayingKeyandNote(showNewDetectedKey);
            } else {
                Log.i("_ProcessDetectResult：", "检测到相同弦/键");
                if (TxCorePipe.txCore.TxGetAutoDetectMode() == 0)
                    _showPlayingKeyandNote(DetectPitchHelper.normalShow);
            }
            // Reset and append run at once on this thread, in order with the results already
            // queued behind this one, such as the finish.
            resetProcessiveRecord();
        } else if ((msg_stage & TxConstants.DETECTRESULT_AUDIO_I) != 0) {
            _showToneState(toneInvalid);
            if ((msg_stage & TxConstants.DETECTRESULT_EXCEEDRANGE) != 0) {
                String unstable = context.getString(R.string.NOTICE_EXCEEDRANGE);
                _showNotification(unstable, true);
            }
        }

        // Runs after either branch above, so a result flagged as both signal and quick-detect
        // gives the cleared list its first sample.
        if ((msg_stage & TxConstants.DETECTRESULT_QUICKDET) != 0) {
            // 显示实时检测结果并记录
            _showDetectResult(true, signalvalue, false);
            setProcessiveRecord(signalvalue);
        }
    }

    public static class DetectResultRecord {
        float pitchDev;
        int signalAmp;
    }

    /**
     * Static and shared by every instance. It holds live samples from the current note until
     * getAverageDeviation or resetProcessiveRecord clears it.
     */
    public static ArrayList<DetectResultRecord> mProcessiveDetectedResults = new ArrayList<>();

    public static void resetProcessiveRecord() {
        mProcessiveDetectedResults.clear();
    }

    public static void setProcessiveRecord(float pitchDev) {
        int signalAmp[] = TxCorePipe.txCore.TxGetAudioAMP();

        DetectResultRecord DetectedResult = new DetectResultRecord();
        DetectedResult.pitchDev = pitchDev;
        // Only the first value of the engine's amplitude array is stored with each deviation.
        DetectedResult.signalAmp = signalAmp[0];

        mProcessiveDetectedResults.add(DetectedResult);
    }

    /**
     * Adds pitchCents as the last sample. It then takes the median deviation of the samples whose
     * amplitude exceeds one eighth (integer division) of the loudest one. For example, amps 80,
     * 40, 5 with deviations 3, 5, 9 give a threshold of 10. That keeps 3 and 5, so the result is
     * 4.0. With one sample, or if no amplitude exceeds the threshold (all zero), pitchCents is
     * returned as is.
     */
    public static float getAverageDeviation(float pitchCents) {
        setProcessiveRecord(pitchCents);
        float value = pitchCents;
        if (mProcessiveDetectedResults.size() > 1) {
            int maxAmp = 0;
            for (DetectResultRecord o : mProcessiveDetectedResults) {
                if (o.signalAmp > maxAmp)
                    maxAmp = o.signalAmp;
            }

            int count = 0;
            for (DetectResultRecord o : mProcessiveDetectedResults) {
                if (o.signalAmp > maxAmp / 8)
                    ++count;
            }

            if (count > 0) {
                float[] deviations = new float[count];
                int index = 0;
                for (DetectResultRecord o : mProcessiveDetectedResults) {
                    if (o.signalAmp > maxAmp / 8)
                        deviations[index++] = o.pitchDev;
                }

                Arrays.sort(deviations);

                // take middle value
                if (index == 1) {
                    value = deviations[0];
                }
                // 采样数为奇数
                else if ((index & 0x1) != 0) {
                    value = deviations[index / 2];
                } else { // 采样数为偶数（中位数价值为平均数）
                    int middle = index / 2;
                    value = (deviations[middle - 1] + deviations[middle]) / 2f;
                }
            }
        }
        Log.i(TAG, "共有=" + mProcessiveDetectedResults.size()
                + "; 最后结果=" + pitchCents + "；" + " 平均结果=" + value);
        // The list is always cleared before returning, so each final result starts the next note
        // with no samples.
        resetProcessiveRecord();
        return value;
    }

    // 显示实时检测到的音调（结束时显示最后的）
    private void _showDetectResult(boolean show, float result, boolean finish) {
        // In demo-only mode a non-demo key shows 0, and demo keys are clamped to [-100, 100]. For
        // example, 137.5 becomes 100.
        if (!isDetectAllNotes) {
            // 无效音调
            if (!isDemoKey()) {
                result = 0f;
            } else {
                if (result >= 100.) // 音调向上偏差超过100时
                    result = 100.f;
                else if (result <= -100.f) // 音调向下偏差超过100音分时
                    result = -100.f;
            }
        }

        // The partial amplitudes are refreshed only for final results in high-precision mode.
        // Otherwise the list from the last refresh is sent again.
        if (finish && !SettingsHelper.isLowPrecise()) {
            setHarmonicAmp();
        }

        MessageDetectResultsContent detectResultsContent = new MessageDetectResultsContent();
        detectResultsContent.show = show;
        detectResultsContent.result = result;
        detectResultsContent.finish = finish;
        // The message carries the helper's own list object.
        detectResultsContent.harmonicRelativeAmp = harmonicRelativeAmp;

        Message.obtain(mActivityHandler, ActivityMsgType_ShowDetectResult,
                detectResultsContent).sendToTarget();
    }

    public static class MessageDetectResultsContent {
        boolean show; // show/hide pointer
        float result;
        boolean finish; // is this a finished detection ?
        List<Float> harmonicRelativeAmp;
    }

    // 在页面上显示音调状态
    private void _showToneState(int state) {
        // The state constant goes in arg1. toneValid, toneInvalid, toneFinish and toneEnd are 0 to
        // 3.
        Message.obtain(mActivityHandler, ActivityMsgType_showToneState, state, 0)
                .sendToTarget();
    }

    private void _showNotification(String note, boolean imm) {
        // arg1 is 1 when imm is true and 0 otherwise, and the notice text goes in obj.
        Message.obtain(mActivityHandler, ActivityMsgType_showNotification, imm ? 1 : 0, 0, note)
                .sendToTarget();
    }

    // 在页面上显示音符
    public void _showPlayingKeyandNote(int hasNewDetected) {
        short key = TxCorePipe.txCore.TxGetInsPlayingString();
        String note = TxCorePipe.txCore.TxGetNoteSymbal(TxCorePipe.txCore.TxGetInsNoteOfString(key), (short) -1, true);
        // arg1 carries the display mode such as normalShow or showNewDetectedKey, arg2 the playing
        // key, and obj the note symbol.
        Message.obtain(mActivityHandler, ActivityMsgType_ShowKeyAndNote, hasNewDetected, key, note)
                .sendToTarget();

    }

    private void _showPitchAutoRecogMode(int mode) {
        short key = TxCorePipe.txCore.TxGetInsPlayingString();
        String str_key = txCorePipe.getPlayingNoteName(-1);
        // arg1 carries the mode, arg2 the playing key, and obj the playing note name.
        Message.obtain(
                mActivityHandler, ActivityMsgType_ShowPitchAutoRecogMode, mode, key, str_key)
                .sendToTarget();

    }

    // 显示音调起伏提示：time大于10时显示起伏提示，否则显示传入的提示
    private void _showFluctuation(int time, String notice, Context context) {

        // Times above 10 replace the given text with the fluctuation notice. Otherwise an empty
        // notice sends nothing. The low-precision caller passes -1, so its own text is used.
        if (time > 10) {
            String tuneNotice = context.getString(R.string.NOTICE_FLUCTUANT);
            Message.obtain(
                    mActivityHandler, ActivityMsgType_showFluctuation, time, 0, tuneNotice)
                    .sendToTarget();
        } else if (notice.length() > 0) {
            Message.obtain(
                    mActivityHandler, ActivityMsgType_showFluctuation, time, 0, notice)
                    .sendToTarget();
        }
    }

    // -----------------------------------------------------------------------------------------------
    // Public access functions
    public int getAutoDetectMode() {
        return TxCorePipe.txCore.TxGetAutoDetectMode();
    }

    // 第一个检测音
    public boolean isFirstDetectResult() {
        return TxCorePipe.txCore.TxIsFirstDet();
    }

    // 获取检测到的偏差结果
    public float[] getDetectedDeviations() {
        return TxCorePipe.txCore.TxGetHarFreqContEst();
    }

    public int getDetectPartial(Context context) {
        if (SettingsHelper.isLowPrecise())
            return 1;
        else
            return TxCorePipe.txCore.TxGetDetectHarIndex();
    }

    public float getPresetDeviation() {
        return TxCorePipe.txCore.TxGetHarFreqDeviation();
    }

    public static float getPartialFreq(Context context) {
        if (!SettingsHelper.isLowPrecise()) {
            float HarmonicF0 = TxCorePipe.txCore.TxGetHarmonicF0();
            short DetectHarIndex = TxCorePipe.txCore.TxGetDetectHarIndex();
            // In high-precision mode, the frequency of the selected partial is the fundamental
            // times its index. For example, 110 Hz at index 2 gives 220 Hz.
            return  HarmonicF0 * DetectHarIndex;
        }else{
           return  TxCorePipe.txCore.TxGetHarmonicF0();
        }
    }

    public float getRefFreq() {
        return TxCorePipe.txCore.TxGetInsNoteRefFreq(
                TxCorePipe.txCore.TxGetInsPlayingNote(), (short) 1);
    }

    public void pauseDetection() {
        txCorePipe.pauseAudioWave();
    }

    public void resumeDetection() {
        txCorePipe.resumeAudioWave();
    }

    public void switchDetection() { txCorePipe.switchAudioWave(); }

}
