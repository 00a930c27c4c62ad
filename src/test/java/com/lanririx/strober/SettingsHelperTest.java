/*
 * Calls SettingsHelper's static and instance methods directly on a started app and checks the
 * values they keep: the temperament index and its deviation table in the engine, the key signature
 * index, the purchase notice rule, and the range of the standard pitch. Inputs out of range are
 * checked to be ignored or replaced by a fallback.
 */
package com.lanririx.strober;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsHelperTest extends AppTestBase {
    /**
     * One day in milliseconds, 86,400,000, for building first-start dates in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void temperamentIndexReachesTheEngineAndIsSavedWithTheInstrument() {
        startApp();
        SettingsHelper.changeTemperament(5);
        assertEquals(5, SettingsHelper.getCurTemperIndex(app));
        assertEquals(app.getString(R.string.Meantone), TxCorePipe.txCore.TxGetInsTemperName());
        // Each of the twelve deviations must match within 1e-4; entry 9 is exactly 0.
        assertArrayEquals(new float[]{8.798f, -9.775f, 2.933f, 15.64f, -2.932f, 11.731f, -7.819f, 5.865f, -10.752f, 0f, 13.686f, -5.864f},
                TxCorePipe.txCore.TxGetInsTemper().deviation, 1e-4f);

        SettingsHelper.changeTemperament(6);    // past the list: ignored
        SettingsHelper.changeTemperament(-1);
        // Both 6 and -1 lie outside the list, so the index stays 5.
        assertEquals(5, SettingsHelper.getCurTemperIndex(app));
        TxCorePipe.txCore.selectInsByType((short) 101);
        // Selecting type 101, the instrument the app starts with, again must not lose the
        // temperament stored with it.
        assertEquals(5, SettingsHelper.getCurTemperIndex(app));
    }

    @Test
    public void keySignatureIndexRunsFromCFlatToCSharpAndStrayValuesFallBackToC() {
        startApp();
        // The 15 entries stand for signatures -7 to 7, so signature = index - 7: index 0 gives -7,
        // 14 gives 7, 7 gives 0.
        assertEquals(15, SettingsHelper.getKeySignatureList().length);
        SettingsHelper.setKeySignatureIndex(0, app);
        assertEquals(-7, SettingsHelper.getKeySignature());
        assertEquals(0, SettingsHelper.getKeySignatureIndex(app));
        assertEquals("Cb", SettingsHelper.getKeySignatureList()[0]);
        SettingsHelper.setKeySignatureIndex(14, app);
        assertEquals(7, SettingsHelper.getKeySignature());
        assertEquals(14, SettingsHelper.getKeySignatureIndex(app));

        SettingsHelper.setKeySignatureIndex(-1, app);   // a stray value: C
        assertEquals(0, SettingsHelper.getKeySignature());
        assertEquals("index of C", 7, SettingsHelper.getKeySignatureIndex(app));
    }

    @Test
    public void purchaseNoticeEndsAfterThirtyDaysAndTenStartsOrAfterThirtyStarts() {
        startApp();
        long now = System.currentTimeMillis();
        // Ten starts with the first 31 days ago still shows the notice; the eleventh start ends
        // it, but only once more than 30 days have passed, as the 29-day case shows.
        assertTrue(noticeAfter(10, now - 31 * DAY));
        assertFalse(noticeAfter(11, now - 31 * DAY));
        assertTrue(noticeAfter(11, now - 29 * DAY));
        // Without waiting for the days, the notice still ends after start 30: 30 starts gives
        // true, 31 gives false.
        assertTrue(noticeAfter(30, now));
        assertFalse(noticeAfter(31, now));

        SettingsHelper.mPurchased = true;   // paid: never asked (reset after each test)
        assertFalse(noticeAfter(1, now));
    }

    @Test
    public void standardPitchIsTakenFrom400To480Hz() {
        SettingsHelper helper = new SettingsHelper();
        startApp();
        // 399.9 Hz is refused and the earlier 440 Hz stays; the bounds 400 and 480 are both
        // accepted.
        assertFalse(helper.changeInsStdFreq(399.9f));
        assertEquals(440f, helper.getInsStdFreq(), 0);
        assertTrue(helper.changeInsStdFreq(400f));
        assertEquals(400f, helper.getInsStdFreq(), 0);
        assertTrue(helper.changeInsStdFreq(480f));
        assertFalse(helper.changeInsStdFreq(480.1f));
        assertEquals(480f, helper.getInsStdFreq(), 0);
    }

    private boolean noticeAfter(int starts, long firstDate) {
        // commit() writes synchronously, so showPurchaseNotice reads these start count and first
        // date values.
        app.getSharedPreferences(SettingsHelper.default_file_name, 0).edit()
                .putInt(SettingsHelper.key_entertimes, starts)
                .putLong(SettingsHelper.key_firstdate, firstDate).commit();
        return SettingsHelper.showPurchaseNotice(app);
    }
}
