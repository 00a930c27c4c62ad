package com.lanririx.strober.host;

/**
 * Part of the plain stand-in for the native engine "txcore-lib" (see ShadowTxCore): the pitch
 * measurement of one frame. The fundamental comes from YIN (difference function by FFT), and its
 * exact frequency, or that of one of its partials, from the peak of the Hann-windowed spectrum.
 */
final class PitchDetector {
    final int rate;
    final int size;                 // frame length, a power of two
    private final double[] window;
    private final double windowSum;
    private final double[] aRe, aIm, bRe, bIm;
    private final double[] diff;

    PitchDetector(int rate, int size) {
        this.rate = rate;
        this.size = size;
        window = new double[size];
        double sum = 0;
        for (int i = 0; i < size; i++) {
            window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (size - 1));
            sum += window[i];
        }
        windowSum = sum;
        aRe = new double[2 * size];
        aIm = new double[2 * size];
        bRe = new double[2 * size];
        bIm = new double[2 * size];
        diff = new double[size / 2];
    }

    /** Frame length for tones down to lowFreq: four of its periods, at least 4096 samples. */
    static int frameSize(int rate, double lowFreq) {
        int n = 4096;
        while (n < 4 * rate / lowFreq && n < 16384) n *= 2;
        return n;
    }

    /**
     * YIN: the fundamental of frame x between lowFreq and highFreq, or 0 when no lag's normalized
     * difference falls below threshold (no clear periodic tone).
     */
    double fundamental(double[] x, double lowFreq, double highFreq, double threshold) {
        int n = size, w = n / 2;
        int tauMin = Math.max(2, (int) (rate / highFreq));
        int tauMax = Math.min(w - 2, (int) Math.ceil(rate / lowFreq));
        // r(tau) = sum over j < w of x[j] * x[j + tau], as the correlation of the frame's first half
        // with the whole frame
        for (int i = 0; i < 2 * n; i++) {
            aRe[i] = (i < w) ? x[i] : 0;
            bRe[i] = (i < n) ? x[i] : 0;
            aIm[i] = 0;
            bIm[i] = 0;
        }
        fft(aRe, aIm, false);
        fft(bRe, bIm, false);
        for (int i = 0; i < 2 * n; i++) {
            double re = aRe[i] * bRe[i] + aIm[i] * bIm[i];
            double im = aRe[i] * bIm[i] - aIm[i] * bRe[i];
            aRe[i] = re;
            aIm[i] = im;
        }
        fft(aRe, aIm, true);

        double first = 0;
        for (int j = 0; j < w; j++) first += x[j] * x[j];
        double shifted = first;
        diff[0] = 0;
        for (int tau = 1; tau <= tauMax + 1; tau++) {
            shifted += x[tau + w - 1] * x[tau + w - 1] - x[tau - 1] * x[tau - 1];
            diff[tau] = first + shifted - 2 * aRe[tau] / (2 * n);
        }

        double running = 0;
        int best = -1;
        for (int tau = 1; tau <= tauMax; tau++) {
            running += diff[tau];
            if (tau < tauMin || running <= 0) continue;
            if (diff[tau] * tau / running < threshold) {
                // walk down to the bottom of this dip
                while (tau + 1 <= tauMax && diff[tau + 1] < diff[tau]) tau++;
                best = tau;
                break;
            }
        }
        if (best < 0) return 0;
        double a = diff[best - 1], b = diff[best], c = diff[best + 1];
        double den = a - 2 * b + c;
        double lag = best + (den > 0 ? 0.5 * (a - c) / den : 0);
        return rate / lag;
    }

    /** The frequency of the spectral peak within a bin of guess, by parabolic steps; else guess. */
    double peak(double[] x, double guess) {
        double bin = rate / (double) size, step = bin / 2;
        double f = guess;
        for (int i = 0; i < 12 && step > 1e-6; i++) {
            if (Math.abs(f - guess) > bin) return guess;
            double a = amplitude(x, f - step), b = amplitude(x, f), c = amplitude(x, f + step);
            double den = a - 2 * b + c;
            if (b >= a && b >= c && den < 0) {
                f += step * 0.5 * (a - c) / den;
                step /= 4;
            } else {
                f += (c > a) ? step : -step;
            }
        }
        return f;
    }

    /** Amplitude (fraction of full scale) of the frequency f in the Hann-windowed frame. */
    double amplitude(double[] x, double f) {
        double w = 2 * Math.PI * f / rate;
        double cw = Math.cos(w), sw = Math.sin(w);
        double c = 1, s = 0, re = 0, im = 0;
        for (int i = 0; i < size; i++) {
            double v = window[i] * x[i];
            re += v * c;
            im -= v * s;
            double nc = c * cw - s * sw;
            s = c * sw + s * cw;
            c = nc;
        }
        return 2 * Math.hypot(re, im) / windowSum;
    }

    /** In-place radix-2 FFT; the inverse is left unscaled. */
    private static void fft(double[] re, double[] im, boolean inverse) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = 2 * Math.PI / len * (inverse ? 1 : -1);
            double wr = Math.cos(angle), wi = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                double cr = 1, ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = i + k, b = a + len / 2;
                    double tr = re[b] * cr - im[b] * ci, ti = re[b] * ci + im[b] * cr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                    double ncr = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = ncr;
                }
            }
        }
    }
}
