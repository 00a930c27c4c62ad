/*
 * Unit test of DetectPitchHelper's final-value rule: it fills the helper's static list of readings
 * directly, then calls getAverageDeviation with a final reading of 50.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanririx.strober.host.ShadowTxCore;

import org.junit.Test;

public class DetectPitchHelperTest extends AppTestBase {

    /**
     * Appends one reading to the shared static list that getAverageDeviation reads and empties.
     */
    private static void reading(int amp, float cents) {
        DetectPitchHelper.DetectResultRecord r = new DetectPitchHelper.DetectResultRecord();
        r.signalAmp = amp;
        r.pitchDev = cents;
        DetectPitchHelper.mProcessiveDetectedResults.add(r);
    }

    /** The final value is the median of the readings louder than 1/8 of the loudest one. */
    @Test
    public void averageDeviationIsTheMedianOfTheLoudReadings() {
        ShadowTxCore.reset();                      // silence: the final reading itself has amplitude 0
        DetectPitchHelper.resetProcessiveRecord();

        // The loudest is 80, so the cut is 10. Readings at 80 and 40 stay, and their cents, 3 and
        // 1, average to 2.
        reading(80, 3); reading(5, 20); reading(40, 1);
        assertEquals("even count: the mean of the middle two", 2f, DetectPitchHelper.getAverageDeviation(50), 0f);
        assertTrue("emptied", DetectPitchHelper.mProcessiveDetectedResults.isEmpty());

        // With the cut at 10, amplitude 10 is not louder and drops out. The cents 3, 1 and 7 sort
        // to 1, 3, 7, and the middle one is 3.
        reading(80, 3); reading(5, 20); reading(40, 1); reading(11, 7); reading(10, 9);
        assertEquals("odd count: the middle one", 3f, DetectPitchHelper.getAverageDeviation(50), 0f);

        reading(0, 3); reading(0, 1);
        assertEquals("nothing loud: the final reading", 50f, DetectPitchHelper.getAverageDeviation(50), 0f);
        assertEquals("no readings: the final reading", 50f, DetectPitchHelper.getAverageDeviation(50), 0f);
    }
}
