/*
 * Connects the shared TxCorePipe with the activity. It installs a Handler on its own HandlerThread
 * as the pipe's mHelperHandler. Each message on that thread is either turned into a Reset notice
 * or decoded into a ConstantDetectResultsContent and posted to the activity's Handler. It also
 * enforces free-use limits: startDetection counts starts when not purchased, and each result is
 * checked against a time limit measured from the last start. initConstantDetectHelper must be
 * called before results can reach the activity.
 */
package com.lanririx.strober;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class ConstantDetectPitchHelper {

    //region tuning pitch parameter, function.

    //region 静态值定义，帮助页面使用

    private static final String TAG = "连续检测音调帮助：";

    /**
     * Message codes sent to the activity's Handler, which branches on each of them.
     */
    public static final int ActivityMsgType_Finish = 3;
    public static final int ActivityMsgType_NewNote = 1;
    public static final int ActivityMsgType_SameNote = 2;
    public static final int ActivityMsgType_Reset = 4;
    public static final int ActivityMsgType_MoreFreeDetectNumber = 5;
    public static final int ActivityMsgType_MoreFreeDetectTime = 6;

    /**
     * Starts allowed for a non-purchaser: startDetection rejects only once the counter exceeds
     * this value.
     */
    public static final int FreeDetectNumber = 30;                      // 免费检测次数
    /**
     * 30000 ms, so 30 seconds of detection after each start when not purchased.
     */
    public static final int FreeDetectMis = 30000;                      // 连续检测免费有效时间MS
    public static String ConstantDetectCounter = "constant detect counter";
    /**
     * 150 × 1024 = 153600; a last result at or above this is treated as having no valid previous
     * note.
     */
    public static final float MaxNotePitchDiff = 150f * 1024.0f;        // 音差超过此为无效音调
    /**
     * Loaded and saved by the activity under ConstantDetectCounter.
     */
    public int freeDetectCounter;                                       // 计数器

    //endregion

    Handler mActivityHandler;
    private HandlerThread mConstantDetectHlpThread;
    /**
     * Set at each successful-path start and used for the free-time check.
     */
    private long startDetectTime;

    //获得引擎
    TxCorePipe txCorePipe = TxCorePipe.getInstance();

    /**
     * Purchase state is captured at start and used for every result until the next start.
     */
    boolean isPurchased = false;

    // 检测结果
    ConstantDetectResultsContent detectResultsContent = new ConstantDetectResultsContent();
    /**
     * A new instance is built for each result, so the activity receives its own object in each
     * message.
     */
    public static class ConstantDetectResultsContent {
        public boolean newNote;
        public float pitchDev;
        public int audioAmpIndex;
        public String noteName_Number;
        public String noteName;
        public int noteIndex;
        public float lastNotePitch;
        public boolean lastNoteValid;
    }

    //endregion

    //region work in UI thread.

    //region 初始化

    void initConstantDetectHelper(Handler mActivityHandler) {

        this.mActivityHandler = mActivityHandler;

        // Needs mActivityHandler set first, because the thread's handler posts to it.
        initHandlerThread();
    }

    @SuppressLint("HandlerLeak")
    private void initHandlerThread() {

        // 分析线程
        // The helper thread that the pipe delivered to until now is no longer reached: it ends.
        if (txCorePipe.mHelperHandler != null) txCorePipe.mHelperHandler.getLooper().quitSafely();
        // A new thread is created on each init and becomes the pipe's only helper target.
        mConstantDetectHlpThread = new HandlerThread("tuning help");
        mConstantDetectHlpThread.start();
            txCorePipe.mHelperHandler = new Handler(mConstantDetectHlpThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // A temperament or key signature change resets the Activity display to empty.
                    case TxConstants.NoticeTemperChanged:
                        Message.obtain(mActivityHandler, ActivityMsgType_Reset).sendToTarget();
                        break;
                    case TxConstants.NoticeMusicModeChanged:
                        Message.obtain(mActivityHandler, ActivityMsgType_Reset).sendToTarget();
                        break;
                    default:
                        // Any other code is treated as a detection result, with obj holding the
                        // deviation.
                        _processConstantDetectResult(msg.what,msg.obj);
                        break;
                }
            }
        };
    }

    //endregion

    //region 检测控制

    public boolean startDetection() {

        SettingsHelper.verifyPurchase();
        isPurchased = SettingsHelper.isPurchase();

        // 是否超过了设定的免费次数
        if(isPurchased) {
            // Purchasers have the counter reset to 0, so the saved count does not build up.
            freeDetectCounter = 0;                          // 购买不限次数
        }
        else if(freeDetectCounter > FreeDetectNumber){
            return false;
        }
        else {                                              // 记录使用次数
            freeDetectCounter++;
        }

        startDetectTime = System.currentTimeMillis();
       return txCorePipe.beginDetection(true, TxConstants.AM_DetectMusicPitch);
    }

    public void stopDetection() {

        // When the pipe reports failure, purchase verification is skipped.
        boolean r = txCorePipe.beginDetection(false, 0);
        if(!r) return;

        SettingsHelper.verifyPurchase();
    }

    //切换律制
    public void changeTemperament(int curTemperIndex , Context context){
        txCorePipe.changeTemperament(curTemperIndex);
    }

    //切换调号
    public void changeMusicMode(int curMusicMode){
        // The picker index is offset so that index 7 becomes key 0 and index 0 becomes -7.
        int key = curMusicMode - 7;
        txCorePipe.changeKeySignatureMode(key);
    }

    private void _processConstantDetectResult(int result, Object obj) {
        // The finish code is compared whole, not as a bit flag, and only dims the display.
        if (result == TxConstants.DETECTRESULT_FINISHDETECTION) {                        // IP= 0100 0000 0000 0000 收到停止指令(正常结束)
            Message.obtain(mActivityHandler, ActivityMsgType_Finish).sendToTarget();
            return;
        }

        // Either the new-note bit or the quick-detect bit produces a result; other bits alone are
        // ignored.
        if ((result & TxConstants.DETECTRESULT_NEWSTRING) != 0 || (result & TxConstants.DETECTRESULT_QUICKDET) != 0) {                   // 1 不同音阶(新音阶)，8 同一音阶
            Log.i("_ProcessDetectResult：","检测到不同音阶");

            // 填充数据
            ConstantDetectResultsContent content = new ConstantDetectResultsContent();
            content.newNote = ((result & TxConstants.DETECTRESULT_NEWSTRING) != 0);
            content.noteIndex = TxCorePipe.txCore.TxGetInsPlayingNote();
            content.noteName = txCorePipe.getPlayingNoteName(-1);
            content.noteName_Number = txCorePipe.getPlayingNoteName(2);
            // obj must be a boxed Float; any other type makes this cast throw.
            content.pitchDev = (float)obj;

            content.lastNotePitch = txCorePipe.getPitchDetectorLastResult();
            content.lastNoteValid = (content.lastNotePitch < ConstantDetectPitchHelper.MaxNotePitchDiff);
            content.audioAmpIndex = txCorePipe.audioAmpCounter;

            // 是否超过免费使用次数
            if(!isPurchased){
                // 是否超过时间
                long debugValue = (System.currentTimeMillis() - startDetectTime);
                // For example 30001 ms after start exceeds the limit: values are zeroed, a notice
                // is sent and detection stops, but the result message below is still sent.
                if(debugValue > FreeDetectMis){
                    content.pitchDev = 0;
                    content.lastNotePitch = 0f;
                    Message.obtain(mActivityHandler, ConstantDetectPitchHelper.ActivityMsgType_MoreFreeDetectTime).sendToTarget();
                    stopDetection();
                }
                // 是否超过次数
                else if(freeDetectCounter > ConstantDetectPitchHelper.FreeDetectNumber) {
                    content.pitchDev = 0;
                    content.lastNotePitch = 0f;
                    Message.obtain(mActivityHandler, ConstantDetectPitchHelper.ActivityMsgType_MoreFreeDetectNumber).sendToTarget();
                    stopDetection();
                }
            }

            //返回结果事件
            int msgActivityType = (((result & TxConstants.DETECTRESULT_NEWSTRING) != 0) ? ActivityMsgType_NewNote : ActivityMsgType_SameNote);
            Message.obtain(mActivityHandler, msgActivityType, content).sendToTarget();
        }
    }

    //endregion

    // 暂停/恢复/切换 频谱图
    public void pauseDetection() {
        txCorePipe.pauseAudioWave();
    }
    public void resumeDetection() {
        txCorePipe.resumeAudioWave();
    }
    public void switchDetection() {
        txCorePipe.switchAudioWave();
    }

    // endregion
}
