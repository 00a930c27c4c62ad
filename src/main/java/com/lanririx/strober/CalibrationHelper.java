package com.lanririx.strober;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class CalibrationHelper {
    /**
     * 设置参数-标准频率
     */
    @SuppressWarnings("JavaDoc") public static final String key_stdFreq = "standard freq";

    /**
     * Negative codes keep these message types apart from the engine's bit-flag result codes.
     */
    public static final int Calivration_showNotice = -10000; //信号有效性提醒
    public static final int Calivration_showState = -10001; //校准状态
    public static final int Calivration_showVal = -10002; //校准值改变

    // 音频检测管道的单例
    TxCorePipe txCorePipe = TxCorePipe.getInstance();
    private HandlerThread mDetectingHlpThread;
    private Handler mActivityHander;
    // The calibration in force; a measurement starts from 0, so it is put back on stop unless a new one was set.
    private float keptCalibration = getDefaultCalibrationVal();

    @Override
    protected void finalize() {
        // Leaves calibration mode when the helper is garbage-collected, in case onStop never ran;
        // not while recording, which may be a newer screen's calibration.
        if (!txCorePipe.isRecording()) TxCorePipe.txCore.TxSetCalibrationApp(false, -1);
    }

    /** 设置接收界面消息的 Handler
     *
     * @param activityHander 活动的消息处理器 TODO MVC优化，使本类只管理逻辑，与 Activity 无关
     */
    public void initHelper(Handler activityHander) {
        mActivityHander = activityHander;
        // Each call starts a new thread and replaces the pipe's helper handler.
        initHandlerThread();
    }

    private void initHandlerThread() {
        // The helper thread that the pipe delivered to until now is no longer reached: it ends.
        if (txCorePipe.mHelperHandler != null) txCorePipe.mHelperHandler.getLooper().quitSafely();
        mDetectingHlpThread = new HandlerThread("tuning help");
        mDetectingHlpThread.start();

        txCorePipe.mHelperHandler = new Handler(mDetectingHlpThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Code 16 alone is the signal-start flag; every other code, including combinations
                // containing 16, goes to result processing.
                if (msg.what != TxConstants.DETECTRESULT_AUDIO_B) {
                    Log.i("频率校准页面帮助线程：", "接收到检测结果处理信息");
                    // A null payload is treated as a frequency of 0.
                    _ProcessInsProbeResult(msg.what, msg.obj == null ? 0 : ((Float) msg.obj).floatValue());
                } else {
                    Log.i("频率校准页面帮助线程：", "信号开始");
                    //TODO 可以在此通知仪表盘活动

                }
            }
        };
    }

    /**
     * 获取设置的标准频率
     * @return 标准频率
     */
    public static float getReferencFreq() {
        SharedPreferences pref = App.getContext().getSharedPreferences("settings helper", Activity.MODE_PRIVATE);
        // 440 Hz is used until a reference frequency is saved.
        final float frequency = 440;
        return pref.getFloat(key_stdFreq, frequency);
    }

    /**
     * 保存设置的标准频率
     */
    public static void setReferencFreq(float freq) {
        SharedPreferences.Editor editor = App.getContext().getSharedPreferences("settings helper", Activity.MODE_PRIVATE).edit();
        editor.putFloat(key_stdFreq, freq);
        // apply() writes asynchronously; the new value is readable from this preferences object at
        // once.
        editor.apply();
    }

    /**
     *
     * @return 从本机频率校准中取出上次的校准值
     */
    public static float getDefaultCalibrationVal() {
        return TxCorePipe.txCore.TxGetCalibration();
    }

    /** 设置校准值
     *
     * @param freqCalibration 设置的校准值
     * @return 检查校准值合法性
     *         返回 0 正常； 1 校准值过大； 2 非法
     */
    public int setCalibrationVal(float freqCalibration) {
        // Magnitudes above 0.1 are rejected without being stored; values above 0.03 are stored but
        // flagged as large.
        if (Math.abs(freqCalibration) > 0.1) return 2;
        TxCorePipe.txCore.TxSetCalibration(freqCalibration);
        keptCalibration = freqCalibration;
        if (Math.abs(freqCalibration) > 0.03) return 1;
        return 0;
    }

    /**
     *
     * @return 获得设置的参考频率
     */
    public float getSignalFreq() {
        return getReferencFreq();
    }

    /** 设置参考频率，[100-1200]
     *
     * @param signalFreq 参考频率
     * @return 返回 0 正常； 1 超出范围
     */
    public int setSignalFreq(float signalFreq) {
        // Inclusive range: 100 and 1200 are both accepted.
        if (signalFreq < 100 || signalFreq > 1200) return 1;
        setReferencFreq(signalFreq);
        return 0;
    }

    /** 开关频率检查
     *
     * @param start true 开始; false 停止
     * @return 返回 0 成功，1-开始失败，-1-停止失败
     */
    public int startCalibrating(boolean start) {
        int re = 0;
        if (start) {
            float calFreq = getReferencFreq();
            keptCalibration = getDefaultCalibrationVal();
            // Calibration mode must be set with the reference frequency before detection begins,
            // so the first results use it.
            TxCorePipe.txCore.TxSetCalibrationApp(true, calFreq);
            if(!txCorePipe.beginDetection(true, TxConstants.AM_Calibration)) {
                re = 1;
            }
        } else {
            TxCorePipe.txCore.TxSetCalibration(keptCalibration);
            if(!txCorePipe.beginDetection(false, 0)) {
                re = -1;
            }
        }
        return re;
    }

    /**
     * 还原仪表
     */
    public void resumeInstrument() {
        TxCorePipe.txCore.TxSetCalibrationApp(false, 0);
    }

    /**
     *
     * @return 返回检查状态
     */
    public boolean isWorking() {
        return txCorePipe.isRecording();
    }

    /** 帮助线程处理JNI结果
     *
     * @param msgCode: 来自JNI回调的信息编码
     * @param freq: JNI回调的频率，更新界面的频率显示
     */
    private void _ProcessInsProbeResult(final int msgCode, float freq) {
        // The end-of-signal bit takes priority; the start and invalid bits are checked only when
        // it is clear.
        if ((msgCode & TxConstants.DETECTRESULT_COMPLETE) != 0) { //信号结束
            if ((msgCode & TxConstants.DETECTRESULT_AUDIO_I) != 0) {
                _showCalibrationNotice(App.getContext().getString(R.string.NOTICE_INVALID_CALIBRATION), "");
                _showCalibrationState(1);
            } else {
                String displayStr = "";
                String displayTitle = "";
                int state = 2;
                short quality = TxCorePipe.txCore.TxGetPartialQuality();
                final short UnstableLevel = 10;
                // Higher quality numbers mean a less stable signal: above 10 the result is
                // discarded, above 3 it is kept with a warning.
                if (quality > UnstableLevel) {
                    //不稳定，没有显示频率结果
                    displayStr = App.getContext().getString(R.string.NOTICE_INVALID_INSTABLE);
                    state = -1;
                    // On an unstable signal the stored calibration is redisplayed instead of the
                    // measured one.
                    freq = keptCalibration;
                } else { //显示频率结果
                    displayTitle = App.getContext().getString(R.string.notice);
                    displayStr = App.getContext().getString(R.string.NOTICE_COMPLETE_CAL);
                    int re = setCalibrationVal(freq);
                    if (re < 2) { //校准值不为非法
                        if (re == 1) displayStr += "\n" + App.getContext().getString(R.string.NOTICE_LARGER_CAL_VAL);
                        final short InvalidLevel = 3;
                        if (quality > InvalidLevel) displayStr += "\n" + App.getContext().getString(R.string.NOTICE_SIGNAL_INSTABLE);
                    } else { // rejected, not stored: the calibration in force stays
                        displayTitle = "";
                        displayStr = App.getContext().getString(R.string.NOTICE_INVALID_CALIBRATION);
                        state = -1;
                        freq = keptCalibration;
                    }
                }
                _showCalibrationNotice(displayStr, displayTitle);
                // The value 2 is sent for a completed calibration and -1 for an unstable or
                // rejected one; the activity treats both as a stop.
                _showCalibrationState(state); //提醒用户信号的状态 XXX 错误编号

                //TODO: 按分析结果平移横轴

                _showCalibrationVal(freq); // 更新界面的频率显示
                Log.i("_ProcessInsProbeResult", "完成校准。");
                // Detection is stopped here after a valid end of signal; on the invalid branch the
                // activity's state handler stops it.
                startCalibrating(false);
            }
            return;
        }
        if ((msgCode & TxConstants.DETECTRESULT_AUDIO_B) != 0) {
            Log.i("_ProcessInsProbeResult", "信号开始。");
            return;
        }
        if ((msgCode & TxConstants.DETECTRESULT_AUDIO_I) != 0) {
            Log.i("_ProcessInsProbeResult", "信号无效。");
            //TODO 显示音高和音头
            return;
        }
    }


    /**
     * 这些函数把当前信号状态发送给界面，side effect
     */
    private void _showCalibrationNotice(String info, String title) {
        String [] notice = new String[]{info, title};
        // Runs on the helper thread; posting to the activity's handler moves the UI work onto its
        // thread.
        Message.obtain(mActivityHander, Calivration_showNotice, notice).sendToTarget();
        //TODO invalid情况没有记录
    }

    private void _showCalibrationState(int info) {
        Message.obtain(mActivityHander, Calivration_showState, info, 0).sendToTarget();
    }

    private void _showCalibrationVal(float freq) {
        Message.obtain(mActivityHander, Calivration_showVal, freq).sendToTarget();
    }
}
