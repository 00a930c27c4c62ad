package com.lanririx.strober.host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Stand-in for the device microphone under Robolectric: the source that ShadowAudioRecord reads
 * from. It plays what it is given (a sine tone, a 16-bit PCM mono WAV file, or silence) and paces
 * reads to the recorder's sample rate, so N samples take N / rate seconds of wall time, as a real
 * recorder's blocking reads do. Without pacing, Robolectric's AudioRecord returns at once and
 * TxCorePipe's recording loop floods its worker.
 * <p>
 * tone(), wav() and silence() install the new source at once; a recording in progress plays it
 * from its next read. Robolectric resets the source after each test.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final Object CLOCK = new Object();
    private static long clockStart, clockSamples;
    private static int clockRate;

    private final double freq, level;
    private final short[] wave;         // the WAV's samples, or null for a tone
    private int rate = 44100;
    private double phase;
    private int wavePos;

    private Microphone(double freq, double level, short[] wave) {
        this.freq = freq;
        this.level = level;
        this.wave = wave;
    }

    /** A sine tone of hz at level (a fraction of full scale, 0..1). */
    public static Microphone tone(double hz, double level) {
        return install(new Microphone(hz, level, null));
    }

    public static Microphone silence() {
        return install(new Microphone(0, 0, null));
    }

    /** A 16-bit PCM mono WAV file, played once at the recorder's rate, then silence. */
    public static Microphone wav(File file) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) throw new IOException("not a WAV file: " + file);
        int pos = 12;
        boolean pcm16mono = false;
        while (pos + 8 <= b.limit()) {
            int id = b.getInt(pos), size = b.getInt(pos + 4);
            if (id == 0x20746d66) {             // "fmt "
                pcm16mono = b.getShort(pos + 8) == 1 && b.getShort(pos + 10) == 1 && b.getShort(pos + 22) == 16;
            } else if (id == 0x61746164) {      // "data"
                if (!pcm16mono) throw new IOException("not 16-bit PCM mono: " + file);
                short[] wave = new short[Math.min(size, b.limit() - pos - 8) / 2];
                for (int i = 0; i < wave.length; i++) wave[i] = b.getShort(pos + 8 + 2 * i);
                return install(new Microphone(0, 0, wave));
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no data chunk: " + file);
    }

    /** True once a WAV has been played to its end; a tone or silence never ends. */
    public synchronized boolean finished() {
        return wave != null && wavePos >= wave.length;
    }

    private static Microphone install(Microphone source) {
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> {
            synchronized (source) {
                source.rate = record.getSampleRate();
            }
            return source;
        });
        return source;
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        int sampleRate;
        synchronized (this) {
            sampleRate = rate;
        }
        // like a recorder, hand the samples over once they are all "recorded"
        pace(sizeInShorts, sampleRate);
        synchronized (this) {
            for (int i = 0; i < sizeInShorts; i++) {
                double v;
                if (wave != null) {
                    v = (wavePos < wave.length) ? wave[wavePos++] : 0;
                } else {
                    v = level * 32767 * Math.sin(phase);
                    phase = (phase + 2 * Math.PI * freq / sampleRate) % (2 * Math.PI);
                }
                audioData[offsetInShorts + i] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
            }
        }
        return sizeInShorts;
    }

    /**
     * Sleeps until the samples read so far, these included, are due. The clock is shared by all sources, so a
     * switch of source keeps the pace; after a pause of more than 0.2 s it starts afresh.
     */
    private static void pace(int samples, int sampleRate) {
        long wait;
        synchronized (CLOCK) {
            long now = System.nanoTime();
            long due = clockStart + clockSamples * 1_000_000_000L / Math.max(1, clockRate);
            if (clockRate != sampleRate || now - due > 200_000_000L) {
                clockStart = now;
                clockSamples = 0;
                clockRate = sampleRate;
            }
            clockSamples += samples;
            wait = clockStart + clockSamples * 1_000_000_000L / sampleRate - now;
        }
        if (wait <= 0) return;
        try {
            Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
