/*
 * Declares the Java side of a native library: a static block loads it when the class is first
 * used, and each native method runs in that library. The nested classes are plain field holders
 * that carry instrument, owner, stretch, temperament, detection and history data as arguments to
 * those methods and as their results. Most constructors set strings to empty text, set type and
 * time fields to -1 or 0, and size arrays from a length argument or a fixed constant. JInsStretch
 * adds a copy constructor and bounds-checked 1-based setters, and JTxInsOwnerInfo adds a reset
 * method.
 */
package com.lanririx.txcorelib;

import java.util.Arrays;

public class TxCore {

    /**
     * Result holder with two ints and a float, returned by TxFinishDetect and, as an array, by
     * getAllKeyPitchDevaition. It has no constructor, so a new instance starts at 0, 0 and 0.0f.
     */
    public static class JTxIntIntFloatStruct {
        public int txInt1;
        public int txInt2;
        public float txFloat;
    }

    /**
     * getPianoList returns an array of these items, and selectPianoListItem takes one back. The
     * constructor sets the three long date fields to 0, the strings to empty text, insIndex to 0
     * and untunedPiano to true.
     */
    public static final class JTXPianoListItem {
        public String brand;
        public String model;
        public String pid;
        public String contact;
        public String telephone;
        public long lastTuningDate;
        public long nextTuningDate;
        public long produceDate;
        public String pianoLocation;
        public int insIndex;
        public boolean untunedPiano;

        public JTXPianoListItem()
        {
            brand = "";
            model = "";
            pid = "";
            contact = "";
            telephone = "";
            lastTuningDate = 0;
            nextTuningDate = 0;
            produceDate = 0;
            pianoLocation = "";
            insIndex = 0;
            untunedPiano = true;
        }
    }
    /**
     * Holds five strings. The constructor sets each one to empty text rather than null, so string
     * methods can be called on a fresh item.
     */
    public static class JPianoCurveListItem {
        public String curveName;
        public String curveComment;
        public String pianoBrandModel;
        public String pianoPid;
        public String contact;

        public JPianoCurveListItem()
        {
            curveName = "";
            curveComment = "";
            pianoBrandModel = "";
            pianoPid = "";
            contact = "";
        }
    }

    /**
     * Stretch record made of descriptive strings, a time, and two arrays, stretchHars and
     * stretchVals, where slot i of one pairs with slot i of the other. Both constructors give the
     * two arrays the same length (the copy keeps the source's lengths). The setters check bounds
     * only against stretchHars and rely on that equal length.
     */
    public static class JInsStretch {
        public String stretchName;
        public String stretchComment;
        public long stretchTime;
        public String _szInsBrand;
        public String _szInsModel;
        public String _szPID;
        public short _InstrumentType;
        public short[] stretchHars;
        public float[] stretchVals;
        public int estimatedResult;


        /**
         * Creates a stretch with stretchLen zero-filled slots; a negative length throws
         * NegativeArraySizeException. _InstrumentType is not assigned here, so it stays 0, while
         * JTxInsInfo and JTxInsOwnerInfo start that field at -1.
         */
        public JInsStretch(int stretchLen)
        {
            stretchName = "";
            stretchComment = "";
            stretchTime = 0;
            _szInsBrand = "";
            _szInsModel = "";
            _szPID = "";
            stretchHars = new short[stretchLen];
            stretchVals = new float[stretchLen];
            estimatedResult = 0;

        }

        /**
         * Copy constructor. Both arrays are duplicated with Arrays.copyOf, so calling SetStretch
         * on the copy leaves jIn unchanged. The strings are shared, and Java strings are
         * immutable. A null jIn, or a null array inside it, throws NullPointerException.
         */
        public JInsStretch(JInsStretch jIn)
        {
            stretchName = jIn.stretchName;
            stretchHars = Arrays.copyOf(jIn.stretchHars, jIn.stretchHars.length);
            stretchVals = Arrays.copyOf(jIn.stretchVals, jIn.stretchVals.length);
            stretchComment = jIn.stretchComment;
            stretchTime = jIn.stretchTime;
            estimatedResult = jIn.estimatedResult;
            _InstrumentType = jIn._InstrumentType;
            _szInsBrand = jIn._szInsBrand;
            _szInsModel = jIn._szInsModel;
            _szPID = jIn._szPID;
        }

        // index is 1-based; out-of-range indexes are ignored
        public void SetStretch(int index, short hr, float val) {
            // Worked case with 5 slots: index 5 passes the check and is written to slot 4, while
            // index 0 or 6 returns without writing anything.
            if (stretchHars.length == 0 || index > stretchHars.length || index < 1)
                return;
            // Converts the index to a 0-based slot. Both arrays are written at the same slot, so
            // the pair stays aligned.
            index--;
            stretchHars[index] = hr;
            stretchVals[index] = val;
        }
        /**
         * Follows the same 1-based bounds rule as SetStretch but changes only stretchHars; the
         * paired value in stretchVals is left as it was.
         */
        public void ChangeStretchHar(int index, short hr) {
            if (stretchHars.length == 0 || index > stretchHars.length || index < 1)
                return;

            stretchHars[index - 1] = hr;
        }
        /**
         * Bounds are checked against stretchHars, not stretchVals. This works because both arrays
         * share one length, so an index from 1 to that length writes stretchVals[index - 1].
         */
        public void ChangeStretchVal(int index, float val) {
            if (stretchHars.length == 0 || index > stretchHars.length || index < 1)
                return;

            stretchVals[index - 1] = val;
        }
    }

    /**
     * Instrument description that the instrument calls take and return, for example getInstrument,
     * addInstrument and TxSetInsInfo. The constructor sets the type and the three time fields to
     * -1 and the strings to empty text. _StdFreq, _noteNameFormat, _iDBIndex and _useStretch keep
     * Java's defaults of 0.0f, 0, 0 and false.
     */
    public static class JTxInsInfo {
        public short _InstrumentType;
        public String _szInsBrand;
        public String _szInsModel;
        public String _szPID;
        public String _szComment;
        public long _lProductDate;
        public long _DetectTime;
        public long _NextTuningTime;
        public String _PianoLocation;
        public int _insSubType;

        public float _StdFreq;
        public short _noteNameFormat;
        public int _iDBIndex;
        public boolean _useStretch;

        public JTxInsInfo() {
            _InstrumentType = -1;
            _szInsBrand = "";
            _szInsModel = "";
            _szPID = "";
            _szComment = "";
            _lProductDate = -1;
            _DetectTime = -1;
            _NextTuningTime = -1;
            _PianoLocation = "";
            _insSubType = 0;
        }
    }

    /**
     * Named temperament whose deviation array always starts with 12 entries, all 0.0f. temperID is
     * not assigned and starts at 0. TxSetInsTemper takes one of these, and TxGetInsTemper returns
     * one.
     */
    public static class JMusicTemperament {
        public String temperName;
        public String comment;
        public int temperID;
        public float[] deviation;

        public JMusicTemperament() {
            temperName = "";
            comment = "";
            deviation = new float[12];
        }
    }

    /**
     * Holder for one int and one float. TxDetectAudioSignal and TxDetectPCMFloatAudioSignal each
     * return one, and TxGetInsDetectedKeys returns an array of them.
     */
    public static class JTxIntFloatStruct {
        public int txInt;
        public float txFloat;
    }

    /**
     * Record of one detection: identity strings, a time, and the arrays detectedHars and
     * detectedDevs, both sized by harLen. siInstype starts at -1. getInsDetectRecords returns
     * these records, and deleteInsDetectRecord takes one.
     */
    public static final class JTXInsDetectedRecord {
        public int siInstype;
        public String szInsBrand;
        public String szInsModel;
        public String szPID;
        public long tDetectTime;
        public int[] detectedHars;
        public float[] detectedDevs;

        public JTXInsDetectedRecord(int harLen) {
            siInstype = -1;
            szInsBrand = "";
            szInsModel = "";
            szPID = "";
            tDetectTime = 0;
            detectedHars = new int[harLen];
            detectedDevs = new float[harLen];
        }
    }

    /**
     * Per-string holder whose four arrays each have IH_MAXHARS slots. Only iStringNum and IHState
     * are public. The arrays and IH_B are package-private, so from Java only code in
     * com.lanririx.txcorelib can read them. IH_B starts at 0.0f.
     */
    public static final class JTXStringHarmonicity {
        public short iStringNum;
        public int IHState;
        int[] IHHars;
        float[] IHDeviations;
        int[] HarQualitys;
        float[] HarSNRs;
        float IH_B;

        public JTXStringHarmonicity() {
            IHHars = new int[IH_MAXHARS];
            IHDeviations = new float[IH_MAXHARS];
            HarQualitys = new int[IH_MAXHARS];
            HarSNRs = new float[IH_MAXHARS];
        }
    }

    /**
     * brand and model share one length, brand_limit, while contact uses contact_limit. Every slot
     * starts as null, not as empty text, so calling a method on an unfilled slot throws
     * NullPointerException. getHistoryTextList returns this type.
     */
    public static final class JTxHistoryText {
        public String[] brand;
        public String[] model;
        public String[] contact;

        public JTxHistoryText(int brand_limit, int contact_limit) {
            this.brand = new String[brand_limit];
            this.model = new String[brand_limit];
            this.contact = new String[contact_limit];
        }
    }

    /**
     * Owner contact details together with the identity of the instrument they belong to.
     * addInstrument, updateInstrument, getInsOwner and the owner-list queries pass or return these
     * objects.
     */
    public static final class JTxInsOwnerInfo {
        public String Area;
        public String City;
        public String FirstName;
        public String LastName;
        public String Email;
        public String Contact;
        public short _InstrumentType;
        public String _szInsBrand;
        public String _szInsModel;
        public String _szPID;

        public JTxInsOwnerInfo() {
            Area = "";
            City = "";
            FirstName = "";
            LastName = "";
            Email = "";
            Contact = "";
            _InstrumentType = -1;
            _szInsBrand = "";
            _szInsModel = "";
            _szPID = "";
        }

        /**
         * Sets every field back to the constructor's value, so one object can be reused and
         * afterwards matches a fresh instance field for field. When a field is added, it has to be
         * added both here and in the constructor.
         */
        public void clearOwnerInfo() {
            Area = "";
            City = "";
            FirstName = "";
            LastName = "";
            Email = "";
            Contact = "";
            _InstrumentType = -1;
            _szInsBrand = "";
            _szInsModel = "";
            _szPID = "";
        }
    }


    /**
     * Named integer codes 0 through 7. They are private, so code outside this class sees any such
     * state only as a plain int.
     */
    private static final int IH_Incomplete = 0;
    private static final int IH_Complete = 1;
    private static final int IH_Inconsistent = 2;
    private static final int IH_DeficientHars = 3;
    private static final int IH_Discard = 4;
    private static final int IH_Error = 5;
    private static final int IH_Invalid = 6;
    private static final int IH_IF = 7;
    /**
     * Sets the size of all four arrays in JTXStringHarmonicity, so changing it resizes each of
     * them.
     */
    private static final int IH_MAXHARS = 10;

    static {
        // Runs once, when the class is initialized, so the library is loaded before any native
        // method can be called. System.loadLibrary turns the name into the platform's file name,
        // for example libtxcore-lib.so on Android. If the library cannot be loaded,
        // UnsatisfiedLinkError is thrown and later uses of the class fail with
        // NoClassDefFoundError.
        System.loadLibrary("txcore-lib");
    }

    //TxCore specfic methods
    public native void TxSetAppMode(int mode);
    /**
     * These are instance methods, so each call needs a TxCore object; WelcomeHelper reaches one
     * through TxCorePipe.txCore.
     */
    public native int TxGetAppMode();
    public native boolean TxIsOverpull();
    public native boolean TxIsUnison();
    public native void TxEnableInsStretch(boolean bEnable);
    public native boolean TxIsInsUseStretch();
    public native boolean TxChangeAutoDetectMode(int mode);
    public native int TxGetAutoDetectMode();
    public native float TxGetDetectedDeviation();
    public native int TxGetSensitivity();
    public native int TxGetIHDetectionState();
    public native boolean TxIsValidAudio();
    public native boolean TxIsValidTone();
    public native void TxSetSensitivity(int sensitivity);
    public native int TxSetOverpullPrepareKeys(int ot2Keys);
    public native void TxResetOverpull();
    public native boolean TxIsDetectAltString();
    public native void TxSetCalibration(float freq);
    public native float TxGetCalibration();
    public native void TxSetCalibrationApp(boolean auto, float freq);
    public native void TxSetCalibrationRefFreq(float freq);
    /**
     * short noteList[] is the C-style spelling of short[] and means exactly the same in Java.
     */
    public native int TxSetOverpullPrepareKeylist(short noteList[]);
    public native boolean TxIsPitchContMode();
    public native void SetFilePath(String path);
    public native int TxAddIHString(short StringNum);
    public native boolean TxRemoveIHString(short StringNum);
    public native void TxEnableUnison(boolean enable);
    public native void TxResetStringIH(short StringNum);
    public native int TxSetIHStringComplete();
    public native int TxGetIHStringState(short StringNum);
    public native short TxGetIHNextString(boolean IsNext, boolean IsTreble);
    public native boolean TxSetInsPlayingString(short string);
    public native boolean TxSetInsPlayingNote(short note);
    public native boolean TxChangeDetectHar(short iStringIndex, short iHarmonic);
    public native short TxGetDetectHarIndex();
    public native float TxGetHarmonicF0();
    public native float TxGetHarDetRelDevi();
    /**
     * Returns its result packed into one JTxIntIntFloatStruct, which holds two ints and a float.
     */
    public native JTxIntIntFloatStruct TxFinishDetect();
    public native boolean TxChangeCurrentHarRefFreq(float fRefFreq);
    public native void TxResetDetectRecord(short note);
    public native void TxInit(short insType);
    public native void TxResetDetection();
    public native short TxVerifyIHDetectStrings(short []iStringTable);
    public native int TxGetIHMinStringNum();
    public native boolean TxIsIHDetectionComplete();

    public native boolean TxSetDetection(int iip);
    public native void TxChangeAppType(int iApp);
    public native float TxGetOverpullProportionFactor();
    public native void TxSetOverpullProportionFactor(float fFactor);
    public native float TxGetMaxOverpull();
    public native void TxSetMaxOverpull(float fMax);
    public native void TxResetAudioMaxAmp();
    public native int TxGetAudioMaxAmp();
    public native float TxGetStringEstimateIHError();
    public native int TxGetValidDetectCounts();
    public native int TxSetInsDiagnosisStingComplete();
    public native short TxGetInsMaxNote();
    public native short TxGetInsMinNote();

    /**
     * Returns a float array; its length is set by the native side, not by a Java constant.
     */
    public native float [] TxGetIHHarmonicRedundancy(int proportion);
    public native void TxSetIHHarmonicRedundancy(float proportion, float value);

    public native boolean TxIsQuickDetectFinish();

    public native int TxGetPianoType();
    public native void TxSetPianoType(int i32PianoType);

    public native float [] TxGetHarsSpectrum(short InputMaxPitch);

    public native float TxGetHarFreqDeviation();
    public native float [] TxGetHarEnvelopeRelAmp();
    public native float [] TxGetHarEnvelopeAmp();
    public native float []TxGetHarFreqContEst();
    public native boolean TxIsHarFreqContEstFinish();
    public native boolean TxIsEnbleHarFreqAdj();


    public native float getKeyRelativePitch(short index);

    public native void TxSetInsStdNote(short index);


    /**
     * The instrument-store calls exchange JTxInsInfo and JTxInsOwnerInfo objects.
     * getInstrumentCount and addInstrument return int arrays rather than a single int.
     */
    public native int deleteInstrument(JTxInsInfo jInsInfo);
    public native JTxInsInfo getInstrument(JTxInsInfo jInsInfo);
    public native JTxInsInfo getInstrumentByIndex(short insType, int insIndex);
    public native int getInstrumentIndex(JTxInsInfo jInsInfo);
    public native int[] getInstrumentCount(short insType);
    public native int[] addInstrument(JTxInsInfo jInsInfo, JTxInsOwnerInfo ownerInfo);
    public native int updateInstrument(JTxInsInfo jInsInfo, JTxInsOwnerInfo ownerInfo, boolean updateOwnerInfo);
    public native int getOwnerInsNum(JTxInsOwnerInfo ownerInfo, int insType);
    public native JTxInsOwnerInfo[] getInsOwnerList(String Area, String City, String FirstName, String LastName);
    public native JTxInsOwnerInfo getInsOwner(JTxInsInfo jInsInfo);
    public native void setMaxInsNum(int maxInsRecNum);
    public native String[] getFileNames();
    public native void storeUserStatus();

    /**
     * Returns one JTxIntIntFloatStruct per element; withStretch is passed to the native side
     * unchanged.
     */
    public native JTxIntIntFloatStruct [] getAllKeyPitchDevaition(boolean withStretch);

    public native float [] getAllKeyTemperamentDeviation();

    public native void adjustTuningCurve(short note, float deviation, short leftSemitones, int rightSemitones);


    public native float getInsPitchOffset();

    public native float TxGetInsNoteRefFreq(short note, short harmonic);


    /**
     * The stretch calls exchange JInsStretch objects. To change one without affecting other
     * references to it, copy it first with the JInsStretch copy constructor, which duplicates both
     * arrays.
     */
    public native JInsStretch creatNewStretch(JTxInsInfo jInsInfo);
    public native JInsStretch[] getInsStretchs(String Area, String City, String FirstName, String LastName, boolean isCurrentIns);
    public native boolean isSameInsStretch(JTxInsInfo jInsInfo, JInsStretch jInsStretch);
    public native JInsStretch getInsStretch(JInsStretch jInsStretch);
    public native int updateInsStretch(JInsStretch jInsStretch);
    public native int updateStretch(JInsStretch oldInsStretch, JInsStretch newInsStretch);
    /**
     * Takes the old and new JTxInsInfo, the owner info and an isCurrentIns flag, the same four
     * arguments as updateOrgInstrument below.
     */
    public native int updateAInstrument(JTxInsInfo oldInsInfo, JTxInsInfo newInsInfo, JTxInsOwnerInfo ownerInfo, boolean isCurrentIns);
    public native int[] getInsStretchCount(JTxInsInfo jInsInfo);
    public native boolean isInsOwnerModified(JTxInsOwnerInfo ownerInfo1, JTxInsOwnerInfo ownerInfo2);
    public native boolean isSameStretch(JInsStretch jInsStretch1, JInsStretch jInsStretch2);
    public native void setMaxInsStretchNum(int num);
    public native boolean addInsCurDetectRecord();
    public native int[] addStretch(JInsStretch jInsStretch);
    public native boolean deleteStretch(JInsStretch jInsStretch);
    public native boolean isInsOwnerHasSameIns(JTxInsOwnerInfo ownerInfo, JTxInsInfo jInsInfo);
    public native boolean restoreUserStatus();
    /**
     * Returns a JTxHistoryText, whose array slots may hold null.
     */
    public native JTxHistoryText getHistoryTextList();


    public native int estimatePianoTuningCurve();
    public native int[] getPianoTuningCurveKeys();
    public native boolean selectInsByType(short InstrumentType);


    /**
     * getInsDetectRecords returns JTXInsDetectedRecord entries. getInsDetectedKeyList and
     * getInsDetectedValList return their data as two separate arrays.
     */
    public native JTXInsDetectedRecord[] getInsDetectRecords(JTxInsInfo jInsInfo);
    public native boolean deleteInsDetectRecord(JTXInsDetectedRecord detectedRecord);
    public native int[] getInsDetectedKeyList();
    public native float[] getInsDetectedValList();
    /**
     * WelcomeHelper.enableShowDetectResult returns this value unchanged.
     */
    public native boolean hasInsDetectedKeys();
    public native float[] TxGetInsDetectedDeviation(short inote);
    public native JTxIntFloatStruct[] TxGetInsDetectedKeys();
    public native float TxGetInsAverageDetectDevi();
    public native float TxGetInsDiagnosisStdDevi();
    public native short TxGetInsDiagnosisNextString();
    public native void TxEnableFixedDo(boolean enable);
    public native void setMaxInsRecordNum(int insRecordNum);

    public native int getNextDetectedKey(boolean newThanCurrent, int fromKey);
    public native int getDetectingHarmonic(short fromKey, boolean newThanCurrentHarmonic);

    public native short TxGetPartialQuality();
    public native float TxGetInsTemperF0();
    public native String TxGetInsTemperName();
    public native short TxGetInsStringNum(short inote);
    public native float TxGetDeviCent(float fReff1, float fReff2);
    public native short TxGetInsStringCount();

    public native int[] TxGetAudioAMP();
    public native int TxGetAudioAMP_db();
    public native int TxGetMinSR();

    public native void TxSetInsNoteformat(short NoteFormat);
    public native short TxGetInsNoteOfString(short InputString);
    public native void TxChangeInsStdFreq(float InputFreq, boolean bIsDemoIns);
    public native short TxGetInsStdNote();
    public native short TxGetInsNoteformat();
    public native short TxGetInsPlayingString();
    public native short TxGetInsPlayingNote();
    public native float TxGetInsStdFreq();

    /**
     * Takes a JInsStretch and returns a JInsStretch, so callers receive the result as an object
     * rather than having their argument change in place through Java code.
     */
    public native JInsStretch TxAdjustStretch(JInsStretch InputStretch, float InputFreq, short InputHar, short NormalHarNum, short MaxHarID);
    public native JInsStretch TxEstimateInsStretch();
    public native boolean TxIsFirstDet();
    public native String TxGetInsName();
    public native boolean TxIsInsDemoString(short inote);
    public native boolean TxSetInsStringNote(short istring, short inote);
    public native String TxGetInsStretchName();
    public native String TxGetInsKeySignatrueName(short note);
    public native String TxGetNoteSymbal(short note, short separable, boolean FlatNote);
    public native short TxGetInsBassNum();
    public native void TxSetInsBassNum(short InputInsBassNum);
    public native short TxGetInsKeySignatrue();
    public native void TxSetInsKeySignature(short insKeySig);
    public native void TxSetInsName(String InputInsName);
    public native boolean TxIsPitchDetectComplete();
    public native boolean changePitchDetectorNoteRange(short startNote, short endNote);
    public native int[] getPitchDetectorNoteRange();
    public native void setPitchDetectorMinAmp(float minAmp);
    public native float getPitchDetectorMinAmp();

    public native void TxResetInsDiagnosis();
    public native JInsStretch TxGetInsStretch(boolean useStretch);
    public native void TxResetInsCurStretch();
    public native boolean TxIsStretchValid(JInsStretch InputStretch);
    public native short TxResetIHAllStrings();
    public native boolean TxSetInsStretch(JInsStretch InputStretch);
    public native boolean TxIsTrebleString(short istring);

    /**
     * getPianoList filters by year, date and four strings and returns JTXPianoListItem rows.
     */
    public native JTXPianoListItem[] getPianoList(int productYear, long detectDate, String brand, String model, String pid, String contact);
    public native boolean selectPianoListItem(JTXPianoListItem pianoListItem);
    public native int TxEnableOverpull(boolean enable);
    public native boolean selectPiano(int pianoID);
    public native boolean TxSetInsInfo(JTxInsInfo insInfo);

    public native void TxResetInsFreeStretch();

    /**
     * Takes the notes and the deviations as two separate arrays along with a curve name.
     */
    public native boolean setPianoTuningCurve(String curveName, short noteList[], float deviationList[]);
    public native int getTuningCurveDetectedKeys();

    public native boolean TxCreateNewNoteTable(short noteTable[]);
    /**
     * Two input entry points: one takes an int sample and the other a float sample, and both
     * return a JTxIntFloatStruct.
     */
    public native JTxIntFloatStruct TxDetectAudioSignal(int sample);
    public native JTxIntFloatStruct TxDetectPCMFloatAudioSignal(float sample);
    public native short[] TxGetDemoStrings();
    public native short[] TxGetInsDiagnosisTable();
    public native JTxInsInfo TxGetInsInfo();
    public native JMusicTemperament TxGetInsTemper();
    /**
     * WelcomeHelper.enableConstantDetection compares this value with TxConstants.INS_MaleVoice and
     * TxConstants.INS_FemaleVoice.
     */
    public native int TxGetInsType();
    public native float TxGetOverpull(short note);
    public native short TxGetOverpullNextUnPreparedKey();
    public native int TxGetOverpullPKType();
    public native short[] TxGetOverpullPreparedKeys();
    public native int TxGetOverpullUnPreparedKeys();
    public native int TxGetTuningCurveDetectionStrings();
    public native boolean TxIsAltString();
    public native boolean TxIsFixedDo();
    public native boolean TxIsInvalidTone();
    public native void TxResetInsDiagnosisString(short istring);
    public native boolean TxSetAudioSignalFormat(int sampleRate, int coding, float minAmp, float maxAmp);
    public native void TxSetIHDefaultDetectStrings();
    public native short TxSetIHDetectStringTable(short []iStringTable);
    /**
     * Takes a JMusicTemperament, whose deviation array is created with 12 entries.
     */
    public native boolean TxSetInsTemper(JMusicTemperament temperament);
    public native void TxSetInsType(int insType);
    public native float getPitchDetectorLastResult();
    public native int getTxCoreMode();
    public native void setInsStretchTime(long stretchTime);
    public native void setTxCoreMode(int mode);
    public native String stringFromTxlib();
    /**
     * Takes the same four arguments as updateAInstrument and also returns an int.
     */
    public native int updateOrgInstrument(JTxInsInfo oldInsInfo, JTxInsInfo newInsInfo, JTxInsOwnerInfo ownerInfo, boolean isCurrentIns);

}
