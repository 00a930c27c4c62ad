package com.lanririx.strober;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.iap.Iap;
import com.lanririx.strober.host.Microphone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Starts the app from its launcher, as a user would, and drives its screens: clicks on the real
 * views, tones into the microphone stand-in, the texts the views show. Unpaid unless a test sets
 * the purchase itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Taken when the test object is made, so stopApp can undo a test's Locale.setDefault.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void grantMicrophone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every test starts with no input.
        Microphone.silence();
    }

    @After
    public void stopApp() throws InterruptedException {
        // The pipe and the purchase state are static and outlive a test.
        TxCorePipe.getInstance().stopRecording();
        // Gives the recording thread 300 ms to end before the screens are torn down.
        Thread.sleep(300);
        for (ActivityController<? extends Activity> c : controllers) {
            // Screens that already finished and were destroyed are skipped, so each is torn down
            // only once.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        SettingsHelper.mPurchased = false;
        Iap.reset();
        Locale.setDefault(locale);
    }

    /** The launcher screen, resolved from the manifest. */
    protected WelcomeActivity startApp() {
        // The manifest's launcher entry. The cast fails if the launcher is ever not
        // WelcomeActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (WelcomeActivity) build(launch);
    }

    /** Presses the view of that id on the screen and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Activity from, int viewId) {
        // The click only records the start. The recorded intent is then built into a live screen.
        // If nothing was started, the intent is null and build fails.
        from.findViewById(viewId).performClick();
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return (T) build(next);
    }

    private Activity build(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() carries the screen through create, start and resume to visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Kept so stopApp can tear it down and resume can find it.
            controllers.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Brings a screen back to the front after the one it opened, which covered it, closed. */
    protected void resume(Activity activity) {
        for (ActivityController<? extends Activity> c : controllers) {
            // Robolectric does not bring the earlier screen back by itself. This runs its
            // onResume, e.g. the button states of WelcomeActivity.
            if (c.get() == activity) c.pause().stop().restart().resume();
        }
        idle();
    }

    protected static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected static boolean enabled(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        return view.isEnabled();
    }

    protected static void idle() {
        // Runs what is due on the main looper now. Later-dated messages keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the engine's threads work for a while, handling what they post. */
    protected static void runFor(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs until the condition holds or the time is up; returns whether it held. */
    protected static boolean runUntil(BooleanSupplier condition, long maxMillis) {
        // Wall-clock time, because the engine's threads run in real time. The condition is checked
        // every 20 ms.
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check after time is up, so a condition met during the final sleep still counts.
        idle();
        return condition.getAsBoolean();
    }

    /** Chooses a row (from 0) of the latest dialog: the pickers and the action sheet are dialogs. */
    protected static void pick(int row) {
        // The dialog is null if none has been shown yet.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
    }

    /** Plays hz until the screen shows it, then silence until the engine has finished the note. */
    protected static void sound(double hz, BooleanSupplier heard) {
        Microphone.tone(hz, 0.5);
        // Gives up after 4 s. The 200 ms keeps the tone a little past the moment it is shown, and
        // the 600 ms of silence let the engine close the note before the next one.
        if (!runUntil(heard, 4000)) throw new AssertionError("not heard: " + hz);
        runFor(200);
        Microphone.silence();
        runFor(600);
    }

    /** Plays a tone for a while, then silence, so the engine finishes the detection. */
    protected static void playNote(double hz, long millis) {
        Microphone.tone(hz, 0.5);
        runFor(millis);
        Microphone.silence();
        runFor(600);
    }
}
