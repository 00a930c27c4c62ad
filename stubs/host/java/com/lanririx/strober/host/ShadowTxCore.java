package com.lanririx.strober.host;

import com.lanririx.txcorelib.TxCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A plain stand-in for the native DSP engine "txcore-lib" behind TxCore, which is not part of
 * this project. It implements only the natives the app calls, the way the app reads them, and
 * computes everything from its input and state; PitchDetector does the pitch measurement.
 * <p>
 * Keys (strings) are numbered 1..N from the instrument's lowest note; notes are MIDI numbers
 * (A4 = 69, pitch class = note % 12, C = 0). The engine state is static, as there is one engine,
 * and every call holds LOCK: the UI thread, TxCorePipe's worker and its recording thread call it.
 * Robolectric 4.18 runs @Resetter methods of its own shadows only, so a test that does not start
 * the app (TxInit) and wants a fresh engine calls reset() itself.
 */
@Implements(TxCore.class)
public class ShadowTxCore {
    private static final Object LOCK = new Object();

    // Result bits, as TxConstants names them.
    private static final int NEWSTRING = 0x1, EXCEEDRANGE = 0x2, QUICKDET = 0x8, SIGNAL = 0x20,
            INVALID = 0x40, AUDIO_AMP = 0x100, LOWPRECISE = 0x200, FINISH = 0x4000,
            COMPLETE = 0x8000;
    private static final int AM_PITCH = 1, AM_CALIBRATION = 9, AM_MUSIC_PITCH = 12;
    private static final float NO_LAST_RESULT = 150f * 1024f;
    private static final double BASE_ONSET = 0.02;  // onset level at sensitivity 0, of full scale
    private static final int MIN_FRAMES = 4;        // fewer frames in a tone give LOWPRECISE
    private static final int CALIBRATION_FRAMES = 24;
    private static final int MAX_HARMONIC = 16;

    /** Sound types and their lowest and highest notes, as SettingsHelper's SoundDispList shows. */
    private static final int[][] RANGES = {
            {101, 21, 108}, {0, 21, 108}, {3, 24, 107}, {5, 24, 107}, {1007, 28, 89},
            {1009, 25, 106}, {1008, 28, 83}, {6, 24, 96}, {7, 24, 96}, {1016, 40, 72},
            {1017, 53, 84}, {4, 31, 92}, {1006, 24, 103}, {50, 45, 89}, {1001, 38, 86},
            {1000, 40, 64}, {99, 12, 120},
    };
    private static final String[] SHARP = {"C", "#C", "D", "#D", "E", "F", "#F", "G", "#G", "A", "#A", "B"};
    private static final String[] FLAT = {"C", "bD", "D", "bE", "E", "F", "bG", "G", "bA", "A", "bB", "B"};
    private static final String[] DEGREE_SHARP = {"1", "#1", "2", "#2", "3", "4", "#4", "5", "#5", "6", "#6", "7"};
    private static final String[] DEGREE_FLAT = {"1", "b2", "2", "b3", "3", "4", "b5", "5", "b6", "6", "b7", "7"};
    private static final String[] KEY_NAMES = {"Cb", "Gb", "Db", "Ab", "Eb", "Bb", "F", "C", "G", "D", "A", "E", "B", "F#", "C#"};

    /** One instrument: what addInstrument saves and selectInsByType loads back. */
    private static final class Ins implements Serializable {
        private static final long serialVersionUID = 1L;
        int type, subType, temperID;
        String brand = "", model = "", pid = "", comment = "", location = "";
        String temperName = "Equal Temperament", temperComment = "";
        long productDate = -1, detectTime = -1, nextTime = -1, stretchTime;
        boolean useStretch;
        float[] temper = new float[12];
        float[] offsets;        // each key's preset offset in cents
        int[] hars;             // each key's detecting harmonic

        Ins(int type) {
            this.type = type;
            offsets = new float[count(type)];
            hars = new int[offsets.length];
            Arrays.fill(hars, 1);
        }

        Ins copy() {
            Ins c = new Ins(type);
            c.setInfo(info(this));
            c.temperID = temperID;
            c.temperName = temperName;
            c.temperComment = temperComment;
            c.stretchTime = stretchTime;
            c.useStretch = useStretch;
            c.temper = temper.clone();
            c.offsets = offsets.clone();
            c.hars = hars.clone();
            return c;
        }

        void setInfo(TxCore.JTxInsInfo i) {
            brand = i._szInsBrand;
            model = i._szInsModel;
            pid = i._szPID;
            comment = i._szComment;
            location = i._PianoLocation;
            productDate = i._lProductDate;
            detectTime = i._DetectTime;
            nextTime = i._NextTuningTime;
            subType = i._insSubType;
        }
    }

    // Settings and instruments (storeUserStatus writes these).
    private static String filePath;
    private static Ins work;
    private static List<Ins> saved;
    private static Map<Integer, TreeMap<Integer, float[]>> records;   // type -> key -> {har, dev}
    private static float stdFreq, calibration;
    private static int noteFormat, keySignature, sensitivity, autoMode, playing;
    private static boolean fixedDo, unison;

    // Detection.
    private static int appMode, appType, rate, bits, ampBlock, hop;
    private static double[] ring;
    private static int ringPos, filled, ampCount, hopCount, ampMax, ampMin;
    private static int[] lastAmp;
    private static double hopPeak;
    private static boolean pendingAmp;
    private static PitchDetector detector, lastDetector;   // lastDetector measured lastFrame
    private static double[] frame, lastFrame;
    private static boolean calibrating, inTone, ignoring, keyMoved, autoPicked, firstDet;
    private static float calibrationRef;
    private static double tonePeak, lastF0;
    private static int missed;
    private static List<Float> frames;
    private static short quality;
    // Music pitch mode.
    private static float minAmp, lastResult;
    private static int rangeLow, rangeHigh, musicNote, nextNote;
    private static List<Float> noteFrames;

    static {
        reset();
    }

    /** A fresh engine with a working instrument of type 101; TxInit does the same. */
    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            filePath = null;
            saved = new ArrayList<>();
            records = new HashMap<>();
            stdFreq = 440;
            calibration = 0;
            noteFormat = appType = 1;
            keySignature = sensitivity = autoMode = appMode = 0;
            fixedDo = unison = false;
            minAmp = 1f / 20;
            calibrating = false;
            setType(101);
            setFormat(44100, 16, 150);
        }
    }

    // ---------------------------------------------------------------- instrument helpers

    private static int[] range(int type) {
        for (int[] r : RANGES) if (r[0] == type) return r;
        return RANGES[0];
    }

    private static int count(int type) {
        return range(type)[2] - range(type)[1] + 1;
    }

    private static int minNote() {
        return range(work.type)[1];
    }

    private static boolean validKey(int key) {
        return key >= 1 && key <= work.offsets.length;
    }

    private static void setType(int type) {
        work = new Ins(type);
        int[] r = range(type);
        playing = (69 >= r[1] && 69 <= r[2]) ? 69 - r[1] + 1 : (r[2] - r[1]) / 2 + 1;
        rangeLow = r[1];
        rangeHigh = r[2];
        autoPicked = false;
        resetDetection();
    }

    private static TxCore.JTxInsInfo info(Ins ins) {
        TxCore.JTxInsInfo i = new TxCore.JTxInsInfo();
        i._InstrumentType = (short) ins.type;
        i._szInsBrand = ins.brand;
        i._szInsModel = ins.model;
        i._szPID = ins.pid;
        i._szComment = ins.comment;
        i._PianoLocation = ins.location;
        i._lProductDate = ins.productDate;
        i._DetectTime = ins.detectTime;
        i._NextTuningTime = ins.nextTime;
        i._insSubType = ins.subType;
        return i;
    }

    private static int savedIndex(int type) {
        for (int i = 0; i < saved.size(); i++) if (saved.get(i).type == type) return i;
        return -1;
    }

    private static TreeMap<Integer, float[]> records() {
        return records.computeIfAbsent(work.type, t -> new TreeMap<>());
    }

    /** Tonic pitch class of the key signature (-7 Cb ... 0 C ... 7 C#). */
    private static int tonic() {
        return Math.floorMod(7 * keySignature, 12);
    }

    /** The temperament's deviation (cents) for a note, its degrees counted from the tonic. */
    private static float temperDev(int note) {
        return work.temper[Math.floorMod(note - tonic(), 12)];
    }

    private static float offset(int note) {
        int key = note - minNote() + 1;
        return validKey(key) ? work.offsets[key - 1] : 0;
    }

    /** Reference frequency of a note's harmonic: standard pitch, temperament, preset offset. */
    private static double refFreq(int note, int har, boolean withOffset) {
        double cents = 100.0 * (note - 69) + temperDev(note) + (withOffset ? offset(note) : 0);
        return stdFreq * Math.pow(2, cents / 1200) * har;
    }

    private static int nearestNote(double freq) {
        return (int) Math.round(69 + 12 * Math.log(freq / stdFreq) / Math.log(2));
    }

    private static float cents(double freq, double ref) {
        return (float) (1200 * Math.log(freq / ref) / Math.log(2));
    }

    private static String noteName(int note, int separable, boolean flat) {
        if (separable == 2) {
            // numbered notation: degree from the tonic, then a two-digit octave (4 has no dots)
            int rel = note - (fixedDo ? 0 : tonic());
            return (flat ? DEGREE_FLAT : DEGREE_SHARP)[Math.floorMod(rel, 12)]
                    + String.format(Locale.ROOT, "%02d", Math.floorDiv(rel, 12) - 1);
        }
        String name = (flat ? FLAT : SHARP)[Math.floorMod(note, 12)];
        int octave = Math.floorDiv(note, 12) - 1;
        if (noteFormat == 1) return name + octave;
        // Helmholtz: C2 is "C", C1 "C1", C0 "C2"; C3 is "c", C4 "c1", C5 "c2"
        String accidental = name.substring(0, name.length() - 1);
        String letter = name.substring(name.length() - 1);
        if (octave >= 3) return accidental + letter.toLowerCase(Locale.ROOT) + (octave > 3 ? octave - 3 : "");
        return accidental + letter + (octave < 2 ? 2 - octave : "");
    }

    // ---------------------------------------------------------------- detection helpers

    private static void setFormat(int sampleRate, int sampleBits, float ampFreq) {
        rate = sampleRate;
        bits = sampleBits;
        ampBlock = Math.max(1, Math.round(sampleRate / ampFreq));
        hop = Integer.highestOneBit(sampleRate / 20);
        ring = new double[16384];
        frame = lastFrame = null;
        detector = lastDetector = null;
        ringPos = filled = ampCount = hopCount = ampMax = ampMin = quality = 0;
        lastAmp = new int[]{0, 0};
        hopPeak = lastF0 = 0;
        pendingAmp = false;
    }

    private static void resetDetection() {
        inTone = ignoring = keyMoved = false;
        missed = 0;
        musicNote = nextNote = -1;
        frames = new ArrayList<>();
        noteFrames = new ArrayList<>();
    }

    private static boolean calibrationMode() {
        return appMode == AM_CALIBRATION && calibrating;
    }

    private static double onsetLevel(double base) {
        return base * Math.pow(10, -sensitivity / 100.0);
    }

    /** Search range (Hz) of the fundamental in the current mode. */
    private static double[] searchRange() {
        if (calibrationMode()) return new double[]{calibrationRef * 0.7, calibrationRef * 1.4};
        if (appMode == AM_MUSIC_PITCH)
            return new double[]{refFreq(rangeLow - 1, 1, false), refFreq(rangeHigh + 1, 1, false)};
        int[] r = range(work.type);
        return new double[]{refFreq(r[1] - 2, 1, false), refFreq(r[2] + 5, 1, false)};
    }

    /** The latest frame's fundamental in Hz as measured (before calibration), or 0. */
    private static double measureFundamental() {
        double[] r = searchRange();
        int size = PitchDetector.frameSize(rate, r[0]);
        if (detector == null || detector.size != size) {
            detector = new PitchDetector(rate, size);
            frame = new double[size];
        }
        if (filled < size) return 0;
        for (int i = 0; i < size; i++) frame[i] = ring[Math.floorMod(ringPos - size + i, ring.length)];
        double f = detector.fundamental(frame, r[0], r[1], appType == 11 ? 0.25 : 0.15);
        if (f <= 0) return 0;
        lastFrame = frame.clone();
        lastDetector = detector;
        lastF0 = detector.peak(frame, f);
        return lastF0;
    }

    /** Frequency of the playing key's detecting harmonic in the latest frame. */
    private static double measurePartial(int har) {
        if (har <= 1) return lastF0;
        double p = lastDetector.peak(lastFrame, har * lastF0);
        if (lastDetector.amplitude(lastFrame, p) < 0.01 * lastDetector.amplitude(lastFrame, lastF0)) return har * lastF0;
        return p;
    }

    /** Pitch and calibration modes: onset, frames, end of a tone. */
    private static int toneHop(double level, float[] value) {
        double onset = onsetLevel(BASE_ONSET);
        if (!inTone) {
            if (ignoring) {
                if (level < onset / 2) ignoring = false;
                return 0;
            }
            if (level < onset) return 0;
            double f = measureFundamental();
            if (f <= 0) return 0;
            int res = SIGNAL;
            keyMoved = false;
            if (!calibrationMode() && (autoMode == 0 || (autoMode == 1 && !autoPicked))) {
                int key = nearestNote(f / (1 + calibration)) - minNote() + 1;
                if (!validKey(key)) {
                    ignoring = true;
                    return INVALID | EXCEEDRANGE;
                }
                autoPicked = true;
                if (key != playing) {
                    playing = key;
                    keyMoved = true;
                    res |= NEWSTRING;
                }
            }
            inTone = true;
            tonePeak = level;
            missed = 0;
            frames = new ArrayList<>();
            return res;
        }
        if (level < Math.max(onset / 2, tonePeak / 20)) return endTone();
        tonePeak = Math.max(tonePeak, level);
        double f = measureFundamental();
        if (f <= 0) return (++missed >= 3) ? endTone() : 0;
        missed = 0;
        if (calibrationMode()) {
            value[0] = (float) (f / calibrationRef - 1);
            frames.add(value[0]);
            return frames.size() >= CALIBRATION_FRAMES ? endTone() : QUICKDET;
        }
        if (autoMode == 0 && nearestNote(f / (1 + calibration)) - minNote() + 1 != playing) return endTone();
        int har = work.hars[playing - 1];
        int note = playing - 1 + minNote();
        value[0] = cents(measurePartial(har) / (1 + calibration), refFreq(note, har, true));
        frames.add(value[0]);
        return QUICKDET;
    }

    private static int endTone() {
        inTone = false;
        return FINISH;
    }

    /** Music pitch mode: a note per frame, new (0x1) or the same (0x8), silence ends it. */
    private static int musicHop(double level, float[] value) {
        if (level < onsetLevel(minAmp)) {
            nextNote = -1;
            if (musicNote < 0) return 0;
            lastResult = median(noteFrames);
            musicNote = -1;
            return FINISH;
        }
        double f = measureFundamental();
        if (f <= 0) return 0;
        f /= 1 + calibration;
        int note = nearestNote(f);
        if (note < rangeLow || note > rangeHigh) return 0;
        value[0] = cents(f, refFreq(note, 1, false));
        int res = QUICKDET;
        if (note != musicNote) {
            // a new note counts once two frames in a row agree on it
            if (note != nextNote) {
                nextNote = note;
                return 0;
            }
            if (musicNote >= 0) lastResult = median(noteFrames);
            musicNote = note;
            noteFrames = new ArrayList<>();
            res = NEWSTRING;
        }
        nextNote = -1;
        noteFrames.add(value[0]);
        return res;
    }

    private static float median(List<Float> values) {
        if (values.isEmpty()) return 0;
        float[] v = new float[values.size()];
        for (int i = 0; i < v.length; i++) v[i] = values.get(i);
        Arrays.sort(v);
        return (v.length % 2 == 1) ? v[v.length / 2] : (v[v.length / 2 - 1] + v[v.length / 2]) / 2;
    }

    private static File statusFile() {
        return new File(filePath, "txcore-status.ser");
    }

    // ================================================================ natives: setup and modes

    @Implementation
    protected void TxInit(short insType) { synchronized (LOCK) { reset(); setType(insType); } }
    @Implementation
    protected void SetFilePath(String path) { synchronized (LOCK) { filePath = path; } }

    @Implementation
    protected boolean TxSetAudioSignalFormat(int sampleRate, int coding, float ampFreq, float scope) {
        synchronized (LOCK) {
            setFormat(sampleRate, coding, ampFreq);
            return true;
        }
    }

    @Implementation
    protected boolean TxSetDetection(int mode) {
        synchronized (LOCK) {
            if (mode != 0) {
                appMode = mode;
                lastResult = NO_LAST_RESULT;
                firstDet = true;
            }
            resetDetection();
            return true;
        }
    }

    @Implementation
    protected int TxGetAppMode() { synchronized (LOCK) { return appMode; } }
    @Implementation
    protected void TxChangeAppType(int type) { synchronized (LOCK) { appType = type; } }

    @Implementation
    protected boolean TxChangeAutoDetectMode(int mode) {
        synchronized (LOCK) {
            if (mode < 0 || mode > 2) return false;
            autoMode = mode;
            autoPicked = false;
            return true;
        }
    }

    @Implementation
    protected int TxGetAutoDetectMode() { synchronized (LOCK) { return autoMode; } }

    @Implementation
    protected void TxSetSensitivity(int value) {
        synchronized (LOCK) {
            sensitivity = Math.max(-100, Math.min(100, value));
        }
    }

    @Implementation
    protected int TxGetSensitivity() { synchronized (LOCK) { return sensitivity; } }
    @Implementation
    protected void TxSetCalibration(float value) { synchronized (LOCK) { calibration = value; } }
    @Implementation
    protected float TxGetCalibration() { synchronized (LOCK) { return calibration; } }

    @Implementation
    protected void TxSetCalibrationApp(boolean on, float refFreq) {
        synchronized (LOCK) {
            calibrating = on;
            if (on) calibrationRef = refFreq;
        }
    }

    @Implementation
    protected void TxEnableFixedDo(boolean enable) { synchronized (LOCK) { fixedDo = enable; } }
    @Implementation
    protected void TxEnableUnison(boolean enable) { synchronized (LOCK) { unison = enable; } }

    // ================================================================ natives: detection

    @Implementation
    protected TxCore.JTxIntFloatStruct TxDetectAudioSignal(int sample) {
        TxCore.JTxIntFloatStruct result = new TxCore.JTxIntFloatStruct();
        synchronized (LOCK) {
            // TxCorePipe passes each 16-bit sample doubled, so full scale is 2^bits here;
            // amplitudes are reported back in 16-bit units.
            double x = sample / (double) (1 << bits);
            ring[ringPos] = x;
            ringPos = (ringPos + 1) % ring.length;
            filled = Math.min(filled + 1, ring.length);
            int v = (int) Math.round(x * 32767);
            ampMax = Math.max(ampMax, v);
            ampMin = Math.min(ampMin, v);
            hopPeak = Math.max(hopPeak, Math.abs(x));
            if (++ampCount >= ampBlock) {
                lastAmp = new int[]{ampMax, ampMin};
                ampCount = ampMax = ampMin = 0;
                pendingAmp = true;
            }
            if (++hopCount >= hop) {
                float[] value = {0};
                double level = hopPeak;
                hopCount = 0;
                hopPeak = 0;
                if (appMode == AM_MUSIC_PITCH) result.txInt = musicHop(level, value);
                else if (appMode == AM_PITCH || appMode == AM_CALIBRATION) result.txInt = toneHop(level, value);
                result.txFloat = value[0];
            }
            // TxCorePipe skips the amplitude of a finishing sample, so it waits for the next one
            if (pendingAmp && (result.txInt & FINISH) == 0) {
                result.txInt |= AUDIO_AMP;
                pendingAmp = false;
            }
        }
        return result;
    }

    @Implementation
    protected TxCore.JTxIntIntFloatStruct TxFinishDetect() {
        synchronized (LOCK) {
            TxCore.JTxIntIntFloatStruct r = new TxCore.JTxIntIntFloatStruct();
            r.txInt2 = playing;
            inTone = false;
            if (frames.isEmpty()) {
                r.txInt1 = COMPLETE | INVALID;
                return r;
            }
            r.txInt1 = COMPLETE | SIGNAL | (keyMoved ? NEWSTRING : 0) | (frames.size() < MIN_FRAMES ? LOWPRECISE : 0);
            r.txFloat = median(frames);
            // quality: the spread (standard deviation, cents) of the frame estimates
            boolean ratios = calibrationMode();
            double mean = 0, var = 0;
            for (float f : frames) mean += ratios ? cents(1 + f, 1) : f;
            mean /= frames.size();
            for (float f : frames) {
                double c = ratios ? cents(1 + f, 1) : f;
                var += (c - mean) * (c - mean);
            }
            quality = (short) Math.round(Math.sqrt(var / frames.size()));
            if (!ratios) {
                records().put(playing, new float[]{work.hars[playing - 1], r.txFloat});
                firstDet = false;
            }
            return r;
        }
    }

    @Implementation
    protected int[] TxGetAudioAMP() { synchronized (LOCK) { return lastAmp.clone(); } }
    @Implementation
    protected short TxGetPartialQuality() { synchronized (LOCK) { return quality; } }
    @Implementation
    protected boolean TxIsFirstDet() { synchronized (LOCK) { return firstDet; } }
    @Implementation
    protected float TxGetHarmonicF0() { synchronized (LOCK) { return (float) (lastF0 / (1 + calibration)); } }

    @Implementation
    protected float[] TxGetHarFreqContEst() {
        synchronized (LOCK) {
            float[] v = new float[frames.size()];
            for (int i = 0; i < v.length; i++) v[i] = frames.get(i);
            return v;
        }
    }

    /** Per partial: its number (0 above Nyquist), its level in dB of full scale, its frequency. */
    @Implementation
    protected float[] TxGetHarsSpectrum(short count) {
        synchronized (LOCK) {
            float[] s = new float[count * 3];
            for (int i = 0; i < count && lastFrame != null && lastF0 > 0; i++) {
                double f = (i + 1) * lastF0;
                if (f >= rate / 2.0) break;
                double p = (i == 0) ? lastF0 : lastDetector.peak(lastFrame, f);
                s[i * 3] = i + 1;
                s[i * 3 + 1] = (float) (20 * Math.log10(lastDetector.amplitude(lastFrame, p) + 1e-12));
                s[i * 3 + 2] = (float) p;
            }
            return s;
        }
    }

    // Music pitch mode.

    @Implementation
    protected void setPitchDetectorMinAmp(float value) { synchronized (LOCK) { minAmp = value; } }
    @Implementation
    protected float getPitchDetectorMinAmp() { synchronized (LOCK) { return minAmp; } }
    @Implementation
    protected float getPitchDetectorLastResult() { synchronized (LOCK) { return lastResult; } }

    @Implementation
    protected boolean changePitchDetectorNoteRange(short startNote, short endNote) {
        synchronized (LOCK) {
            if (startNote < 0 || endNote <= startNote) return false;
            rangeLow = startNote;
            rangeHigh = endNote;
            return true;
        }
    }

    @Implementation
    protected int[] getPitchDetectorNoteRange() { synchronized (LOCK) { return new int[]{rangeLow, rangeHigh}; } }

    // ================================================================ natives: keys and notes

    @Implementation
    protected short TxGetInsStringCount() { synchronized (LOCK) { return (short) work.offsets.length; } }
    @Implementation
    protected short TxGetInsNoteOfString(short key) { synchronized (LOCK) { return (short) (key - 1 + minNote()); } }

    @Implementation
    protected boolean TxSetInsPlayingString(short key) {
        synchronized (LOCK) {
            if (!validKey(key)) return false;
            playing = key;
            return true;
        }
    }

    @Implementation
    protected short TxGetInsPlayingString() { synchronized (LOCK) { return (short) playing; } }

    /** In music pitch mode the note last heard, otherwise the playing key's note. */
    @Implementation
    protected short TxGetInsPlayingNote() {
        synchronized (LOCK) {
            if (appMode == AM_MUSIC_PITCH && musicNote >= 0) return (short) musicNote;
            return (short) (playing - 1 + minNote());
        }
    }

    @Implementation
    protected short[] TxGetDemoStrings() {
        synchronized (LOCK) {
            List<Short> keys = new ArrayList<>();
            for (int key = 1; key <= work.offsets.length; key++)
                if ((key - 1 + minNote()) % 12 == 0) keys.add((short) key);
            short[] demo = new short[keys.size()];
            for (int i = 0; i < demo.length; i++) demo[i] = keys.get(i);
            return demo;
        }
    }

    @Implementation
    protected String TxGetNoteSymbal(short note, short separable, boolean flatNote) {
        synchronized (LOCK) {
            return noteName(note, separable, flatNote);
        }
    }

    @Implementation
    protected void TxSetInsNoteformat(short format) { synchronized (LOCK) { noteFormat = format; } }
    @Implementation
    protected short TxGetInsNoteformat() { synchronized (LOCK) { return (short) noteFormat; } }
    @Implementation
    protected void TxSetInsKeySignature(short keySig) { synchronized (LOCK) { keySignature = keySig; } }

    @Implementation
    protected String TxGetInsKeySignatrueName(short keySig) {
        synchronized (LOCK) {
            return (keySig < -7 || keySig > 7) ? "" : KEY_NAMES[keySig + 7];
        }
    }

    // ================================================================ natives: pitch references

    @Implementation
    protected void TxChangeInsStdFreq(float freq, boolean isDemoIns) { synchronized (LOCK) { stdFreq = freq; } }
    @Implementation
    protected float TxGetInsStdFreq() { synchronized (LOCK) { return stdFreq; } }

    @Implementation
    protected float TxGetInsNoteRefFreq(short note, short harmonic) {
        synchronized (LOCK) {
            return (float) refFreq(note, harmonic, true);
        }
    }

    @Implementation
    protected boolean TxSetInsTemper(TxCore.JMusicTemperament t) {
        synchronized (LOCK) {
            work.temperID = t.temperID;
            work.temperName = t.temperName;
            work.temperComment = t.comment;
            work.temper = Arrays.copyOf(t.deviation, 12);
            return true;
        }
    }

    @Implementation
    protected TxCore.JMusicTemperament TxGetInsTemper() {
        synchronized (LOCK) {
            TxCore.JMusicTemperament t = new TxCore.JMusicTemperament();
            t.temperID = work.temperID;
            t.temperName = work.temperName;
            t.comment = work.temperComment;
            t.deviation = work.temper.clone();
            return t;
        }
    }

    @Implementation
    protected String TxGetInsTemperName() { synchronized (LOCK) { return work.temperName; } }

    /** Both callers pass (0 = the playing key, or a key number; a step of harmonics). */
    @Implementation
    protected boolean TxChangeDetectHar(short key, short step) {
        synchronized (LOCK) {
            if (key == 0) key = (short) playing;
            if (!validKey(key)) return false;
            int har = Math.max(1, Math.min(MAX_HARMONIC, work.hars[key - 1] + step));
            if (har == work.hars[key - 1]) return false;
            work.hars[key - 1] = har;
            return true;
        }
    }

    @Implementation
    protected short TxGetDetectHarIndex() { synchronized (LOCK) { return (short) work.hars[playing - 1]; } }

    @Implementation
    protected int getDetectingHarmonic(short key, boolean newerThanCurrent) {
        synchronized (LOCK) {
            return validKey(key) ? work.hars[key - 1] : 0;
        }
    }

    /** Adds cents to the playing key's preset offset. */
    @Implementation
    protected boolean TxChangeCurrentHarRefFreq(float cents) {
        synchronized (LOCK) {
            work.offsets[playing - 1] += cents;
            return true;
        }
    }

    @Implementation
    protected float TxGetHarFreqDeviation() { synchronized (LOCK) { return work.offsets[playing - 1]; } }

    /** Adds cents to a key, fading linearly to nothing over the semitones either side. */
    @Implementation
    protected void adjustTuningCurve(short key, float cents, short leftSemitones, int rightSemitones) {
        synchronized (LOCK) {
            if (!validKey(key)) return;
            for (int d = -leftSemitones; d <= rightSemitones; d++) {
                int span = (d < 0) ? leftSemitones : rightSemitones;
                if (validKey(key + d)) work.offsets[key + d - 1] += cents * (1 - Math.abs(d) / (span + 1f));
            }
        }
    }

    /** The key's pitch against equal temperament: temperament plus preset offset. */
    @Implementation
    protected float getKeyRelativePitch(short key) {
        synchronized (LOCK) {
            if (!validKey(key)) return 0;
            int note = key - 1 + minNote();
            return temperDev(note) + work.offsets[key - 1];
        }
    }

    @Implementation
    protected TxCore.JTxIntIntFloatStruct[] getAllKeyPitchDevaition(boolean withStretch) {
        synchronized (LOCK) {
            TxCore.JTxIntIntFloatStruct[] all = new TxCore.JTxIntIntFloatStruct[work.offsets.length];
            for (int i = 0; i < all.length; i++) {
                all[i] = new TxCore.JTxIntIntFloatStruct();
                all[i].txInt1 = i + 1;
                all[i].txInt2 = work.hars[i];
                all[i].txFloat = temperDev(i + minNote()) + (withStretch ? work.offsets[i] : 0);
            }
            return all;
        }
    }

    @Implementation
    protected float[] getAllKeyTemperamentDeviation() {
        synchronized (LOCK) {
            float[] all = new float[work.offsets.length];
            for (int i = 0; i < all.length; i++) all[i] = temperDev(i + minNote());
            return all;
        }
    }

    // Stretch (the preset offsets and harmonics as one curve).

    @Implementation
    protected void TxEnableInsStretch(boolean enable) { synchronized (LOCK) { work.useStretch = enable; } }
    @Implementation
    protected boolean TxIsInsUseStretch() { synchronized (LOCK) { return work.useStretch; } }

    @Implementation
    protected TxCore.JInsStretch TxGetInsStretch(boolean useStretch) {
        synchronized (LOCK) {
            TxCore.JInsStretch s = new TxCore.JInsStretch(work.offsets.length);
            s._InstrumentType = (short) work.type;
            s._szInsBrand = work.brand;
            s._szInsModel = work.model;
            s._szPID = work.pid;
            s.stretchTime = work.stretchTime;
            for (int i = 0; i < work.offsets.length; i++)
                s.SetStretch(i + 1, (short) work.hars[i], work.offsets[i]);
            return s;
        }
    }

    @Implementation
    protected boolean TxIsStretchValid(TxCore.JInsStretch s) {
        synchronized (LOCK) {
            return s != null && s.stretchHars.length == work.offsets.length
                    && s.stretchVals.length == work.offsets.length;
        }
    }

    @Implementation
    protected void TxResetInsCurStretch() {
        synchronized (LOCK) {
            Arrays.fill(work.offsets, 0);
            Arrays.fill(work.hars, 1);
        }
    }

    @Implementation
    protected void TxResetInsFreeStretch() {
        TxResetInsCurStretch();
    }

    @Implementation
    protected void setInsStretchTime(long time) { synchronized (LOCK) { work.stretchTime = time; } }

    /** No inharmonicity is measured here, so there are no strings to reset. */
    @Implementation
    protected short TxResetIHAllStrings() {
        return 0;
    }

    @Implementation
    protected void TxSetIHDefaultDetectStrings() {
    }

    // ================================================================ natives: records

    /** {harmonic, deviation} of a key's last result; harmonic 0 when it has none. */
    @Implementation
    protected float[] TxGetInsDetectedDeviation(short key) {
        synchronized (LOCK) {
            if (!validKey(key)) return null;
            float[] r = records().get((int) key);
            return (r == null) ? new float[]{0, 0} : r.clone();
        }
    }

    @Implementation
    protected TxCore.JTxIntFloatStruct[] TxGetInsDetectedKeys() {
        synchronized (LOCK) {
            TxCore.JTxIntFloatStruct[] all = new TxCore.JTxIntFloatStruct[work.offsets.length];
            for (int i = 0; i < all.length; i++) {
                float[] r = records().get(i + 1);
                all[i] = new TxCore.JTxIntFloatStruct();
                all[i].txInt = (r == null) ? 0 : (int) r[0];
                all[i].txFloat = (r == null) ? 0 : r[1];
            }
            return all;
        }
    }

    @Implementation
    protected boolean hasInsDetectedKeys() { synchronized (LOCK) { return !records().isEmpty(); } }

    /** The nearest detected key above (up) or below fromKey, or fromKey when there is none. */
    @Implementation
    protected int getNextDetectedKey(boolean up, int fromKey) {
        synchronized (LOCK) {
            Integer key = up ? records().higherKey(fromKey) : records().lowerKey(fromKey);
            return (key == null) ? fromKey : key;
        }
    }

    /** Key 0 clears every record of the instrument. */
    @Implementation
    protected void TxResetDetectRecord(short key) {
        synchronized (LOCK) {
            if (key == 0) records().clear();
            else records().remove((int) key);
        }
    }

    // ================================================================ natives: instruments

    @Implementation
    protected void TxSetInsType(int type) { synchronized (LOCK) { setType(type); } }
    @Implementation
    protected int TxGetInsType() { synchronized (LOCK) { return work.type; } }

    @Implementation
    protected TxCore.JTxInsInfo TxGetInsInfo() {
        synchronized (LOCK) {
            TxCore.JTxInsInfo i = info(work);
            i._StdFreq = stdFreq;
            i._noteNameFormat = (short) noteFormat;
            i._useStretch = work.useStretch;
            i._iDBIndex = savedIndex(work.type);
            return i;
        }
    }

    @Implementation
    protected boolean TxSetInsInfo(TxCore.JTxInsInfo i) { synchronized (LOCK) { work.setInfo(i); return true; } }

    @Implementation
    protected int[] getInstrumentCount(short type) {
        synchronized (LOCK) {
            int n = 0;
            for (Ins ins : saved) if (ins.type == type) n++;
            return new int[]{n};
        }
    }

    /** Saves the working instrument with the given description; {0, its index} on success. */
    @Implementation
    protected int[] addInstrument(TxCore.JTxInsInfo i, TxCore.JTxInsOwnerInfo owner) {
        synchronized (LOCK) {
            Ins ins = work.copy();
            ins.setInfo(i);
            saved.add(ins);
            return new int[]{0, saved.size() - 1};
        }
    }

    /** Saves the working instrument over the saved one of its type. */
    @Implementation
    protected int updateInstrument(TxCore.JTxInsInfo i, TxCore.JTxInsOwnerInfo owner, boolean updateOwner) {
        synchronized (LOCK) {
            work.setInfo(i);
            int index = savedIndex(work.type);
            if (index < 0) saved.add(work.copy());
            else saved.set(index, work.copy());
            return 0;
        }
    }

    @Implementation
    protected boolean selectInsByType(short type) {
        synchronized (LOCK) {
            int index = savedIndex(type);
            if (index < 0) return false;
            if (type != work.type) setType(type);
            work = saved.get(index).copy();
            return true;
        }
    }

    @Implementation
    protected void storeUserStatus() {
        synchronized (LOCK) {
            if (filePath == null) return;
            Object[] state = {new float[]{stdFreq, calibration}, work, saved, records,
                    new int[]{noteFormat, keySignature, sensitivity, autoMode, playing, fixedDo ? 1 : 0, unison ? 1 : 0}};
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(statusFile()))) {
                out.writeObject(state);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected boolean restoreUserStatus() {
        synchronized (LOCK) {
            if (filePath == null || !statusFile().isFile()) return false;
            Object[] state;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(statusFile())) {
                @Override   // Ins is known to the sandbox's class loader, not to the default one
                protected Class<?> resolveClass(ObjectStreamClass c) throws ClassNotFoundException {
                    return Class.forName(c.getName(), false, ShadowTxCore.class.getClassLoader());
                }
            }) {
                state = (Object[]) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                return false;
            }
            float[] f = (float[]) state[0];
            int[] n = (int[]) state[4];
            stdFreq = f[0];
            calibration = f[1];
            setType(((Ins) state[1]).type);
            work = (Ins) state[1];
            saved = (List<Ins>) state[2];
            records = (Map<Integer, TreeMap<Integer, float[]>>) state[3];
            noteFormat = n[0];
            keySignature = n[1];
            sensitivity = n[2];
            autoMode = n[3];
            if (validKey(n[4])) playing = n[4];
            fixedDo = n[5] != 0;
            unison = n[6] != 0;
            return true;
        }
    }
}
