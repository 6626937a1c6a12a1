/*
 * Stand-in for the phone the app runs on (not a test): Robolectric is the Android host. It gives
 * the app a Bluetooth LE adapter that is present and switched on, starts MainActivity through its
 * lifecycle, plays its sounds, starts BgService as Android does after startService and other
 * screens when they are asked for, gives it a finger for taps and swipes, and lets simulated time
 * pass.
 */
package tw.com.meldaria.windsmart;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> mainController;
    public BgService service;
    /**
     * When set, each simulated second also lasts a real one: the app's log rows and live
     * uploads follow the wall clock (java.util.Calendar), which Robolectric does not simulate.
     */
    public boolean realTime;
    /** The wall-clock second the last simulated second started in. */
    private long lastSecond;

    public Phone() {
        this(true);
    }

    public Phone(boolean bluetoothOn) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone can play the app's sounds. Robolectric's player stalls when a looping sound
        // wraps around, so each sound is given a day's length: it then plays on until paused.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Creates, starts and resumes the launcher screen, then starts the service it asked for. */
    public MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        startRequestedServices();
        return mainController.get();
    }

    /** Starts each service the app asked for with startService, as Android would. */
    public void startRequestedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (BgService.class.getName().equals(intent.getComponent().getClassName())) {
                service = Robolectric.buildService(BgService.class, intent).create().startCommand(0, 1).get();
            }
        }
    }

    /** A finger flicked across the view, to the left or to the right. */
    public static void swipe(View view, boolean toLeft) {
        long t = SystemClock.uptimeMillis();
        float[] xs = toLeft ? new float[] {300, 220, 140, 60} : new float[] {60, 140, 220, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 100, 0));
        }
    }

    /** A finger tapping the view once. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** Starts, as Android would, the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> openStarted(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Lets the given simulated seconds pass on the main looper, one second at a time; at the start
     * of each second every sensor record given is sent once (WindSensors). In real time each
     * simulated second starts in the middle of its own wall-clock second, as the app keys its log
     * rows on the wall-clock second.
     */
    public void run(int seconds, byte[]... records) {
        for (int s = 0; s < seconds; s++) {
            if (realTime) {
                long now = System.currentTimeMillis();
                long second = Math.max(now % 1000 <= 500 ? now / 1000 : now / 1000 + 1, lastSecond + 1);
                try {
                    Thread.sleep(Math.max(0, second * 1000 + 500 - now));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                lastSecond = second;
            }
            for (byte[] record : records) {
                WindSensors.send(record);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
