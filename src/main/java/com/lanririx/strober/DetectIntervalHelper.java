/*
 * Turns pitch detection results into a two-note interval reading and reports it to an activity
 * through Handler messages. initDetectingIntervalHelper must run first: it stores the activity
 * handler that every display message is sent to, and starts a HandlerThread whose handler it
 * places on the shared TxCorePipe as mHelperHandler. Detection results reach that thread as bit
 * masks and go through _processPitchDetectResult to _precessDetectedResult. That method fills the
 * first or second note slot, chosen by the lock state, and compares the measured interval in cents
 * with the size the current temperament expects. Public methods let the activity lock notes,
 * choose a specified interval and start or stop detection.
 */
package com.lanririx.strober;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lanririx.txcorelib.TxCore;

public class DetectIntervalHelper {

    private HandlerThread mDetectingHlpThread;
    /**
     * Payload of MSG_ShowDetectedNoteMessage. noteorder is 1 or 2, type is one of the show_*
     * constants, and finish marks a final result rather than a live preview.
     */
    public static final class ShowDetectedNoteMessage {
        int noteorder = 0;
        int type = 0;
        String name = "";
        String deviation = "";
        boolean finish = false;
    }

    public static class INTERVALTYPE
    {
        int intervalType;    //音程的类别，Do Re Mi Fa Sol ... 中的哪一个音程
        int noteStep;        //该名称的音程内音分的级数
        int firstNote;       //第一个音符
        int secondNote;      //第二个音符
        String intervalName; //音程名称
    }

    /**
     * Shared pipe. Its mHelperHandler is replaced in initHandlerThread, and pitchDetectMode is
     * read and written here.
     */
    TxCorePipe txCorePipe = TxCorePipe.getInstance();
    /**
     * 音程定义
     */

    private static final int INTERVAL_NUM = 12;
    /**
     * Row index is the interval id used by IntervalNameList, demo_interval and specifiedInterval,
     * so the two tables must keep the same order. Column 1 is searched by
     * _getDetectedIntervalInfo. Columns 2 and 3 are read by _getTemperInterval.
     */
    private static int[][] IntervalSpecList =
            {
                    //序号, 半音数, 音程开头音的音级, 音程结尾音的音级
                    {1,     0, 0, 0},  //纯一度
                    {2,     1, 4, 5},  //小二度
                    {3,     2, 0, 2},  //大二度
                    {4,     3, 2, 5},  //小三度
                    {5,     4, 0, 4},  //大三度
                    {6,     5, 0, 5},  //纯四度
                    {7,     7, 0, 7},  //纯五度
                    {8,     8, 4, 0},  //小六度
                    {9,     9, 0, 9},  //大六度
                    {10,    10, 2, 0}, //小七度
                    {11,    11, 0, 11},//大七度
                    {12,    12, 0, 12},//纯八度

            };

    /**
     * Indexed by interval id, in the same row order as IntervalSpecList.
     */
    private static int[] IntervalNameList =
            {
                    R.string.Interval_Unison,
                    R.string.Interval_Minor_2nd,
                    R.string.Interval_Major_2nd,
                    R.string.Interval_Minor_3rd,
                    R.string.Interval_Major_3rd,
                    R.string.Interval_Perfect_4th,
                    R.string.Interval_Perfect_5th,
                    R.string.Interval_Minor_6th,
                    R.string.Interval_Major_6th,
                    R.string.Interval_Minor_7th,
                    R.string.Interval_Major_7th,
                    R.string.Interval_Perfect_Octave,
            };
    /**
     * Id 4, the major third, is also in demo_interval, so the default stays selectable when all
     * notes are not enabled.
     */
    private static final int default_interval = 4;
    /**
     * Interval ids usable without enabling all notes: unison, major third, and perfect octave,
     * indexed into IntervalNameList.
     */
    private static int[] demo_interval = {0, 4, 11};

    /**
     * Interval id, a row of IntervalSpecList, used only when isSpecifiedInterval is true.
     */
    private int specifiedInterval;       //选中的音程类别（大三或小二度（音分理论值））
    private boolean isSpecifiedInterval; //当前是否处于某一音程模式中
    private boolean isFirstNoteLocked;   //是否锁定了第一个音高
    private boolean isSecondNoteLocked;  //是否锁定了第二个音高
    /**
     * -1 means no note detected for that slot. _getCurrentNoteOrder and alterNoteLocker test for
     * it.
     */
    private int firstNote, secondNote;         //检测到的两个音高
    private float firstNoteDeviation, secondNoteDeviation;//检测到的两个音高的偏差值
    /**
     * Cycles 0, 1, 2, 3 for the live indicator. Values 2 and 3 both select the third pattern.
     */
    private int showDeviationCounter;    //偏差显示的闪烁指示器计数
    /**
     * Shared by specifyInterval and the automatic interval path, so the notice is shown at most
     * three times in all.
     */
    private int demoNoticeCounter;
    /**
     * Saved at init because startDetection sets the auto mode to 0. stopDetection restores it.
     */
    private int orgAutoMode;             //旧的自动检测模式，用于结束时恢复使用

    /**
     * Receives every MSG_* message built with Message.obtain, so the display work runs on that
     * handler's thread, not on the helper thread.
     */
    Handler mActivityHandler;

    /**
     * Must precede any detection. Every later send uses mActivityHandler, and the helper thread
     * started here is what processes the results.
     */
    public void initDetectingIntervalHelper(Handler handler) {
        mActivityHandler = handler;
        initHandlerThread();//初始化专用辅助线程
        demoNoticeCounter = 0;
        isSpecifiedInterval = false;
        specifiedInterval = default_interval;
        isFirstNoteLocked = false;
        isSecondNoteLocked = false;
        firstNote = secondNote = -1;
        firstNoteDeviation = secondNoteDeviation = 0;
        isSecondNoteLocked = false;
        orgAutoMode = TxCorePipe.txCore.TxGetAutoDetectMode();
        showDeviationCounter = 0;
    }

    //警告：Handler的messagequeue中，如果接口是被其它一个或多个Thread调用，必须是线程安全的同步方法
    private void initHandlerThread() {
        // The helper thread that the pipe delivered to until now is no longer reached: it ends.
        if (txCorePipe.mHelperHandler != null) txCorePipe.mHelperHandler.getLooper().quitSafely();
        // A fresh thread per init. Its looper runs all result handling in queue order.
        mDetectingHlpThread = new HandlerThread("tuning help");
        mDetectingHlpThread.start();
        // Known notice codes are dispatched by name. Any other what value is a detection result
        // bit mask, with obj holding the deviation as a Float.
        txCorePipe.mHelperHandler = new Handler(mDetectingHlpThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TxConstants.NoticeChangedPlayingKey:
                        Log.i("检测音程页面帮助线程：", "未使用。");
                        break;
                    case TxConstants.NoticeChangedPitchRecognitionMode: //重新选择了检测视图模式
                        Log.i("检测音程页面帮助线程：", "接收到改变检测模式信息");
                        break;
                    case TxConstants.NoticeTemperChanged: //乐器律制改变
                        _noticeTemperamentChanged();
                        break;
                    case TxConstants.NoticeMusicModeChanged: //演奏模式改变
                        _noticeMusicModeChanged();
                        break;
                    case DetectPitchHelper.ActivityMsgType_resetProcessiveRecord:
                        DetectPitchHelper.resetProcessiveRecord();
                        break;
                    case DetectPitchHelper.ActivityMsgType_setProcessiveRecord:
                        DetectPitchHelper.setProcessiveRecord((Float) msg.obj);
                        break;
                    default: {
                        Log.i("检测音程页面帮助线程：", "接收到检测结果处理信息-what=" + msg.what + "; arg1=" + msg.arg1);
                        // A result without an obj is treated as deviation 0.
                        _processPitchDetectResult(msg.what, (msg.obj == null) ? 0 : ((Float) msg.obj).floatValue());
                    }
                }
            }
        };
    }

    public static final String Do_Nothing = "Do Nothing";

    public static final int MSG_ShowDetectedNoteMessage = 1;
    public static final int MSG_ShowDetectedInterval = 2;
    public static final int MSG_ShowNotification = 3;
    public static final int MSG_ShowValidTone = 4;
    public static final int MSG_NoticeTemperChanged = 5;
    public static final int MSG_NoticeMusicModeChanged = 6;
    public static final int MSG_NoticeAppError12 = 7;

    public static final int show_NotWaiting = 1;
    public static final int show_Waiting = 2;
    public static final int show_UnknowAndWaiting = 3;
    public static final int show_Unknow = 4;
    public static final int show_NameAndDev = 5;
    public static final int show_Nothing = 6;

    public static final int toneValid = 0;
    public static final int toneInvalid = 1;
    public static final int toneFinish = 2;
    public static final int toneEnd = 3;

    /**
     * Flags are checked in a fixed order. FINISHDETECTION ends detection and returns. COMPLETE
     * handles the final result and returns, so a QUICKDET bit on the same message is never acted
     * on. Otherwise SIGNAL or invalid audio updates the tone state, and QUICKDET then shows a live
     * value. For SIGNAL|QUICKDET, the tone shows as valid, the record is reset, then the preview
     * is shown and recorded.
     */
    private void _processPitchDetectResult(int signalType, float deviation) {
        if ((signalType & TxConstants.DETECTRESULT_FINISHDETECTION) != 0) {                        //如果需要结束检测
            txCorePipe.finishDetection(true);
            return;
        }
        if ((signalType & TxConstants.DETECTRESULT_COMPLETE) != 0) {    //检测已经完成了，是否需要做一些设置处理，比如检测下一根弦
            Log.i("_ProcessDetectResult", "请求完成检测后处理。" + "signaltype = " + signalType);
            if ((signalType & TxConstants.DETECTRESULT_AUDIO_I) != 0) {          //无效音
                _showToneState(toneInvalid);
                if ((signalType & TxConstants.DETECTRESULT_EXCEEDRANGE) !=
                        0) {                         //超出音高范围
                    _showNotification(App.getContext().getString(R.string.NOTICE_EXCEEDRANGE));
                }
            } else {
                if ((signalType & TxConstants.DETECTRESULT_SIGNAL) != 0) {      //有效音
                    _showToneState(toneValid);
                }
                // The final note uses the average that DetectPitchHelper computes from the raw
                // deviation.
                _precessDetectedResult(DetectPitchHelper.getAverageDeviation(deviation), true);

                if ((signalType & TxConstants.DETECTRESULT_LOWPRICESE) != 0) {//理想音阶没有足够的点
                    _showFluctuation(-1, App.getContext().getString(R.string.notice_low_precision));
                }

                if ((signalType & TxConstants.DETECTRESULT_CHANGESTRING) != 0) {           //完成检测了，请求改变检测弦
                    Log.i("_ProcessDetectResult：", "检测完成, 可以改变检测弦/键设置");
                }

                _showToneState(toneEnd);
            }
            return;
        } else if ((signalType & TxConstants.DETECTRESULT_SIGNAL) != 0) {
            Log.i("_ProcessDetectResult：", "检测到有效信号");
            _showToneState(toneValid);
            // The record reset and update run at once on this helper thread, in order with the
            // results already queued behind this one, such as the finish.
            DetectPitchHelper.resetProcessiveRecord();
        } else if ((signalType & TxConstants.DETECTRESULT_AUDIO_B) == 0 &&
                (signalType & TxConstants.DETECTRESULT_AUDIO_I) != 0) {
            _showToneState(toneInvalid);
            if ((signalType & TxConstants.DETECTRESULT_EXCEEDRANGE) != 0) {
                _showNotification(App.getContext().getString(R.string.NOTICE_EXCEEDRANGE));
            }
        }
        if ((signalType & TxConstants.DETECTRESULT_QUICKDET) != 0) {                 //仍在检测中
            _precessDetectedResult(deviation, false);
            DetectPitchHelper.setProcessiveRecord(deviation);
        }
    }

    /**
     * finished selects between a live preview, which only updates the note text and clears the
     * interval text, and a final result, which stores the note and may compute the interval.
     */
    private void _precessDetectedResult(float deviation, boolean finished) {
        int noteorder = _getCurrentNoteOrder();
        // 0 means both notes are locked, so no slot can take the result.
        if (noteorder == 0) return;
        String name, str_deviation;

        // When true, all deviations are shown in full and nothing is masked.
        boolean forTesting = SettingsHelper.enableDetectAllNotes();

        int sId = 0;
        float curDeviation = 0;
        if (finished) {
            // The note id and its own deviation come from the core, not from the deviation
            // argument. Element 1 of the string's detected deviation array is taken as that note's
            // deviation.
            sId = TxCorePipe.txCore.TxGetInsPlayingNote();
            float[] detectedDeviation = TxCorePipe.txCore.TxGetInsDetectedDeviation(TxCorePipe.txCore.TxGetInsPlayingString());
            if (detectedDeviation == null) {
                // Sends error code 10034 and stops before anything is shown or stored.
                Message.obtain(mActivityHandler, MSG_NoticeAppError12, 10034, 0).sendToTarget();
                return;
            }
            curDeviation = detectedDeviation[1];
        }

        name = txCorePipe.getPlayingNoteName(-1);
        str_deviation = String.format("(%.1f)", deviation);
        // When all notes are not enabled, a final value is masked, and its detect record reset,
        // unless the key is a demo key and the value is under 100 cents. A preview under the same
        // conditions shows the rotating indicator instead of a number.
        if (!forTesting) {
            if (finished) {
                if (!DetectPitchHelper.isDemoKey()) {
                    TxCorePipe.txCore.TxResetDetectRecord(TxCorePipe.txCore.TxGetInsPlayingString());
                    str_deviation = "\u2022\u2022\u2022";
                } else if (Math.abs(deviation) >= 100) {
                    TxCorePipe.txCore.TxResetDetectRecord(TxCorePipe.txCore.TxGetInsPlayingString());
                    str_deviation = "\u2022\u2022\u2022";
                }
            } else if (!DetectPitchHelper.isDemoKey() || Math.abs(deviation) >= 100) {
                //不显示偏差，只显示闪烁的指示器
                str_deviation = showDeviationCounter == 0 ? "\u2043\u2022\u2043"
                        : (showDeviationCounter == 1 ? "\u2022\u2043\u2043" : "\u2043\u2043\u2022");
                if (++showDeviationCounter > 3) showDeviationCounter = 0;
            }
        }

        _showDetectedNote(noteorder, show_NameAndDev, name, str_deviation, finished);

        if (finished) {
            // A new first note clears the second note and the interval unless the second is
            // locked, so each new first note starts a new pair.
            if (noteorder == 1) {
                firstNote = sId;
                firstNoteDeviation = curDeviation;

                if (!isSecondNoteLocked) {
                    secondNote = -1;
                    _showDetectedNote(2, show_UnknowAndWaiting, "", "", false);

                    _resetIntervalText();
                }
                Log.i("音程检测：", "完成第一个音级检测");
            } else
            {
                secondNote = sId;
                secondNoteDeviation = curDeviation;
                Log.i("音程检测：", "完成第二个音级检测");
            }

            // The interval is computed only once both slots hold a note id.
            if (firstNote != -1 && secondNote != -1) {
                int noteStep = secondNote - firstNote;

                // More than 12 semitones apart, for example 14, only shows the out-of-range
                // message.
                if (Math.abs(noteStep) > 12) {
                    str_deviation = App.getContext().
                            getString(R.string.can_not_exceed_a_octave);

                    // In specified mode the name is Do_Nothing, the same marker _resetIntervalText
                    // uses there, so _showDetectedInterval skips the waiting prompt.
                    if (isSpecifiedInterval) _showDetectedInterval(Do_Nothing, str_deviation);
                    else _showDetectedInterval("", str_deviation);
                } else {
                    // Measured interval in cents: the distance of the two notes' reference
                    // frequencies (in the temperament) plus the two per-note deviations, which are
                    // measured from those references. In equal temperament, a first note with +3
                    // and a second note four semitones up with -2 give |-2 - 3 + 400| = 395. The
                    // temperament's expected size is then subtracted, so the value shown is the
                    // deviation from that interval, not its size.
                    float deviation12intone = Math.abs(secondNoteDeviation - firstNoteDeviation + (float) (1200 / Math.log(2) * Math.log(
                            TxCorePipe.txCore.TxGetInsNoteRefFreq((short) secondNote, (short) 1) / TxCorePipe.txCore.TxGetInsNoteRefFreq((short) firstNote, (short) 1))));

                    if (isSpecifiedInterval) {
                        // The result is the error against the chosen interval's tempered size,
                        // whatever the actual semitone distance.
                        deviation12intone -= _getTemperInterval(specifiedInterval);
                        String deviationStr = String.format("%.1f", deviation12intone);
                        // Beyond 100 cents, when all notes are not enabled, a notice is shown and
                        // the number is masked.
                        if (!forTesting && Math.abs(deviation12intone) > 100) {
                            _showNotification(App.getContext()
                                    .getString(R.string.interval_error_can_not_exceed_100cents_if_no_inapp_purchase));
                            deviationStr = "\u2022\u2022\u2022";
                        }
                        _showDetectedInterval(_getIntervalName(specifiedInterval), deviationStr);
                    } else {
                        // The interval is identified by its semitone count. For a first note +3
                        // and a second note four semitones up at -2, the measured 395 minus a
                        // major third of 400 (all temperament deviations 0) shows -5.0.
                        TxCore.JTxIntFloatStruct intervalInfo = _getDetectedIntervalInfo(Math.abs(noteStep));
                        int intervalId = intervalInfo.txInt;
                        deviation12intone -= intervalInfo.txFloat;
                        String deviationStr = String.format("%.1f", deviation12intone);
                        // Intervals outside demo_interval show masked values. The notice is
                        // limited by demoNoticeCounter.
                        if (!forTesting && !_isDemoInterval(intervalId)) {
                            if (demoNoticeCounter++ < 3) {
                                _showNotification(getDemoIntervalNotice(true));
                            }
                            deviationStr = "\u2022\u2022\u2022";
                        }

                        _showDetectedInterval(_getIntervalName(intervalId), deviationStr);
                    }
                }
            }
        } else {
            _resetIntervalText();
        }
    }

    /**
     * Out-of-range ids give an empty name.
     */
    private String _getIntervalName(int intervalId) {
        if (intervalId >= 0 && intervalId < IntervalNameList.length)
            return App.getContext().getString(IntervalNameList[intervalId]);
        return "";
    }

    /**
     * Linear search of column 1 for the semitone count. Returns the row id and that interval's
     * tempered size in cents.
     */
    private TxCore.JTxIntFloatStruct _getDetectedIntervalInfo(int curHalfStep) {

        TxCore.JTxIntFloatStruct result = new TxCore.JTxIntFloatStruct();
        float deviation = 0;
        int intervalId = 0;
        for (int cnt = 0; cnt < INTERVAL_NUM; cnt++) {
            if (curHalfStep == IntervalSpecList[cnt][1]) {
                intervalId = cnt;
                deviation = _getTemperInterval(intervalId);
            }
        }

        result.txInt = intervalId;
        result.txFloat = deviation;
        return result;
    }

    private void _showDetectedNote(int noteorder, int type, String name, String deviation, boolean finished) {
        ShowDetectedNoteMessage msg = new ShowDetectedNoteMessage();
        msg.noteorder = noteorder;
        msg.type = type;
        msg.name = name;
        msg.deviation = deviation;
        msg.finish = finished;

        Message.obtain(mActivityHandler, MSG_ShowDetectedNoteMessage, msg).sendToTarget();
    }

    /**
     * Sends a two-element array, name then deviation. Unless the name is Do_Nothing, the slot that
     * will take the next note is then shown as waiting.
     */
    private void _showDetectedInterval(String intervalName, String deviation) {
        String[] intervalInfo = {intervalName, deviation};
        Message.obtain(mActivityHandler, MSG_ShowDetectedInterval, intervalInfo).sendToTarget();

        int noteorder = _getCurrentNoteOrder();
        if (noteorder != 0 && !intervalName.equals(Do_Nothing))
            _showDetectedNote(noteorder, show_Waiting, "", "", false);
    }

    private void _resetIntervalText() {
        //在note1和note2均未锁定的情况下，继续检测音程则清除Interval的显示
        if (isSpecifiedInterval)
            _showDetectedInterval(Do_Nothing, "---");
        else
            _showDetectedInterval("---", "---");
    }

    private void _showFluctuation(int noteorder, String message) {
    }

    /**
     * Only toneInvalid and toneValid send anything. toneEnd matches neither branch.
     */
    private void _showToneState(int state) {
        if (state == toneInvalid) {
            int noteorder = _getCurrentNoteOrder();
            if (noteorder != 0)
                _showDetectedNote(noteorder, show_UnknowAndWaiting, "", "", false);
        } else if (state == toneValid) {
            Message.obtain(mActivityHandler, MSG_ShowValidTone, _getCurrentNoteOrder(), 0).sendToTarget();
        }
    }

    /**
     * Clears both note displays and notifies the activity.
     */
    private void _noticeTemperamentChanged() {
        //警告用户：乐器设定改变
        _showDetectedNote(1, show_UnknowAndWaiting, "", "", false);
        _showDetectedNote(2, show_Unknow, "", "", false);
        Message.obtain(mActivityHandler, MSG_NoticeTemperChanged).sendToTarget();
    }

    private void _noticeMusicModeChanged() {
        //警告用户：演奏模式发生了改变
        //清除两个音级的显示
        _showDetectedNote(1, show_UnknowAndWaiting, "", "", false);
        _showDetectedNote(2, show_Unknow, "", "", false);
        Message.obtain(mActivityHandler, MSG_NoticeMusicModeChanged).sendToTarget();
    }

    private void _showNotification(String message) {
        Message.obtain(mActivityHandler, MSG_ShowNotification, message).sendToTarget();
    }

    /*****************************提供给前台警告显示************************************************************/

    public boolean isInharmonicSoundType() {
        // True only for the piano instrument type.
        return TxCorePipe.txCore.TxGetInsType() == TxConstants.INS_PIANO;
    }

    /**
     * Joins the demo interval names with ", ", for example three names as "A, B, C". forDetection
     * picks between two detection notices, chosen by the low-precision setting, and a general
     * notice.
     */
    public String getDemoIntervalNotice(boolean forDetection) {
        StringBuilder intervalNames = new StringBuilder();
        for (int cnt = 0; cnt < demo_interval.length; cnt++) {
            intervalNames.append(App.getContext().getString(IntervalNameList[demo_interval[cnt]]));
            if (cnt != demo_interval.length - 1) intervalNames.append(", ");
        }

        if (forDetection) {
            if (SettingsHelper.isLowPrecise()) {
                return App.getContext().getString(R.string.intervals_can_be_detected_when_no_purchase, intervalNames);
            } else {
                return App.getContext().getString(R.string.intervals_can_be_detected_when_no_purchase_high_accuracy, intervalNames);
            }
        } else {
            return App.getContext().getString(R.string.all_intervals_can_be_detected_when_no_purchase, intervalNames);
        }
    }

    /**
     * @return 返回值==0：什么都检测不了；==1：检测音程中的第1个音；==2：检测音程中的第2个音
     */
    private int _getCurrentNoteOrder() {
        // Cases in order: both locked gives 0. A set and locked first note gives 2. A set and
        // locked second note gives 1. Both set and unlocked gives 1, starting a new pair. No first
        // note gives 1. A first note without a second gives 2.
        if (isFirstNoteLocked && isSecondNoteLocked) return 0;
        if (firstNote > -1 && isFirstNoteLocked)
            return 2;
        else if (secondNote > -1 && isSecondNoteLocked)
            return 1;
        else if (secondNote > -1 && firstNote > -1)
            return 1;
        else if (firstNote == -1)
            return 1;
        else if (secondNote == -1)
            return 2;

        return 0;
    }

    /**
     * Toggles the lock of note 1 or 2 and returns the new state. A slot with no detected note
     * cannot be locked and returns false. Unlocking note 1 clears it, and also note 2 if that is
     * unlocked, then resets the interval text.
     */
    public boolean alterNoteLocker(int whichNote) { //返回是否被锁定
        if (whichNote == 1) {
            if (firstNote < 0) return false;
            isFirstNoteLocked = !isFirstNoteLocked;
            if (isFirstNoteLocked) {
                _showDetectedNote(1, show_NotWaiting, "", "", false);
                if (!isSecondNoteLocked) _showDetectedNote(2, show_Waiting, "", "", false);
            } else {
                firstNote = -1;
                _showDetectedNote(1, show_UnknowAndWaiting, "", "", false);
                if (!isSecondNoteLocked) {
                    secondNote = -1;
                    _showDetectedNote(2, show_Unknow, "", "", false);
                }
                _resetIntervalText();
            }
            return isFirstNoteLocked;
        } else {
            if (secondNote < 0) return false;
            isSecondNoteLocked = !isSecondNoteLocked;
            if (isSecondNoteLocked) {
                _showDetectedNote(2, show_NotWaiting, "", "", false);
            } else if (isFirstNoteLocked) {
                _showDetectedNote(2, show_Waiting, "", "", false);
            } else {
                _showDetectedNote(1, show_Waiting, "", "", false);
                _showDetectedNote(2, show_Unknow, "", "", false);
                _resetIntervalText();
            }
            return isSecondNoteLocked;
        }
    }

    /**
     * Clears both notes and both locks, so the next result goes to note 1.
     */
    public void resetAllNote() {
        firstNote = secondNote = -1;
        isFirstNoteLocked = false;
        isSecondNoteLocked = false;
        _showDetectedNote(1, show_UnknowAndWaiting, "", "", false);
        _showDetectedNote(2, show_Unknow, "", "", false);
        _resetIntervalText();
    }

    /**
     * 检测音程
     *
     * @param flag if is specified_typeinterval_mode
     */
    public void setIntervalMode(boolean flag) {
        // Selects between checking against specifiedInterval (true) and identifying the interval
        // from the semitone count (false).
        isSpecifiedInterval = flag;
    }

    public boolean isIntervalSpecfied() {
        return isSpecifiedInterval;
    }

    /**
     * An out-of-range point sends error code 10035. When all notes are not enabled, a non-demo id
     * keeps the previous selection and may show the notice.
     */
    public void specifyInterval(int point) {
        if (point < 0 || point > 12) {
            Message.obtain(mActivityHandler, MSG_NoticeAppError12, 10035, 0).sendToTarget();
            return;
        }

        if (SettingsHelper.enableDetectAllNotes()) {
            specifiedInterval = point;
        } else {
            if (_isDemoInterval(point)) {
                specifiedInterval = point;
            } else {
                if (demoNoticeCounter++ < 3)
                    _showNotification(getDemoIntervalNotice(true));
            }
        }
    }

    /**
     * True only for ids listed in demo_interval.
     */
    private boolean _isDemoInterval(int id) {
        for (int cnt : demo_interval)
            if (id == cnt) return true;
        return false;
    }

    public int getCurIntervalIndex() {
        return specifiedInterval;
    }

    public int getPitchDetectMode() {
        return txCorePipe.pitchDetectMode;
    }

    /**
     * One label per interval, built from its name and its tempered size in the current
     * temperament.
     */
    public String[] getIntervalList(Context context) {
        String[] intervalList = new String[INTERVAL_NUM];
        for (int cnt = 0; cnt < intervalList.length; cnt++) {
            String intervalName = context.getString(IntervalNameList[cnt]);
            float intervalDeviation = _getTemperInterval(cnt);
            intervalList[cnt] = context.getString(R.string.interval_cents,
                    intervalName, intervalDeviation);
        }
        return intervalList;
    }

    /**
     * Tempered size in cents: 100 per scale step between the two degrees, plus the difference of
     * the temperament's deviations at those degrees, folded into 0 to 1200. Octave row
     * {12,12,0,12} with all deviations 0: 1200 + (0 + 1200 - 0) = 2400, folded to 1200.
     */
    private float _getTemperInterval(int index) {
        if (index >= 0 && index < INTERVAL_NUM) {
            TxCore.JMusicTemperament musicTemperament = TxCorePipe.txCore.TxGetInsTemper();
            float halfStepDeviation = 100f * (IntervalSpecList[index][3] - IntervalSpecList[index][2]);
            // Degree 12 reads entry 0 one octave up, adding 1200.
            float deviationBegin = IntervalSpecList[index][2] >= 12 ?
                    musicTemperament.deviation[IntervalSpecList[index][2] - 12] + 1200 :
                    musicTemperament.deviation[IntervalSpecList[index][2]];

            float deviationEnd = IntervalSpecList[index][3] >= 12 ?
                    musicTemperament.deviation[IntervalSpecList[index][3] - 12] + 1200 :
                    musicTemperament.deviation[IntervalSpecList[index][3]];

            // An end degree below the start lies in the next octave. Minor sixth {4,0}: -400 +
            // 1200 = 800 with zero deviations.
            if (IntervalSpecList[index][3] < IntervalSpecList[index][2]) deviationEnd += 1200;
            float deviationOfTemperament = deviationEnd - deviationBegin;

            float result = halfStepDeviation + deviationOfTemperament;
            if (result < 0) {
                result += 1200;
            } else if (result > 1200) {
                result -= 1200;
            }
            return result;
        }
        return 0f;
    }

    public String getCurIntervalName(Context context) {
        // Name of the selected interval, read directly from IntervalNameList with no range check.
        return context.getString(IntervalNameList[specifiedInterval]);
    }

    public void changePitchDetectMode(int mode) {
        _showToneState(toneEnd);
        txCorePipe.pitchDetectMode = mode;
    }

    /**
     * Turns auto detection off. A negative mode keeps the current pitch mode. On success, the note
     * slot in use is shown as unknown and waiting.
     */
    public boolean startDetection(int mode) {
        TxCorePipe.txCore.TxChangeAutoDetectMode(0);
        if (mode >= 0) {
            txCorePipe.pitchDetectMode = mode;
        }
        boolean result = txCorePipe.beginDetection(true, TxConstants.AM_PitchDetect);
        if (result) {
            _showToneState(toneInvalid);
        }
        return result;
    }

    public boolean stopDetection() {
        // The saved auto mode is restored only if stopping succeeds.
        boolean result = txCorePipe.beginDetection(false, 0);
        if (!result) {
            return false;
        }
        TxCorePipe.txCore.TxChangeAutoDetectMode(orgAutoMode);
        return true;
    }

    public void pauseDetection() {
        txCorePipe.pauseAudioWave();
    }

    public void resumeDetection() {
        txCorePipe.resumeAudioWave();
    }

    public void switchDetection() {
        txCorePipe.switchAudioWave();
    }

    public void changeTemperament(int point, Context context) {
        _showToneState(toneEnd);
        txCorePipe.changeTemperament(point);
    }

    public void changeKeySignatureMode(int keymode) {
        // Shifted by 7 before the pipe gets it, so keymode 7 becomes 0 and keymode 0 becomes -7.
        txCorePipe.changeKeySignatureMode(keymode - 7);
    }
}
