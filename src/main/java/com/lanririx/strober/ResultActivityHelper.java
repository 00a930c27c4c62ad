/*
 * Wraps the audio engine held in TxCorePipe.txCore for the result and stretch-curve screen. It
 * reads per-string detection data and temperament offsets, edits a string's preset reference or
 * stretch curve, and writes the instrument back through updateInstrument. A single edit-mode field
 * decides whether resetDetect also clears the per-string and stretch data. Because every call goes
 * straight to the shared static engine, these calls run on the caller's thread, while TxCorePipe's
 * change* methods queue their engine changes onto its handler thread.
 */
package com.lanririx.strober;

import android.content.Context;

import com.lanririx.txcorelib.TxCore;

public class ResultActivityHelper {
    /**
     * Values for _iStretchEditMode; ShowDetectResults makes isShowResult true and makes
     * resetDetect keep the per-string and stretch data.
     */
    public static final int EditCurveMode_ShowDetectResults = 0;
    public static final int EditCurveMode_CheckPreset = 1;

    private int _iStretchEditMode;
    /**
     * Starts in CheckPreset mode, so a resetDetect call before setStretchEditMode does the full
     * reset; detection is also reset on the shared engine.
     */
    public ResultActivityHelper() {
        _iStretchEditMode = EditCurveMode_CheckPreset;


        TxCorePipe.txCore.TxSetDetection(0);
    }

    public void setStretchEditMode(int editMode) {
        _iStretchEditMode = editMode;
    }

    public boolean isShowResult() {
        return (_iStretchEditMode == EditCurveMode_ShowDetectResults);
    }
    /**
     * Returns the same engine string count as getSoundKeyNumber.
     */
    public int getSoundNoteNum(){
        return (TxCorePipe.txCore.TxGetInsStringCount());
    }
    public TxCore.JTxIntIntFloatStruct[] getAllKeyPitchDevaition() {
        return TxCorePipe.txCore.getAllKeyPitchDevaition(true);
    }

    public float[] getAllKeyTemperamentDeviation() {
        return TxCorePipe.txCore.getAllKeyTemperamentDeviation();
    }
    public String getTemperamentName(){
        return TxCorePipe.txCore.TxGetInsTemperName();
    }
    /**
     * Strings are numbered from 1; a number outside 1..string count leaves the loop without a
     * match and returns 0.
     */
    public float getKeyTemperamentDeviation(int iString){

        float tmpTemperDev = 0.0f;
        TxCore.JMusicTemperament curTemper = TxCorePipe.txCore.TxGetInsTemper();

        int iCnt = 0;
        while (iCnt < TxCorePipe.txCore.TxGetInsStringCount()) {
            iCnt++;
            if (iString == iCnt) {
                int iNoteIndex = TxCorePipe.txCore.TxGetInsNoteOfString((short) iCnt);
                // The note index is reduced to a pitch class to index the temperament table, e.g.
                // note 57 gives 57 % 12 = 9, so deviation[9] is returned.
                int iNoteVal = iNoteIndex % 12;
                tmpTemperDev = curTemper.deviation[iNoteVal];
                break;
            }
        }
        return tmpTemperDev;
    }
    public float getKeyRelativePitch(short iString) {

        return TxCorePipe.txCore.getKeyRelativePitch(iString);
    }

    public int getDetectingHarmonic(short iString) {
        return TxCorePipe.txCore.getDetectingHarmonic(iString, true);
    }
    public float getHarmonicRefFreq(short iString){
        // The reference frequency is looked up for the string's note at the partial that
        // getDetectingHarmonic currently reports.
        return TxCorePipe.txCore.TxGetInsNoteRefFreq(TxCorePipe.txCore.TxGetInsNoteOfString(iString),(short)getDetectingHarmonic(iString));
    }
    public boolean isDetected(int iString) {
        float detectedDeviation[] = TxCorePipe.txCore.TxGetInsDetectedDeviation((short) iString);
        // Element 0 of the engine's array is read as the detected partial and element 1 as the
        // deviation; a null array or a partial that rounds to 0 (e.g. 0.4) means not detected.
        if (detectedDeviation == null) return false;
        if (Math.round(detectedDeviation[0]) == 0)
            return false;
        else
            return true;

    }

    public float getDetectedDeviation(int iString) {
        float detectedDeviation[] = TxCorePipe.txCore.TxGetInsDetectedDeviation((short) iString);
        if (detectedDeviation == null) return 0.0f;
        if (Math.round(detectedDeviation[0]) == 0)
            return 0.0f;
        else
            return detectedDeviation[1];

    }

    public int getDetectedPartial(int iString,Context context){
        // In low-precision mode the answer is always partial 1 without asking the engine;
        // otherwise 2.6 rounds to 3, and a value rounding to 0 gives 0.
        if (SettingsHelper.isLowPrecise()) return 1;
        final float detectedDeviation[] = TxCorePipe.txCore.TxGetInsDetectedDeviation((short)iString);
        if (detectedDeviation == null || Math.round(detectedDeviation[0]) == 0) {
            return 0;
        } else {
            return Math.round(detectedDeviation[0]);
        }
    }

    /**
     * Ignores strings outside 1..string count; a valid string becomes the playing string first, so
     * the harmonic or reference change that follows applies to it.
     */
    public void modifyPreset(int iString,float fRefFreq,short iPartial){
        if(iString > 0 && iString <= TxCorePipe.txCore.TxGetInsStringCount()) {
            TxCorePipe.txCore.TxSetInsPlayingString((short) (iString));
            // A nonzero partial switches the detected harmonic and leaves fRefFreq unused; only
            // partial 0 applies fRefFreq.
            if(iPartial != 0) {
                TxCorePipe.txCore.TxChangeDetectHar((short)0,iPartial);
            } else {
                TxCorePipe.txCore.TxChangeCurrentHarRefFreq(fRefFreq);
            }
        }
    }

    public int saveStretch(){
        int nResult = 0;
        // The instrument is written back only when it doesn't use a stretch or its current stretch
        // passes TxIsStretchValid; otherwise nothing is saved and 0 is returned.
        if(!TxCorePipe.txCore.TxIsInsUseStretch() || TxCorePipe.txCore.TxIsStretchValid(TxCorePipe.txCore.TxGetInsStretch(false))) {
            nResult = TxCorePipe.txCore.updateInstrument(TxCorePipe.txCore.TxGetInsInfo(), null, false);
        }
        return nResult;
    }
    public void resetDetect(){
        // Only outside ShowDetectResults mode are the per-string data, the stretch flag, the
        // default detect strings and the stretch time reset; the detect record is cleared and the
        // instrument saved in both modes.
        if (_iStretchEditMode != EditCurveMode_ShowDetectResults) {
            TxCorePipe.txCore.TxResetIHAllStrings();
            TxCorePipe.txCore.TxEnableInsStretch(false);
            TxCorePipe.txCore.TxSetIHDefaultDetectStrings();
            TxCorePipe.txCore.setInsStretchTime(0);
        }
        TxCorePipe.txCore.TxResetDetectRecord((short) 0);
        TxCorePipe.txCore.updateInstrument(TxCorePipe.txCore.TxGetInsInfo(), null, false);
    }

    public void resetPreset(){
        if (TxCorePipe.txCore.TxIsInsUseStretch())
            TxCorePipe.txCore.TxResetInsCurStretch();
        else
            TxCorePipe.txCore.TxResetInsFreeStretch();
        TxCorePipe.txCore.updateInstrument(TxCorePipe.txCore.TxGetInsInfo(), null, false);
    }

    public void restoreCurInstrument(){
        // Reselects the instrument by the engine's current type.
        TxCorePipe.txCore.selectInsByType((short) TxCorePipe.txCore.TxGetInsType());
    }

    public String getNoteName(short nNoteIndex){
        // The argument is treated as a string number and mapped to that string's note before the
        // symbol is looked up.
        return TxCorePipe.txCore.TxGetNoteSymbal(TxCorePipe.txCore.TxGetInsNoteOfString(nNoteIndex), (short) -1, true);
    }

    public void modifyStretchKey(short iString,float fDeviation,boolean bCalibration){
        short iLeftSemitone = 0;
        short iRightSemitone = 0;

        if(iString > 0 && iString <= TxCorePipe.txCore.TxGetInsStringCount()) {

            // With calibration, the first string passes 24 as iRightSemitone and the last string
            // 24 as iLeftSemitone; with one string only the first case applies; other strings and
            // non-calibration edits pass 0 for both.
            if (iString == 1 && bCalibration) {
                iRightSemitone = 24;
            } else if (iString == TxCorePipe.txCore.TxGetInsStringCount() && bCalibration) {
                iLeftSemitone = 24;
            }

            TxCorePipe.txCore.adjustTuningCurve(iString, fDeviation, iLeftSemitone, iRightSemitone);

        }

    }
    public int getNextDetectedKey(boolean newThanCurrent,int iCurString){
        return TxCorePipe.txCore.getNextDetectedKey(newThanCurrent,iCurString);
    }

    public TxCore.JTxIntFloatStruct[] getDetectedKeys(){
        return TxCorePipe.txCore.TxGetInsDetectedKeys();
    }
    public int getSoundKeyNumber(){return TxCorePipe.txCore.TxGetInsStringCount();}
}
