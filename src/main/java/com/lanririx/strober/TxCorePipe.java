/*
 * Connects the microphone to the TxCore engine through two threads. A recorder thread reads 16-bit
 * mono PCM and posts copies to a handler thread. That handler thread feeds the engine one sample
 * at a time and forwards result flags to mHelperHandler and amplitude pairs to the listener. Each
 * public change* method only posts a message, so the engine is changed on the same thread that
 * processes samples. Call initTxCore before sending anything, because it creates that thread, and
 * set mHelperHandler and the listener before audio arrives. _DiscardWaveIn, toggled by pause,
 * resume and switch messages and by finishDetection, decides whether the recorder posts what it
 * reads.
 */
package com.lanririx.strober;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lanririx.txcorelib.TxCore;

import java.util.Arrays;
import java.util.Vector;

public class TxCorePipe {
    private static final String LOG_TAG = TxCorePipe.class.getSimpleName();

    /**
     * A single pipe object exists, created eagerly, and txCore below is static, so every caller
     * shares one engine.
     */
    private static TxCorePipe instance = new TxCorePipe();
    /**
     * Holds the current recorder thread; record keeps looping only while this still refers to its
     * own thread, so replacing or clearing it ends an old loop.
     */
    private volatile Thread mThread;
    private AudioDataReceivedListener mListener;
    private volatile boolean mShouldContinue;

    /**
     * These four values are passed to TxSetAudioSignalFormat at the start of each recording.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLE_BITS = 16;
    private static final float AudioAmpFreq = 150;
    private static final float Signal_Scope = 0.8f;

    public static TxCore txCore = new TxCore();

    public static TxCorePipe getInstance() { return instance; }
    public void setAudioDataReceivedListener(AudioDataReceivedListener listener) { mListener = listener; }

    private TxCorePipe() { }

    /**
     * Written on the handler thread and in beginDetection, read on the recorder thread, hence
     * volatile; when true, read buffers are dropped instead of posted.
     */
    private volatile boolean _DiscardWaveIn;

    /**
     * Stays 0 unless set from inside the package, and in that case beginDetection selects app type
     * 11.
     */
    int pitchDetectMode;

    /**
     * Must be assigned by the user of this class; results and notices are posted to it, so a null
     * handler here makes every result message go nowhere.
     */
    public Handler mHelperHandler;
    private Handler mTxCoreMsgHandler;
    private HandlerThread mTxCoreThread;

    public void initHandlerThread() {
        // quitSafely lets messages already due on the old thread finish; the handler is replaced
        // right after, so later messages go to the new thread.
        if (mTxCoreThread != null) mTxCoreThread.quitSafely();
        mTxCoreThread = new HandlerThread("txcore pipe realtime thread.");
        mTxCoreThread.start();

        mTxCoreMsgHandler = new Handler(mTxCoreThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TxConstants.Msg_GetBuffer:
                        // The array is a private copy made by record, so it can be read here while
                        // the recorder refills its own buffer.
                        short[] audioBuffer = (short[]) msg.obj;
                        processAudioSignal(audioBuffer);
                        break;
                    case TxConstants.MSG_ResumeDetection: {
                        _DiscardWaveIn = false;
                        Log.i("txcore pipe realtime线程", "接收到重新检测请求信息。");
                        break;
                    }
                    case TxConstants.MSG_PauseDetection: {
                        _DiscardWaveIn = true;
                        Log.i("txcore pipe realtime线程", "接收到暂停检测请求信息。");
                        break;
                    }
                    case TxConstants.MSG_SwitchDetection: {
                        _DiscardWaveIn = !_DiscardWaveIn;
                        break;
                    }
                    case TxConstants.MSG_ChangeAutoDetectMode: {
                        Log.i("txcore pipe realtime线程", "改变自动识别模式="+msg.arg1);

                        _changeAutoDetectMode(msg.arg1);
                        break;
                    }
                    case TxConstants.MSG_ChangeString: {
                        _changeInsPlayingString(msg.arg1, msg.arg2);
                        break;
                    }
                    case TxConstants.MSG_ChangeSensitivity:
                    {
                        _changeSensitivity(msg.arg1);
                        break;
                    }
                    case TxConstants.MSG_ChangeTemperament:  {
                        _changeTemperament(msg.arg1);
                        break;
                    }
                    case TxConstants.MSG_ChangeMusicMode:
                    {
                        _changeKeySignatureMode(msg.arg1);
                        break;
                    }

                    case TxConstants.MSG_ChangeHarmonic:
                        _changeHarmonic(msg.arg1);
                        break;
                    case TxConstants.MSG_ChangePresetDeviation:
                        // The object is a boxed Float from changePresetDeviation; any other type
                        // would fail this cast.
                        _changePresetDeviation((float) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * The instrument type is passed to the engine before the file path and saved state are
     * restored. The handler thread must exist before any change* or audio message is sent.
     */
    public void initTxCore(String filePath, short insType) {
        txCore.TxInit(insType);
        txCore.SetFilePath(filePath);
        txCore.restoreUserStatus();
        // Sets the pitch detector's minimum amplitude to 1/20 = 0.05.
        txCore.setPitchDetectorMinAmp(1f/20);

        _DiscardWaveIn = false;
        // Creating the handler thread last means no queued message can reach the engine before
        // TxInit and the restored state are in place.
        initHandlerThread();
    }

    public void startRecording(final int mode) {
        // A second call while a recorder thread exists does nothing, so the mode of the running
        // recording is kept.
        if (mThread != null) return;
        audioAmpCounter = 0;
        mShouldContinue = true;
        mThread = new Thread(new Runnable() {
            @Override public void run() {
                record(mode);
            }
        });
        mThread.start();
    }

    public void stopRecording() {
        if (mThread == null) return;

        // The thread is not joined. It finishes its current read and then releases the recorder,
        // so a quick restart can briefly overlap with the old recorder; a restart's new thread
        // also ends the old one's loop.
        mShouldContinue = false;
        mThread = null;
    }

    /**
     * True from startRecording until stopRecording clears both fields.
     */
    public boolean isRecording() { return mThread != null || mShouldContinue; }

    private void record(int mode) {
        Log.v(LOG_TAG, "Start");

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // If the minimum size can't be computed, 44100 * 2 = 88200 bytes is used, which at 2 bytes
        // per sample is one second of audio.
        if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            bufferSize = SAMPLE_RATE * 2;
        }

        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);



        txCore.TxSetAudioSignalFormat(SAMPLE_RATE, SAMPLE_BITS, AudioAmpFreq, Signal_Scope);

        txCore.TxSetDetection(mode);

        // The engine format and detection mode are already set at this point; on failure the
        // recorder is released and stopRecording clears mThread, so a later startRecording can try
        // again.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(LOG_TAG, "Audio Record can't initialize!");
            recorder.release();
            stopRecording();
            return;
        }

        recorder.startRecording();

        Log.v(LOG_TAG, "Start recording");
        // The buffer size is in bytes and each 16-bit sample takes two, so e.g. 3528 bytes gives
        // 1764 shorts per read.
        int bufferReadSize = bufferSize / 2;
        short audioBuffer[] = new short[bufferReadSize];
        long shortsRead = 0;
        int numberOfShort;
        while (mShouldContinue && mThread == Thread.currentThread()) {
            numberOfShort = recorder.read(audioBuffer, 0, audioBuffer.length);
            // A negative count is the recorder's error: it stays, so recording ends.
            if (numberOfShort < 0) break;
            shortsRead += numberOfShort;


            if (!_DiscardWaveIn)
            {
                // Each pass posts a copy of the samples read, since the next read refills the array.
                android.os.Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.Msg_GetBuffer, 0, 0, Arrays.copyOf(audioBuffer, numberOfShort));
                msg.sendToTarget();
            }
        }

        recorder.stop();
        recorder.release();


        Log.v(LOG_TAG, String.format("Recording stopped. Samples read: %d", shortsRead));
    }

    public int audioAmpCounter;

    private void processAudioSignal(final short buffer[]) {
        // Collects amplitude pairs from the whole buffer, so the listener receives one array per
        // buffer rather than one per sample.
        Vector<Short> audioAmpVector = new Vector<>(64, 32);
        TxCore.JTxIntFloatStruct tmpResult;
        int retFinished;
        for (short shortVal : buffer) {
            // The sample is doubled in int arithmetic, so -32768 becomes -65536 without wrapping.
            tmpResult = txCore.TxDetectAudioSignal(shortVal*2);
            retFinished = tmpResult.txInt &
                    (TxConstants.DETECTRESULT_FINISHDETECTION);

            // finishDetection runs here on the handler thread, and the loop then goes on with the
            // remaining samples of the same buffer.
            if (retFinished != 0) {
                boolean autoContinue = false;
                // Only plain pitch-detect mode resumes straight away after a finish; other modes
                // stay discarding until a resume or switch message arrives.
                if (txCore.TxGetAppMode() == TxConstants.AM_PitchDetect) {
                    autoContinue = true;
                }
                finishDetection(autoContinue);
                continue;
            }
            if (tmpResult.txInt != 0) {
                if ((tmpResult.txInt & TxConstants.DETECTRESULT_AUDIO_AMP) != 0) {
                    int[] arry = txCore.TxGetAudioAMP();
                    if (arry.length == 2) {
                        audioAmpVector.add((short) arry[0]);
                        audioAmpVector.add((short) arry[1]);
                    }
                    // The bit is known to be set, so subtracting it clears it; e.g. 0x0101 becomes
                    // 0x0001, which is then forwarded.
                    tmpResult.txInt -= TxConstants.DETECTRESULT_AUDIO_AMP;
                }
                if (tmpResult.txInt != 0)
                    Message.obtain(mHelperHandler, tmpResult.txInt, 0, 0, tmpResult.txFloat).sendToTarget();
            }
        }

        if (audioAmpVector.size() > 0) {
            int size = audioAmpVector.size();
            short[] audioAmp = new short[size];
            for (int i = 0; i < size; i++)
                audioAmp[i] = audioAmpVector.get(i);

            // mListener must be set by this point whenever the buffer produced any amplitude pair.
            mListener.onAudioDataReceived(audioAmp);
            // Counts shorts delivered, two per pair, since the last startRecording.
            audioAmpCounter += audioAmp.length;
        }
    }

    /**
     * Starting applies app type, calibration, fixed-do, key signature and playing string directly
     * on the caller's thread, then starts recording; stopping ends the recorder thread and stores
     * user status. Always returns true.
     */
    public boolean beginDetection(boolean bStart, int appMode) {
        if (bStart) {
            _DiscardWaveIn = false;

            if (pitchDetectMode == 0) {
                TxCorePipe.txCore.TxChangeAppType(11);
            } else {
                TxCorePipe.txCore.TxChangeAppType(1);
            }

            // An app mode of 0 means keep the engine's current mode; calibration also forces
            // auto-detect mode 2.
            if (appMode == 0) appMode = TxCorePipe.txCore.TxGetAppMode();
            else if (appMode == TxConstants.AM_Calibration) {
                TxCorePipe.txCore.TxChangeAutoDetectMode(2);
            }

            if (appMode == TxConstants.AM_Calibration) {
                txCore.TxSetCalibration(0.0f);
            } else {
                txCore.TxSetCalibration(CalibrationHelper.getDefaultCalibrationVal());
            }
            txCore.TxEnableFixedDo(SettingsHelper.isFixedDo());
            txCore.TxSetInsKeySignature((short)SettingsHelper.getKeySignature());
            // Setting the playing string to itself re-applies the key signature and fixed-do
            // settings set just above to the current string, the same step used after temperament
            // and key-signature changes.
            txCore.TxSetInsPlayingString(txCore.TxGetInsPlayingString());
            // If a recorder thread is already running this call does nothing, but the settings
            // above have still been applied.
            startRecording(appMode);
        } else {
            stopRecording();
            txCore.storeUserStatus();
        }
        return true;
    }

    public void finishDetection(boolean bContinue) {
        // In music-pitch mode the engine's finish step is skipped and only the flag is forwarded,
        // with discarding left unchanged.
        if (txCore.TxGetAppMode() == TxConstants.AM_DetectMusicPitch) {
            android.os.Message msg = Message.obtain(mHelperHandler, TxConstants.DETECTRESULT_FINISHDETECTION);
            msg.sendToTarget();
            return;
        }

        // Discarding is turned on before TxFinishDetect so the recorder stops posting new buffers;
        // buffers already queued are still processed.
        _DiscardWaveIn = true;
        final TxCore.JTxIntIntFloatStruct result = txCore.TxFinishDetect();
        // msg.what is the engine's first int, arg1 its second, and obj its float.
        final android.os.Message msg = Message.obtain(mHelperHandler, result.txInt1, result.txInt2, 0, result.txFloat);
        msg.sendToTarget();
        Log.i("finishDetection:", "完成一次检测，通知页面帮助处理。autoresume = "+bContinue);
        if (bContinue)
            _DiscardWaveIn = false;
    }

    public void resumeAudioWave() {
        // Posted to the handler thread so the change takes effect in order with buffers already
        // queued.
        android.os.Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_ResumeDetection, 0);
        msg.sendToTarget();
    }
    public void pauseAudioWave(){
        android.os.Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_PauseDetection, 0);
        msg.sendToTarget();
    }
    public void switchAudioWave(){
        android.os.Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_SwitchDetection, 0);
        msg.sendToTarget();
    }
    public void changeInsPlayingString(short iString, short iOffset) {
        android.os.Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_ChangeString, iString, iOffset);
        msg.sendToTarget();
    }

    private void _changeInsPlayingString(int iString, int iOffset) {
        // String 0 means the current playing string, so the offset becomes relative; e.g. current
        // 5 with offset -1 selects 4.
        if (iString == 0) iString = txCore.TxGetInsPlayingString();
        int nNewString = (iString + iOffset);

        // Detection is reset only when the engine accepts the new string, but the notice is sent
        // in either case and carries the engine's playing string after the attempt.
        if ((txCore.TxSetInsPlayingString((short) nNewString))) {
            txCore.TxSetDetection(0);
        }

        Message msg = Message.obtain(mHelperHandler, TxConstants.NoticeChangedPlayingKey, txCore.TxGetInsPlayingString(), 0);
        msg.sendToTarget();
    }


    public void changeAutoDetectMode(int detectMode){
        Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_ChangeAutoDetectMode,detectMode,0);
        msg.sendToTarget();
    }
    private void _changeAutoDetectMode(int detectMode) {
        txCore.TxChangeAutoDetectMode(detectMode);
        // In mode 2, when neither purchase nor free duration applies and the current key is not a
        // demo key, the playing string moves to the next demo key.
        if(detectMode == 2 && !SettingsHelper.isPurchase() && !SettingsHelper.isFreeDuration() && !DetectPitchHelper.isDemoKey())
        {
            txCore.TxSetInsPlayingString(DetectPitchHelper.getNextDemoKey(true));
            txCore.TxSetDetection(0);

        }
        // The notice carries the mode read back from the engine, which callers should use instead
        // of the value they requested.
        Message msg = Message.obtain(mHelperHandler, TxConstants.NoticeChangedPitchRecognitionMode, txCore.TxGetAutoDetectMode(),0);
        msg.sendToTarget();
    }
    public void changeHarmonic(int iPartial){
        Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_ChangeHarmonic, iPartial, 0);
        msg.sendToTarget();
    }
    private void _changeHarmonic(int iPartial) {

        // String 0 is passed, as in ResultActivityHelper.modifyPreset, and the notice is sent only
        // when the engine reports the change.
        int iSelectedString = 0;
        if (txCore.TxChangeDetectHar((short) iSelectedString, (short) iPartial)) {
            Message msg = Message.obtain(mHelperHandler, TxConstants.NoticeChangedPlayingKey, txCore.TxGetInsPlayingString(), 0);
            msg.sendToTarget();
        }
    }

    public void changePresetDeviation(float cent) {
        Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_ChangePresetDeviation, cent);
        msg.sendToTarget();
    }

    private void _changePresetDeviation(float cent) {
        // The value is passed unchanged to the same engine call that
        // ResultActivityHelper.modifyPreset uses for a reference frequency.
        txCore.TxChangeCurrentHarRefFreq(cent);
        Message msg = Message.obtain(mHelperHandler,TxConstants.NoticeChangedPlayingKey,txCore.TxGetInsPlayingString(),0);
        msg.sendToTarget();
    }

    public void changeSensitivity(int sensitivity) {
        Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_ChangeSensitivity, sensitivity, 0);
        msg.sendToTarget();
    }

    /**
     * Sends no notice; when called directly it runs on the caller's thread instead of the handler
     * thread.
     */
    public void _changeSensitivity(int sensitivity) {
        txCore.TxSetSensitivity(sensitivity);
    }

    public void changeTemperament(int temperType) {
        Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_ChangeTemperament, temperType, 0);
        msg.sendToTarget();
    }

    public void _changeTemperament(int temperType) {
        SettingsHelper.changeTemperament(temperType);
        // Re-setting the playing string after the settings change re-applies the new temperament
        // to it; detection is then reset and a notice is sent.
        txCore.TxSetInsPlayingString(txCore.TxGetInsPlayingString());
        txCore.TxSetDetection(0);
        Message msg = Message.obtain(mHelperHandler,TxConstants.NoticeTemperChanged,txCore.TxGetInsPlayingString(),0);
        msg.sendToTarget();
    }

    public void changeKeySignatureMode(int modeType) {
        Message msg = Message.obtain(mTxCoreMsgHandler, TxConstants.MSG_ChangeMusicMode, modeType, 0);
        msg.sendToTarget();
    }

    public void _changeKeySignatureMode(int modeType) {
        SettingsHelper.setKeySignatureMode(modeType);
        // Same sequence as _changeTemperament: update settings, re-set the playing string, reset
        // detection, send a notice.
        txCore.TxSetInsPlayingString(txCore.TxGetInsPlayingString());
        txCore.TxSetDetection(0);
        Message msg = Message.obtain(mHelperHandler,TxConstants.NoticeMusicModeChanged,txCore.TxGetInsPlayingString(),0);
        msg.sendToTarget();
    }

    public String getPlayingNoteName(int useDo){
        // Unlike getNoteName in ResultActivityHelper, this passes the caller's value as the second
        // argument and false as the third.
        return txCore.TxGetNoteSymbal((txCore.TxGetInsPlayingNote()),(short)useDo,false);
    }

    /**
     * This and the pitch-detector accessors below call the engine directly on the caller's thread,
     * without going through the handler thread.
     */
    public int[] getPitchDetectorNoteRange() {
        return txCore.getPitchDetectorNoteRange();
    }

    public boolean changePitchDetectorNoteRange(short minNote , short maxNote) {
        return txCore.changePitchDetectorNoteRange(minNote , maxNote);
    }

    public float getPitchDetectorMinAmp() {
        return txCore.getPitchDetectorMinAmp();
    }

    public void setPitchDetectorMinAmp(float minAmp) {
        txCore.setPitchDetectorMinAmp(minAmp);
    }

    public float getPitchDetectorLastResult() {
        return txCore.getPitchDetectorLastResult();
    }
}
