/*
 * Shared integer codes for the audio pipeline. Msg_ and MSG_ values serve as message "what" codes
 * for TxCorePipe's handler thread. Negative Notice values and the DETECTRESULT bit flags are
 * posted as "what" codes to the helper handler. AM_ values are compared with the engine's app
 * mode, and INS_ values name instrument types.
 */
package com.lanririx.strober;

public final class TxConstants {

    /**
     * Codes 1 to 17 are dispatched by the switch in TxCorePipe.initHandlerThread; a code not
     * listed there is ignored by that handler.
     */
    public static final int Msg_GetBuffer = 1;
    public static final int MSG_Finish = 2;
    public static final int MSG_ResumeDetection = 3;
    public static final int MSG_ChangeString = 4;
    public static final int MSG_StringChanged = 5;
    public static final int MSG_ChangeAutoDetectMode = 6;
    public static final int MSG_ModeChanged = 7;
    public static final int MSG_ChangeUnison = 8;
    public static final int MSG_UnisonChanged = 9;
    public static final int MSG_NoticeMuteUnison = 10;
    public static final int MSG_ChangeHarmonic = 11;
    public static final int MSG_ChangePresetDeviation = 12;
    public static final int MSG_ChangeSensitivity = 13;
    public static final int MSG_ChangeTemperament = 14;
    public static final int MSG_ChangeMusicMode = 15;
    public static final int MSG_PauseDetection = 16;
    public static final int MSG_SwitchDetection = 17;
    /**
     * Notices are negative, so they can never equal a DETECTRESULT combination, which is
     * nonnegative; both kinds arrive at the same helper handler as msg.what.
     */
    public static final int NoticeChangedPlayingKey = -1;
    public static final int NoticeChangedPitchRecognitionMode = -2;
    public static final int NoticeMuteUnison = -3;
    public static final int NoticeTemperChanged = -4;
    public static final int NoticeMusicModeChanged = -5;

    /**
     * Bit flags that the engine ORs into its result; processAudioSignal tests them with & and can
     * forward several at once, e.g. 0x0001 | 0x0004 = 0x0005.
     */
    public static final int DETECTRESULT_NONE = 0;
    public static final int DETECTRESULT_NEWSTRING = 0x0001;
    public static final int DETECTRESULT_EXCEEDRANGE = 0x002;
    public static final int DETECTRESULT_SAMESTRING = 0x0004;
    public static final int DETECTRESULT_QUICKDET = 0x008;
    public static final int DETECTRESULT_AUDIO_I = 0x0040;
    public static final int DETECTRESULT_AUDIO_E = 0x0080;
    public static final int DETECTRESULT_SIGNAL = 0x0020;
    public static final int DETECTRESULT_AUDIO_B = 0x0010;
    public static final int DETECTRESULT_AUDIO_AMP = 0x0100;
    public static final int DETECTRESULT_LOWPRICESE = 0x0200;
    public static final int DETECTRESULT_CHANGESTRING = 0x0400;
    public static final int DETECTRESULT_DETECTINSIH = 0x1000;
    /**
     * Tested on its own before any other flag; in processAudioSignal it ends the current
     * detection, and the other flags for that sample are not forwarded.
     */
    public static final int DETECTRESULT_FINISHDETECTION = 0x4000;
    /**
     * Bit 0x8000 is the highest flag and still fits in a positive int.
     */
    public static final int DETECTRESULT_COMPLETE = 0x8000;

    /**
     * TxCorePipe checks AM_PitchDetect to auto-resume after a finish, AM_Calibration to force a
     * zero calibration, and AM_DetectMusicPitch to only forward the finish flag.
     */
    public static final int AM_PitchDetect = 1;
    public static final int AM_Calibration = 9;
    public static final int AM_DetectInsIHS = 3;
    public static final int AM_InsDiagnosis = 6;
    /**
     * An app mode of 0 in beginDetection is replaced by the engine's current app mode.
     */
    public static final int AM_Default = 0;
    public static final int AM_DetectMusicPitch = 12;



    /**
     * Shares the value 1000 with INS_GUITAR, so comparing a type against either constant gives the
     * same result.
     */
    private static final int INS_UNIVERSAL = 1000;
    public static final int INS_PIANO = 0;
    public static final int INS_ORGAN = 3;
    public static final int INS_GUITAR = 1000;
    public static final int INS_CHINESEZITHER21 = 1001;
    public static final int INS_Ukulele = 1002;
    public static final int INS_UkuleleBaritone = 1003;
    public static final int INS_DULCIMER = 50;
    public static final int INS_DULCIMER_M402 = 51;
    public final static int INS_DEMO = 1004;
    public final static int INS_CALIBRATOR = 1005;
    public final static int INS_HARP = 1006;
    public static final int INS_ORGAN_Flue = 5;
    public static final int INS_PIPA = 1011;
    public static final int INS_GreatHighlandBagpipe = 110;
    public static final int INS_HARMONICTONE = 99;
    public static final int INS_GENERALTONE = 101;
    public static final int INS_Woodwind = 1009;
    public static final int INS_Woodwind_Flute = 1010;
    public static final int INS_Pipe_Reed = 7;
    public static final int INS_Pipe_Flue = 6;
    public static final int INS_Pipe_Organ = 1012;
    public static final int INS_Bowed_String = 1007;
    public static final int INS_Violin = 1013;
    public static final int INS_Viola = 1014;
    public static final int INS_Cello = 1015;
    public static final int INS_Brass = 1008;
    public static final int INS_ACCORDION = 4;
    public static final int INS_MaleVoice = 1016;
    public static final int INS_FemaleVoice = 1017;

    /**
     * The private constructor means the class is never instantiated; it holds constants only.
     */
    private TxConstants() {
    }
}
